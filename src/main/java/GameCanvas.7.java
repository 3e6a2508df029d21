import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] blockData;
    private static byte[] buffer;
    public static short energy;
    private static int tickCounter;
    private static boolean stateFlag;
    private static short[][] enemyTable;
    private static short[][] groundWaveData;
    private static int entryCount;
    private static int skipCount;
    private static short[][][] frameData;
    private static int animPos;
    private static int animLength;
    private static int bulletCount;
    private static boolean showHint;
    private static boolean canAdvance;
    private static boolean busy;
    private static boolean needsRedraw;
    private static boolean fireHeld;
    private static boolean[][] canHit;
    private static Image progressBarImage;
    private static int barSegmentWidth;
    private static int barWidth;
    private static int barHeight;
    private static int barX;
    private static short[] spawnTimes;
    private static short[] attackTable;
    public static short[][][] levelData;
    private static int ladderY;
    private static int ladderX;
    private static int lastWeapon;
    private static byte difficulty;
    private static int pauseOption;
    private static boolean inGameMode;
    private static Image backgroundImage;
    private static Image hudImageB;
    private static Image hudImage;
    private static Image gemImage;
    private static Image hudImageE;
    private static int menuCounter;
    private static int lastIndex;
    private static boolean showMenu;
    private static boolean showMenu2;
    private static boolean gcDone;
    private static boolean inMenu;
    private static byte loadAttempts;
    private static Image backgroundImage2;
    private static Image hudImageG;
    public static final Font labelFont;
    // Integrity values compared with CheckTable.codes; on a mismatch the methods do nothing.
    public static int checkKey0 = 11851;
    public static int checkKey1 = 47981;
    public static int checkKey2 = 0xC29A;
    public static int checkKey3 = 57524;
    public static int checkKey4 = 0x4C1B;
    public static int checkKey6 = 8125;
    public static int checkKey7 = 0x1FD5;

    /**
     * barSegmentWidth is how many copies of the image fit in 180 px. With a 12 px image that is 15
     * copies, so barWidth is 182 and barX is 120 - 91 = 29, centring the bar on the 240 px screen.
     * A failed load leaves progressBarImage null, and drawLoadingBar then draws the animation
     * instead.
     */
    private static final void loadProgressImage() {
        if (checkKey4 != CheckTable.codes[4]) return;
        try {
            progressBarImage = Image.createImage("/r.png");
            barSegmentWidth = 180 / progressBarImage.getWidth();
            barWidth = 2 + barSegmentWidth * progressBarImage.getWidth();
            barHeight = 2 + progressBarImage.getHeight();
            barX = 120 - (barWidth >> 1);
        } catch (Exception e) {
        }
    }

    private static final void drawLoadingBar(Graphics graphics) {
        if (checkKey6 != CheckTable.codes[6]) return;
        graphics.setClip(0, 0, 240, 320);
        if (progressBarImage == null) {
            drawAnimation(graphics);
            return;
        }
        if (animPos >= 0) {
            graphics.setColor(16777215);
            graphics.drawRect(barX, 157, barWidth - 1, barHeight - 1);
            graphics.setColor(7897730);
            graphics.fillRect(barX + 1, 158, barWidth - 2, barHeight - 2);
            // Multiplying before dividing keeps partial progress: 15 * 3 / 6 gives 7 segments,
            // while 3 / 6 first would give 0. animLength must be nonzero.
            int segments = barSegmentWidth * animPos / animLength;
            int segX = barX + 1;
            for (int seg = 0; seg < segments; seg++) {
                // Anchor 20 is TOP | LEFT.
                graphics.drawImage(progressBarImage, segX, 158, 20);
                segX += progressBarImage.getWidth();
            }
        }
        // The label sits 5 px under the bar, so it moves with the barHeight the image produced.
        drawShadowText(graphics, "\u52a0\u8f7d\u4e2d", 120 - labelFont.stringWidth("\u52a0\u8f7d\u4e2d"), 160 + barHeight + 5);
    }

    /**
     * Pairs each of the first entryCount - skipCount rows of enemyTable with the first later row
     * (index count or above) that has the same column-0 key. spawnTimes holds that partner row, or
     * -1 if none. Example: entryCount 10 and skipCount 3 give 7 slots, each searched against rows
     * 7 to 9. count must not be negative, or the allocation throws. With skipCount 0 every slot
     * stays -1. Row numbers are stored as short, so they wrap above 32767.
     */
    private static final void buildSwapTable() {
        if (checkKey3 != CheckTable.codes[3]) return;
        int count = entryCount - skipCount;
        int searchStart = count;
        spawnTimes = new short[count];
        for (int index = 0; index < count; index++) {
            spawnTimes[index] = -1;
            short key = enemyTable[index][0];
            int found = 0;
            // found ends the search at the first match, so a later row with the same key is never
            // chosen.
            for (int j = searchStart; found == 0 && j < entryCount; j++) {
                if (key == enemyTable[j][0]) {
                    spawnTimes[index] = (short) j;
                    found = 1;
                }
            }
        }
    }

    private static final void clearSwapTable() {
        if (checkKey3 != CheckTable.codes[3]) return;
        spawnTimes = null;
    }

    /**
     * Needs spawnTimes from buildSwapTable; after clearSwapTable it is null and this call throws.
     * Only tiles below spawnTimes.length can be swapped, and only when their groundWaveData row
     * holds no value from attackTable.
     */
    public static final void remapTile(int x, int y) {
        if (checkKey2 != CheckTable.codes[2]) return;
        short tile = frameData[y][x][0];
        if (tile < spawnTimes.length && !hasBlockedTile(groundWaveData[tile])) {
            short mapped = spawnTimes[tile];
            if (mapped != -1) {
                frameData[y][x][0] = mapped;
                requestRedraw();
            }
        }
    }

    /**
     * Only the first value of each group of three is tested, and the last attackTable entry is
     * never compared. Returns false when the integrity check fails, which remapTile treats as not
     * blocked.
     */
    private static final boolean hasBlockedTile(short[] cells) {
        if (checkKey0 != CheckTable.codes[0]) return false;
        for (int cellIndex = 0; cellIndex < cells.length; cellIndex += 3) {
            for (int tableIndex = 0; tableIndex < attackTable.length - 1; tableIndex++) {
                if (attackTable[tableIndex] == cells[cellIndex]) return true;
            }
        }
        return false;
    }

    private static final void releaseTextures() {
        if (checkKey3 != CheckTable.codes[3]) return;
        releaseCachedImagesHelperOff(0);
        releaseCachedImagesHelperOff(1);
    }

    private static final void releaseCachedImages() {
        if (checkKey3 != CheckTable.codes[3]) return;
        // After the first run gcDone stays true, so later calls do nothing unless it is cleared.
        if (!gcDone) {
            releaseCachedImagesHelperOff(0);
            releaseCachedImagesHelperOff(6);
            releaseCachedImagesHelperOff(3);
            System.gc();
            gcDone = true;
        }
    }

    private static final void releaseStageImages() {
        if (checkKey1 != CheckTable.codes[1]) return;
        releaseCachedImagesHelperOff(0);
        releaseCachedImagesHelperOff(5);
        // The extra release happens only for difficulty 3.
        if (difficulty == 3) {
            releaseCachedImagesHelperOff(2);
        }
        releaseCachedImagesHelperOff(3);
    }

    // Composes the menu background from tiles of hudImageG.
    private static final void drawBackgroundTiles(Graphics graphics) {
        if (checkKey4 != CheckTable.codes[4]) return;
        canAdvance = false;
        int rightEdge = 192;
        int bottomEdge = 304;
        // Each drawImage is paired with a clip so only one cell of the sheet shows. Drawing at
        // (col - sx, row - sy) puts sheet point (sx, sy) at (col, row). Example: at col 48, row
        // 32, the offsets -48, -32 show the sheet cell at (96, 64).
        for (int row = 32; row < bottomEdge; row += 32) {
            int col = 0;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(hudImageG, col - 48, row - 96, 0);
            col += 16;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(hudImageG, col, row - 96, 0);
            col += 16;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(hudImageG, col, row - 96, 0);
            col += 16;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(hudImageG, col - 96, row - 64, 0);
            col += 16;
            // col also advances inside the body, so one pass lays four 16 px cells (64 px). Passes
            // start at 64 and 128 and stop at 192, where the right-edge cells take over.
            for (; col < rightEdge; col += 16) {
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(hudImageG, col - 16, row - 96, 0);
                col += 16;
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(hudImageG, col, row - 96, 0);
                col += 16;
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(hudImageG, col, row - 96, 0);
                col += 16;
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(hudImageG, col - 96, row - 64, 0);
            }
            graphics.setClip(rightEdge, row, 16, 32);
            graphics.drawImage(hudImageG, rightEdge, row - 96, 0);
            int edgeX = 208;
            graphics.setClip(edgeX, row, 32, 32);
            graphics.drawImage(hudImageG, edgeX - 96, row - 64, 0);
        }
        graphics.setClip(0, 0, 16, 32);
        graphics.drawImage(hudImageG, -48, -96, 0);
        int topLimit = 144;
        // The body adds another 32, so each pass covers 64 px: passes start at 16 and 80 and fill
        // up to 144.
        for (int col = 16; col < topLimit; col += 32) {
            graphics.setClip(col, 0, 32, 32);
            graphics.drawImage(hudImageG, col, -64, 0);
            col += 32;
            graphics.setClip(col, 0, 32, 32);
            graphics.drawImage(hudImageG, col, 0, 0);
        }
        graphics.setClip(topLimit, 0, 96, 64);
        graphics.drawImage(hudImageG, topLimit - 32, 0, 0);
        int bottomRow = 304;
        graphics.setClip(0, bottomRow, 32, 16);
        graphics.drawImage(hudImageG, -48, bottomRow - 128, 0);
        int leftCol = 32;
        int leftLimit = 192;
        while (leftCol < leftLimit) {
            graphics.setClip(leftCol, bottomRow, 32, 16);
            graphics.drawImage(hudImageG, leftCol, bottomRow - 128, 0);
            leftCol += 32;
        }
        int footY = 272;
        graphics.setClip(leftCol, footY, 48, 48);
        graphics.drawImage(hudImageG, leftCol - 80, footY - 96, 0);
        int smallX = 16;
        graphics.setClip(smallX, footY, 16, 32);
        graphics.drawImage(hudImageG, smallX - 64, footY - 96, 0);
        int runX = 24;
        int runLimit = 192;
        graphics.setClip(runX, footY, 32, 32);
        graphics.drawImage(hudImageG, runX, footY - 32, 0);
        // Each pass advances runX by 88 (16+8+16+8+16+16+8), so passes start at 24 and 112. Later
        // draws at the same spot overwrite earlier ones, so the order of these draws matters.
        while (runX < runLimit) {
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX - 16, footY - 32, 0);
            runX += 8;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX - 16, footY - 32, 0);
            runX += 8;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(hudImageG, runX - 16, footY - 32, 0);
            runX += 8;
        }
        // Drawn after the run so these cells cover what the run left at those spots.
        graphics.setClip(32, footY, 64, 32);
        graphics.drawImage(hudImageG, 0, footY - 64, 0);
        graphics.setClip(runLimit, footY, 48, 48);
        graphics.drawImage(hudImageG, runLimit - 80, footY - 96, 0);
        int tinyX = 20;
        int tinyY = 300;
        graphics.setClip(tinyX, tinyY, 16, 16);
        graphics.drawImage(hudImageG, tinyX - 32, tinyY - 96, 0);
        resetOptions(false);
    }

    /**
     * References are dropped and System.gc is called before the new sheet is loaded, so old and
     * new images need not be held at once. Any exception ends the load silently: showMenu and
     * showMenu2 stay unchanged, and hudImageG or backgroundImage may be null.
     */
    private static final void loadMenuImages() {
        if (checkKey1 != CheckTable.codes[1]) return;
        try {
            loadAttempts++;
            // Starts a loading animation only when none is running (animPos -1).
            if (animPos == -1) {
                startAnimation(3);
            }
            hudImageG = null;
            hudImageE = null;
            gemImage = null;
            hudImage = null;
            hudImageB = null;
            backgroundImage = null;
            System.gc();
            advanceAnimationOne();
            release();
            init(6275);
            release();
            init(2100);
            System.gc();
            if (!inGameMode) {
                releaseCachedImages();
            }
            // inMenu is cleared here, so these three releases happen once per entry into the menu.
            if (inMenu) {
                releaseCachedImagesHelperOff(0);
                releaseCachedImagesHelperOff(4);
                releaseCachedImagesHelperOff(2);
                inMenu = false;
            }
            advanceAnimationOne();
            hudImageG = Image.createImage("/n.png");
            backgroundImage = Image.createImage(240, 320);
            drawBackgroundTiles(backgroundImage.getGraphics());
            showMenu = false;
            showMenu2 = true;
            startMenuMusic();
            advanceAnimationOne();
        } catch (Exception e) {
        }
    }

    // Composes the game background from tiles of hudImageG and builds the two corner icons.
    private static final void drawOverlayTiles(Graphics graphics) {
        if (checkKey6 != CheckTable.codes[6]) return;
        canAdvance = true;
        int innerRight = 224;
        int innerBottom = 288;
        for (int x = 32; x < innerRight; x += 32) {
            for (int y = 32; y < innerBottom; y += 32) {
                graphics.setClip(x, y, innerRight, innerBottom);
                graphics.drawImage(hudImageG, x - 32, y - 32, 0);
            }
        }
        int topRight = 160;
        graphics.setClip(0, 0, 64, 32);
        graphics.drawImage(hudImageG, 0, 0, 0);
        for (int x = 64; x < topRight; x += 32) {
            graphics.setClip(x, 0, 32, 32);
            graphics.drawImage(hudImageG, x - 64, 0, 0);
        }
        graphics.setClip(topRight, 0, 80, 32);
        graphics.drawImage(hudImageG, topRight - 96, 0, 0);
        int x0 = 0;
        int leftWidth = 32;
        int leftBottom = 200;
        for (int y = 32; y < leftBottom; y += 32) {
            graphics.setClip(x0, y, 32, 32);
            graphics.drawImage(hudImageG, x0, y - 32, 0);
        }
        graphics.setClip(x0, leftBottom, 32, 88);
        graphics.drawImage(hudImageG, x0, leftBottom - 84, 0);
        int topY = 32;
        int rightX = 224;
        int rightY = 222;
        graphics.setClip(rightX, topY, 16, 32);
        graphics.drawImage(hudImageG, rightX - 160, topY - 32, 0);
        for (int y = 64; y < rightY; y += 68) {
            graphics.setClip(rightX, y, 16, 68);
            graphics.drawImage(hudImageG, rightX - 160, y - 64, 0);
        }
        graphics.setClip(rightX, rightY, 16, 66);
        graphics.drawImage(hudImageG, rightX - 160, rightY - 110, 0);
        int bottomY = 276;
        int bottomSrc = bottomY - 160;
        graphics.setClip(0, bottomY, 64, 44);
        graphics.drawImage(hudImageG, 0, bottomSrc, 0);
        for (int x = 64; x < topRight; x += 32) {
            graphics.setClip(x, bottomY, 32, 44);
            graphics.drawImage(hudImageG, x - 64, bottomSrc, 0);
        }
        graphics.setClip(topRight, bottomY, 80, 44);
        graphics.drawImage(hudImageG, topRight - 96, bottomSrc, 0);
        int notchX = 32;
        int notchY = 240;
        graphics.setClip(notchX, notchY, 7, 21);
        graphics.drawImage(hudImageG, notchX - 131, notchY - 69, 0);
        int panelX = 72;
        int panelY = 110;
        graphics.setClip(panelX, panelY, 95, 48);
        graphics.drawImage(hudImageG, panelX - 32, panelY - 96, 0);
        int dotX = 196;
        int dotY = 223;
        graphics.setClip(dotX, dotY, 11, 9);
        graphics.drawImage(hudImageG, dotX - 116, dotY - 149, 0);
        int stripY = 277;
        int stripRight = 192;
        int stripY2 = stripY - 4;
        for (int x = 18; x < stripRight; x += 32) {
            graphics.setClip(x, stripY, 32, 4);
            graphics.drawImage(hudImageG, x - 32, stripY - 144, 0);
            graphics.setClip(x, stripY2, 32, 4);
            graphics.drawImage(hudImageG, x - 32, stripY2 - 144, 0);
        }
        int sideX = 220;
        int sideBottom = 256;
        for (int y = 20; y < sideBottom; y += 32) {
            graphics.setClip(sideX, y, 11, 32);
            graphics.drawImage(hudImageG, sideX - 146, y - 64, 0);
        }
        int titleX = 48;
        graphics.setClip(titleX, 0, 144, 96);
        graphics.drawImage(backgroundImage2, titleX, 0, 0);
        int dot2X = 32;
        int dot2Y = 95;
        graphics.setClip(dot2X, dot2Y, 11, 9);
        graphics.drawImage(hudImageG, dot2X - 116, dot2Y - 149, 0);
        int iconX = 33;
        int iconY = 14;
        graphics.setClip(iconX, iconY, 21, 25);
        graphics.drawImage(hudImageG, iconX - 106, iconY - 65, 0);
        int labelX = 155;
        int labelY = 288;
        graphics.setClip(labelX, labelY, 54, 22);
        graphics.drawImage(hudImageG, labelX - 32, labelY - 74, 0);
        int label2X = 34;
        int label2Y = 284;
        graphics.setClip(label2X, label2Y, 40, 19);
        graphics.drawImage(hudImageG, label2X - 112, label2Y - 39, 0);
        int buttonX = 8;
        int buttonY = 288;
        graphics.setClip(buttonX, buttonY, 25, 25);
        graphics.drawImage(hudImageG, buttonX - 129, buttonY - 103, 0);
        // hudImage and hudImageB copy the 24x24 area at (208, 288) from backgroundImage, which
        // loadGameImages is composing through this graphics. So they must be made after the tiles
        // above are drawn. hudImageB also gets the sheet region at (128, 128) on top.
        int selectX = 208;
        int selectY = 288;
        hudImage = Image.createImage(24, 24);
        Graphics iconGraphics = hudImage.getGraphics();
        iconGraphics.setClip(0, 0, 24, 24);
        iconGraphics.drawImage(backgroundImage, -selectX, -selectY, 0);
        hudImageB = Image.createImage(24, 24);
        Graphics selectedGraphics = hudImageB.getGraphics();
        selectedGraphics.setClip(0, 0, 24, 24);
        selectedGraphics.drawImage(backgroundImage, -selectX, -selectY, 0);
        selectedGraphics.drawImage(hudImageG, -128, -128, 0);
        resetOptions(true);
    }

    /**
     * backgroundImage2 and the sheet must be loaded before drawOverlayTiles, which draws both into
     * the new 240x320 background. hudImageG is dropped right after, since hudImage and hudImageB
     * already hold their copies.
     */
    private static final void loadGameImages() {
        if (checkKey7 != CheckTable.codes[7]) return;
        try {
            if (animPos == -1) {
                startAnimation(5);
            }
            hudImageG = null;
            release();
            init(6275);
            release();
            advanceAnimationOne();
            init(2100);
            hudImageE = null;
            gemImage = null;
            hudImage = null;
            hudImageB = null;
            backgroundImage = null;
            backgroundImage2 = null;
            System.gc();
            advanceAnimationOne();
            releaseCachedImages();
            advanceAnimationOne();
            backgroundImage2 = Image.createImage("/o.png");
            hudImageG = Image.createImage("/m.png");
            advanceAnimationOne();
            backgroundImage = Image.createImage(240, 320);
            drawOverlayTiles(backgroundImage.getGraphics());
            hudImageG = null;
            advanceAnimationOne();
            showMenu = true;
            showMenu2 = false;
            startMenuMusic();
            advanceAnimationOne();
        } catch (Exception e) {
        }
    }

    private static final void paintScreen(Graphics graphics) {
        if (checkKey3 != CheckTable.codes[3]) return;
        // On step 9 the background is dropped once and memory is collected.
        if (bulletCount == 9 && backgroundImage != null) {
            backgroundImage = null;
            System.gc();
        }
        if (inGameMode) {
            drawScene(graphics);
            graphics.setClip(0, 0, 240, 320);
            int boxY = 83;
            int boxH = 110;
            drawFramedRect(graphics, 0, boxY, 240, boxH);
            drawTargetCircle(graphics, 17, boxY + boxH - 10, 1);
            // The listed steps set canAdvance false and draw no cross marker. The menu branch
            // below uses a different list, with 3 instead of 7 and 22.
            switch (bulletCount) {
                case 0:
                case 7:
                case 9:
                case 15:
                case 16:
                case 18:
                case 19:
                case 20:
                case 22:
                case 25:
                    canAdvance = false;
                    break;
                default:
                    canAdvance = true;
                    drawCrossMarker(graphics, 223, boxY + boxH - 10, 1);
                    break;
            }
        } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(backgroundImage, 0, 0, 0);
            if (lastIndex == 0) {
                Image hudB = hudImageB;
                Image hudSel;
                switch (bulletCount) {
                    case 0:
                    case 3:
                    case 9:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    case 25:
                        // hudImageB, the copy with the extra marker, is shown exactly when
                        // canAdvance is true.
                        hudSel = hudImage;
                        canAdvance = false;
                        break;
                    default:
                        hudSel = hudImageB;
                        canAdvance = true;
                        break;
                }
                int markX = 208;
                int markY = 288;
                graphics.setClip(markX, markY, 24, 24);
                graphics.drawImage(hudSel, markX, markY, 0);
            }
        }
        drawOverlay2(graphics);
    }

    /**
     * drawRect covers w+1 by h+1 pixels, so the fill starts one pixel in with size w-1 by h-1,
     * leaving a one-pixel black border. Stroke style 0 is SOLID.
     */
    private static final void drawFramedRect(Graphics graphics, int x, int y, int w, int h) {
        if (checkKey6 != CheckTable.codes[6]) return;
        graphics.setStrokeStyle(0);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(158, 176, 169);
        graphics.fillRect(x + 1, y + 1, w - 1, h - 1);
    }

    /**
     * Draws an 8x8 triangle outline centred on (x, y): dir 0 points up, 1 down and 2 left; any
     * other value points right.
     */
    private static final void drawTriangleArrow(Graphics graphics, int x, int y, int dir, int r, int g, int b) {
        if (checkKey3 != CheckTable.codes[3]) return;
        int p1x;
        int p1y;
        int p2x;
        int p2y;
        int p3x;
        int p3y;
        switch (dir) {
            case 0:
                p1x = x;
                p1y = y - 4;
                p2x = x - 4;
                p2y = y + 4;
                p3x = x + 4;
                p3y = y + 4;
                break;
            case 1:
                p1x = x;
                p1y = y + 4;
                p2x = x - 4;
                p2y = y - 4;
                p3x = x + 4;
                p3y = y - 4;
                break;
            case 2:
                p1x = x + 4;
                p1y = y + 4;
                p2x = x - 4;
                p2y = y;
                p3x = x + 4;
                p3y = y - 4;
                break;
            default:
                p1x = x - 4;
                p1y = y + 4;
                p2x = x + 4;
                p2y = y;
                p3x = x - 4;
                p3y = y - 4;
                break;
        }
        graphics.setColor(r, g, b);
        graphics.drawLine(p1x, p1y, p2x, p2y);
        graphics.drawLine(p2x, p2y, p3x, p3y);
        graphics.drawLine(p3x, p3y, p1x, p1y);
    }

    /**
     * Fills a stepped arrow from four rects. Shapes 0 and 1 are 5 wide and 12 tall, pointing up
     * and down. Other shapes are 12 wide and 5 tall, pointing right for 3 and left for anything
     * else. Example for shape 0: 1 px at y+0, 3 px at y+1 (2 rows), 5 px at y+3 (7 rows) and 5 px
     * at y+11, with a gap at y+10.
     */
    private static final void drawBlockShape(Graphics graphics, int x, int y, int shape, int r, int g, int b) {
        if (checkKey1 != CheckTable.codes[1]) return;
        int offX1 = 11;
        int offX2 = 3;
        int offX3 = 1;
        int offX4 = 0;
        int offY1 = 0;
        int offY2 = 0;
        int offY3 = 1;
        int offY4 = 2;
        int w1;
        int w2;
        int w3;
        int w4;
        int h1;
        int h2;
        int h3;
        int h4;
        switch (shape) {
            case 0:
            case 1:
                w1 = 5;
                w2 = 5;
                w3 = 3;
                w4 = 1;
                h1 = 1;
                h2 = 7;
                h3 = 2;
                h4 = 1;
                offX1 = 0;
                offX2 = 0;
                offX3 = 1;
                offX4 = 2;
                break;
            default:
                w1 = 1;
                w2 = 7;
                w3 = 2;
                w4 = 1;
                h1 = 5;
                h2 = 5;
                h3 = 3;
                h4 = 1;
                break;
        }
        // Shape 1 mirrors shape 0 vertically, and shape 3 mirrors the default horizontally, by
        // changing offsets only.
        switch (shape) {
            case 0:
                offY1 = 11;
                offY2 = 3;
                offY3 = 1;
                offY4 = 0;
                break;
            case 1:
                offY1 = 0;
                offY2 = 2;
                offY3 = 9;
                offY4 = 11;
                break;
            case 3:
                offX1 = 0;
                offX2 = 2;
                offX3 = 9;
                offX4 = 11;
                break;
            default:
                break;
        }
        graphics.setColor(r, g, b);
        graphics.fillRect(x + offX1, y + offY1, w1, h1);
        graphics.fillRect(x + offX2, y + offY2, w2, h2);
        graphics.fillRect(x + offX3, y + offY3, w3, h3);
        graphics.fillRect(x + offX4, y + offY4, w4, h4);
    }
}
