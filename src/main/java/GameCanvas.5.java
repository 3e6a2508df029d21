import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] blockData;
    private static byte[] buffer;
    public static byte[] musicData;
    public static short energy;
    private static short bufferWidth;
    private static short armorValue;
    private static boolean paused2;
    private static int animTimer;
    private static long startTime;
    private static byte mapHeight;
    public static int cameraX2;
    public static int cameraY;
    public static int viewX;
    public static int viewY;
    private static int canvasWidth;
    private static int actionCount;
    private static boolean soundOn;
    private static boolean vibrateOn;
    private static int animPos;
    public static int[][] keyMap;
    private static int[] actionQueue;
    private static boolean menuOpen2;
    private static boolean fadeActive;
    private static boolean ignoreNextRelease;
    private static short bonusCount;
    private static short[] comboSequence;
    private static short[] enemyY;
    private static int stateCounter;
    private static boolean showHint;
    private static boolean canAdvance;
    private static int levelCounter;
    private static int comboCount;
    private static int lapTimer;
    private static Player musicPlayer;
    private static int extraCount;
    private static char[] punctuation;
    private static int scrollCounter;
    private static int frameCounter;
    private static boolean hasFocus;
    private static long frameStartMillis;
    private static int carIndex;
    private static boolean bossActive;
    private static boolean bossDefeated;
    private static int bulletCount2;
    private static int fromColor;
    private static int backgroundColor;
    private static int barHeight;
    private static int barX;
    private static int ladderY;
    private static boolean pendingRestart;
    public static int gameMode;
    public static int currentStage;
    private static int npcCount;
    private static int bonusIndex;
    private static Image iconHeart;
    private static Image iconStar;
    private static Image iconCoin;
    private static Image iconKey;
    private static Image iconArrow;
    private static int dialogX;
    private static int dialogY;
    private static long elapsedMillis;
    private static long currentMillis;
    public static int bestScore;
    public static int bestTime2;
    public static int bestCombo;
    public static boolean hasTimeLimit;
    public static boolean timerPaused;
    private static boolean exitRequested2;
    public static int coinCount;
    private static int prevScore;
    private static int lockCount;
    private static int rankIndex;
    private static int pendingRows;
    public static Entity menuHandler;
    public static int lastScore;
    public static int highScore;
    private static EntityList[] layers;
    public static EntityList carList;
    private static Random random;
    private static int exitCode;
    private static boolean inGameMode;
    private static boolean gameWon;
    private static boolean gameLost;
    private static int currentTrack;
    private static byte attempts;
    private static boolean isLoading;
    private static int bestTime;
    public static int lastScore2;
    private static boolean canExit;
    private static short[] sinTable;
    private static int flashTimer;
    private static int lastKey;
    private static int maxX;
    private static int lastIndex;
    public static boolean isDemo;
    private static boolean inMenu;
    private static byte healthA;
    private static byte healthB;
    public static final Font labelFont;
    public static final int digitWidth;
    public static final int fontHeight;
    // Integrity keys compared against CheckTable.checks at the start of each method
    public static int checkKey0 = 11851;
    public static int checkKey1 = 47981;
    public static int checkKey2 = 49818;
    public static int checkKey3 = 57524;
    public static int checkKey4 = 19483;
    public static int checkKey5 = 16130;
    public static int checkKey6 = 8125;
    public static int checkKey7 = 8149;

    private static final void checkTwo() {
        if (checkKey2 != CheckTable.checks[2]) {
            return;
        }
        if (gameWon) {
            gameLost = true;
        }
        isDemo = true;
        clearQueue();
    }

    private static final void checkFour() {
        if (checkKey4 != CheckTable.checks[4]) {
            return;
        }
        if (exitCode == 1) {
            return;
        }
        clearQueue();
        handleDeviceUnavailable();
        // Exit codes 3, 4 and 5 allow leaving. Code 1 returns before the queue is cleared.
        if (exitCode == 3 || exitCode == 5 || exitCode == 4) {
            canExit = true;
        }
    }

    public void playerUpdate(Player player, String eventName, Object data) {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        onPlayerEvent(player, eventName, data);
    }

    private static final void advanceLevel() {
        if (checkKey2 != CheckTable.checks[2]) {
            return;
        }
        releaseResources();
        stopTrack();
        stopMusic();
        initTextTable();
        System.gc();
        releaseTextures();
        inMenu = true;
        lastIndex = -1;
        inGameMode = false;
        if(gameMode == 3){
            // Attempts are capped at 9.
            attempts = (byte) (attempts+1);
            if(attempts > 9)attempts=9;
            advanceLevel2();
            saveSettings();
        }else{
            isLoading = true;
            changeLevel(23);
        }
    }

    public static final void onBossAppear() {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        if (timerPaused) {
            timerPaused = false;
            elapsedMillis = currentMillis - elapsedMillis;
        }
        bossActive = true;
        playTitleMusic();
        startTransition(110);
    }

    public static final void onBossDefeat() {
        if (checkKey4 != CheckTable.checks[4]) {
            return;
        }
        if (timerPaused) {
            timerPaused = false;
            elapsedMillis = currentMillis - elapsedMillis;
        }
        bossDefeated = true;
        playAmbientMusic();
        startTransition(111);
    }

    private static final boolean canStart() {
        if (checkKey4 != CheckTable.checks[4]) {
            return false;
        }
        int index = 0;
        boolean ready;
        if (gameMode == 3) {
            ready = canStartModeThree();
        } else {
            ready = canStartOtherMode();
        }
        return ready;
    }

    private static final boolean canContinue() {
        if (checkKey6 != CheckTable.checks[6]) {
            return false;
        }
        int index = 0;
        boolean ready;
        if (gameMode == 3) {
            ready = canContinueModeThree();
        } else {
            ready = canContinueOtherMode();
        }
        return ready;
    }

    private static final void releaseResources() {
        if (checkKey0 != CheckTable.checks[0]) {
            return;
        }
        // Loader.busy stays set for the whole teardown, and collection runs only after it is
        // cleared.
        Loader.busy = true;
        resetMap();
        cleanupEffects();
        Unit.objectPool.clear(true);
        Effects.clearSlots();
        Entity.resetPool();
        Unit.resetCounters();
        clearSwapTable();
        Loader.busy = false;
        System.gc();
    }

    private static final void startTransition(int target) {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        beginTransition(target, false);
    }

    private static final void beginTransition(int ladderTarget, boolean restart) {
        if (checkKey4 != CheckTable.checks[4]) {
            return;
        }
        clearQueue();
        stopEffects();
        pendingRestart = restart;
        ladderY = ladderTarget;
        exitCode = 8;
        frameStartMillis = 0x2bcL;
    }

    private static final void cleanupEffects() {
        if (checkKey0 != CheckTable.checks[0]) {
            return;
        }
        releaseEffects();
    }

    private static final void initSprites() {
        if (checkKey0 != CheckTable.checks[0]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            Effects.effects[i] = Loader.createSprite(0x10);
        }
        for (int i = 0; i < 3; i++) {
            // Track sprites are created only when missing, so they survive level changes. The
            // effect sprites above are recreated every time.
            if (Entity.trackPoints[i] == null) {
                Entity.trackPoints[i] = Loader.createSprite(5);
            }
            if (Entity.trackSizes[i] == null) {
                Entity.trackSizes[i] = Loader.createSprite(7);
            }
        }
        // Stages 1 and 2 skip initEffects.
        if (currentStage != 1 && currentStage != 2) {
            initEffects();
        }
    }

    public static final void onTimerStep(int step) {
        if (checkKey7 != CheckTable.checks[7]) {
            return;
        }
    }

    private static final void drawScene(Graphics graphics) {
        if (checkKey7 != CheckTable.checks[7]) {
            return;
        }
        drawBackground(graphics);
        // Drawing is clipped to the 240x320 screen used throughout this class.
        graphics.setClip(0, 0, 0xf0, 0x140);
        // lastScore and highScore serve as the play area's width and height, with lastScore2 as
        // the inset on each side. The outline is shifted by the camera offset.
        int x = viewX + lastScore2 + cameraX2;
        int y = viewY + lastScore2 + cameraY;
        graphics.setStrokeStyle(0);
        graphics.setColor(0xff, 0x7d, 0);
        graphics.drawRect(x, y, lastScore - 2 * lastScore2, highScore - 2 * lastScore2);
        drawLayers(graphics, 0, 4);
        if (exitCode == 8) {
            // During the transition state a ladderY of -1 draws neither the selection box nor the
            // status.
            if (ladderY != -1) {
                if (pendingRestart) {
                    drawStatus(graphics);
                }
                drawSelectionBox(graphics, ladderY, 0, 0x37, 0xf0, 0x37);
            }
        } else {
            drawCars(graphics);
            drawStatus(graphics);
        }
    }

    private static final void drawLayers(Graphics graphics, int from, int to) {
        if (checkKey5 != CheckTable.checks[5]) {
            return;
        }
        // Both ends are inclusive. Slots draw under layer 2 and effects over it, and layer 1 gets
        // its own effects on top, so this order sets what overlaps what.
        for (int i = from; i <= to; i++) {
            if (i == 2) {
                Entity.drawSlots(graphics);
            }
            layers[i].paint(graphics);
            if (i == 2) {
                Effects.renderEffects(graphics);
            } else if (i == 1) {
                drawEffects(graphics);
            }
        }
    }

    private static final void drawHud(Graphics graphics) {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        graphics.setFont(labelFont);
        switch (exitCode) {
            case 1:
            case 3:
            case 6:
            case 9:
                // Content is painted only when drawFadeOut returns false.
                if (!drawFadeOut(graphics)) {
                    graphics.setClip(0, 0, 0xf0, 0x140);
                    graphics.setColor(getToColor());
                    graphics.fillRect(0, 0, 0xf0, 0x140);
                    drawLoadingBar(graphics);
                    drawFadeIn(graphics);
                }
                break;

            case 2:
                if (!drawFadeOut(graphics)) {
                    paintSplash(graphics);
                    drawFadeIn(graphics);
                }
                break;

            case 4:
            case 8:
                if (!drawFadeOut(graphics)) {
                    drawScene(graphics);
                    drawFadeIn(graphics);
                }
                break;

            case 7:
                if (!drawFadeOut(graphics)) {
                    paintLevel(graphics);
                    // This runs on every painted frame of state 7, not just once.
                    isDemo = false;
                    clearPending();
                    drawFadeIn(graphics);
                }
                break;

            default:
                break;
        }
    }

    private static final void focusCamera(int x, int y) {
        if (checkKey2 != CheckTable.checks[2]) {
            return;
        }
        // The camera offset is the negated top-left of a view centred on (x, y). For example,
        // canvasWidth 240 and x 500 give cameraX2 = -380. actionCount serves as the view height.
        cameraX2 = -(x - canvasWidth / 2);
        cameraY = -(y - actionCount / 2);
        clampCamera();
        applyMarker(0L);
        flushScroll();
    }

    /**
     * menuHandler must be a Unit here. prevScore/lockCount and rankIndex/pendingRows scale a point
     * on the 240x320 screen, so lockCount and pendingRows must not be zero.
     */
    private static final void clampCamera() {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        int scaledX = prevScore * 0xf0 / lockCount;
        int scaledY = rankIndex * 0x140 / pendingRows;
        int camX = ((Unit) menuHandler).posX - (-cameraX2 + scaledX);
        int camY = ((Unit) menuHandler).posY - (-cameraY + scaledY);
        // The result is held to cameraX2..cameraX2+lastScore-240, and likewise vertically with
        // highScore-320, so scrolling stops at the field edges.
        if (-(cameraX2 - camX) > lastScore - 0xf0) {
            camX = lastScore - 0xf0 + cameraX2;
        }
        if (cameraX2 - camX > 0) {
            camX = cameraX2;
        }
        if (-(cameraY - camY) > highScore - 0x140) {
            camY = highScore - 0x140 + cameraY;
        }
        if (cameraY - camY > 0) {
            camY = cameraY;
        }
        accumulateDrag(camX, camY);
    }

    public static final int cosDegrees(int angle) {
        if (checkKey2 != CheckTable.checks[2]) {
            return 0;
        }
        // Any int works here, because sinDegrees normalises the negative values that 90 - angle
        // produces.
        return sinDegrees(90 - angle);
    }

    // sinTable holds one entry per 2 degrees of the first quadrant
    public static final int sinDegrees(int angle) {
        if (checkKey3 != CheckTable.checks[3]) {
            return 0;
        }
        // Java's % keeps the sign of the dividend, so a negative angle is shifted into 0..359. For
        // example, -10 becomes 350 and reads index (90-80)/2 = 5.
        int deg = angle % 360;
        if (deg < 0) {
            deg += 360;
        }
        // Each table entry covers 2 degrees, so deg 0..89 reads entries 0..44. At deg 90 the
        // second branch reads index (90-0)/2 = 45, so the table needs at least 46 entries. The
        // result is positive for deg 0..89 and 270..359 and negated for 90..269.
        if (deg < 90) {
            return sinTable[deg / 2];
        } else if (deg < 180) {
            deg -= 90;
            return -sinTable[(90 - deg) / 2];
        } else if (deg < 270) {
            return -sinTable[(deg - 180) / 2];
        } else {
            return sinTable[(90 - (deg - 270)) / 2];
        }
    }

    public static final int angleOf(int x, int y) {
        if (checkKey6 != CheckTable.checks[6]) {
            return 0;
        }
        // Negative y is mirrored to 360 - a and negative x to 180 - a. Both negative gives 180 +
        // a. A mirrored first-quadrant result of 0 comes back as 360, not 0.
        if (x == 0 && y == 0) {
            return 0;
        } else if (y < 0) {
            return 360 - angleOf(x, -y);
        } else if (x < 0) {
            return 180 - angleOf(-x, y);
        } else {
            int angle = 0;
            // In the first quadrant the result is twice the index of the first table entry whose
            // squared value / 1000 is at or below this ratio, so it is even and falls in
            // 0..2*(length-1). It is 0 when no entry matches.
            long ratio = 1000 * x * x / (x * x + y * y);
            for (int i = 0; i < sinTable.length; i++) {
                if (ratio >= sinTable[i] * sinTable[i] / 1000) {
                    angle = i * 2;
                    break;
                }
            }
            return angle;
        }
    }

    public static int[] readIntArray(DataInputStream stream) {
        if (checkKey3 != CheckTable.checks[3]) {
            return null;
        }
        int[] values = null;
        try {
            // The count is one unsigned byte, 0..255, followed by that many big-endian ints. On an
            // IOException the array is returned with unread slots left 0, or null if the count
            // itself failed.
            int count = stream.readUnsignedByte();
            values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = stream.readInt();
            }
        } catch (IOException ex) {
        }
        return values;
    }

    // The resource starts with an offset table; the stream is left at the entry for index
    public static final DataInputStream openResource(String name, int index) {
        if (checkKey7 != CheckTable.checks[7]) {
            return null;
        }
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(Class.forName("M").getResourceAsStream(name));
            // Any exception is swallowed, and the stream is returned at whatever position it
            // reached.
            stream.skip(readIntArray(stream)[index]);
        } catch (Exception ex) {
        }
        return stream;
    }

    private static final void drawEmpty(Graphics graphics) {
        if (checkKey7 != CheckTable.checks[7]) {
            return;
        }
    }

    private static final void showMainMenu() {
        if (checkKey2 != CheckTable.checks[2]) {
            return;
        }
        openMainMenu();
    }

    private static final boolean collideBoxes(Unit first, Unit second, short[] extra) {
        if (checkKey6 != CheckTable.checks[6]) {
            return false;
        }
        short[] firstBox = first.sprite.getBounds();
        short[] secondBox = second.sprite.getBounds();
        short firstX = firstBox[0];
        short firstY = firstBox[1];
        short firstW = firstBox[2];
        short firstH = firstBox[3];
        short secondX = secondBox[0];
        short secondY = secondBox[1];
        short secondW = secondBox[2];
        short secondH = secondBox[3];
        // Bounds are x, y, width, height. Edges are inclusive, so boxes that only touch still
        // collide: a box at x 0 with width 10 meets one at x 10.
        return firstX <= secondX + secondW
                && firstX + firstW >= secondX
                && firstY <= secondY + secondH
                && firstY + firstH >= secondY;
    }

    private static final boolean inSector(Unit shooter, Unit target, short actionIndex, short[] extra) {
        if (checkKey7 != CheckTable.checks[7]) {
            return false;
        }
        short shooterX = shooter.posX;
        short shooterY = shooter.posY;
        short targetX = target.posX;
        short targetY = target.posY;
        // Columns 2..5 of the action row hold left span, right span, minimum distance and maximum
        // distance.
        short leftSpan = target.actionData[actionIndex][2];
        short rightSpan = target.actionData[actionIndex][3];
        short minDist = target.actionData[actionIndex][4];
        short maxDist = target.actionData[actionIndex][5];
        int dx = targetX - shooterX;
        int dy = targetY - shooterY;
        boolean result = false;
        // Distances are compared squared, so no square root is needed. A target counts only inside
        // the ring minDist..maxDist, both ends inclusive.
        if (dx * dx + dy * dy <= maxDist * maxDist && dx * dx + dy * dy >= minDist * minDist) {
            // The y difference is taken target minus shooter, so angles grow against screen y.
            short angle = (short) angleOf(shooter.posX - target.posX, target.posY - shooter.posY);
            int upper = target.heading + rightSpan;
            int lower = target.heading - leftSpan;
            int adjusted = angle;
            // The window heading-leftSpan..heading+rightSpan may cross 0 or 360, so the angle is
            // moved by one turn onto the same side. For example, with heading 350, left 20 and
            // right 30, the window is 330..380, and angle 10 becomes 370, which is inside.
            if (upper > 360 && adjusted < lower) {
                adjusted += 360;
            } else if (lower < 0 && adjusted > upper) {
                adjusted -= 360;
            }
            if (adjusted >= lower && adjusted <= upper) {
                result = true;
            }
        }
        return result;
    }

    private static final void bounceCars(Unit first, Unit second, int mode, short[] extra) {
        if (checkKey3 != CheckTable.checks[3]) {
            return;
        }
        if (mode == 0) {
            first.onCollision(second);
            second.onCollision(first);
        } else {
            second.acquireTarget(first);
        }
    }

    private static final void spawnEnemies() {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        for (int i = 0; i < npcCount; i++) {
            // Masking off the sign bit keeps nextInt non-negative before %. x spans
            // lastScore2..lastScore-lastScore2 inclusive, so lastScore must be at least
            // 2*lastScore2 or the modulus is zero. For example, 480 and 16 give 16..464.
            int x = lastScore2 + (random.nextInt() & 0x7fffffff) % (lastScore - lastScore2 - lastScore2 + 1);
            // y spans lastScore2..lastScore2+(highScore-2*lastScore2)/2, which is the upper half
            // of the inset area.
            int y = lastScore2 + (random.nextInt() & 0x7fffffff) % ((highScore - 2 * lastScore2) / 2 + lastScore2 - lastScore2 + 1);
            int heading = (random.nextInt() & 0x7fffffff) % 360;
            createAirUnit(6, x, y).heading = (short) heading;
        }
        if (bonusIndex != -1) {
            // The bonus unit ignores the margin: x in 0..lastScore, y in 0..highScore/2.
            int x = (random.nextInt() & 0x7fffffff) % (lastScore - 0 + 1);
            int y = (random.nextInt() & 0x7fffffff) % (highScore / 2 - 0 + 1);
            int heading = (random.nextInt() & 0x7fffffff) % 360;
            createAirUnit(bonusIndex, x, y).heading = (short) heading;
        }
    }

    private static final void drawCars(Graphics graphics) {
        if (checkKey0 != CheckTable.checks[0]) {
            return;
        }
        int minY = 5 + iconKey.getHeight() + 3;
        int maxY = 315 - dialogY - 4 - 3;
        int minX = 4;
        int maxX = 236;
        int count = carList.count();
        carList.resetCursor();
        for (int i = 1; i <= count; i++) {
            Unit obj = carList.next();
            // Subtracting the negated offset converts world position to screen position. The
            // marker is then clamped to the area between the top icon row and the bottom bar.
            int x = obj.posX - -cameraX2;
            if (x > maxX) {
                x = maxX;
            } else if (x < minX) {
                x = minX;
            }
            int y = obj.posY - -cameraY;
            if (y > maxY) {
                y = maxY;
            } else if (y < minY) {
                y = minY;
            }
            // The arrow direction is chosen as 0 on the top edge, 1 on the bottom edge, 2 on the
            // left and 3 on the right. Corners take the top or bottom value.
            if (x == minX) {
                if (y == minY) {
                    dialogX = 0;
                } else if (y == maxY) {
                    dialogX = 1;
                } else {
                    dialogX = 2;
                }
            } else if (x == maxX) {
                if (y == minY) {
                    dialogX = 0;
                } else if (y == maxY) {
                    dialogX = 1;
                } else {
                    dialogX = 3;
                }
            } else if (y == minY) {
                dialogX = 0;
            } else if (y == maxY) {
                dialogX = 1;
            }
            drawTriangleArrow(graphics, x, y, dialogX, 255, 0, 0);
        }
    }

    private static final void drawStatus(Graphics graphics) {
        if (checkKey1 != CheckTable.checks[1]) {
            return;
        }
        graphics.setClip(0, 0, 0xf0, 0x140);
        int rowY = 315;
        int startX = 5;
        // Anchor 36 is BOTTOM|LEFT and 20 is TOP|LEFT, so this row sits on y 315 and the top row
        // hangs from y 5.
        graphics.drawImage(iconHeart, startX, rowY, 36);
        int x1 = startX + (iconHeart.getWidth() + 2);
        // Bars take a 0..100 percentage, so maxFuel and countdownMax must not be zero. Each bar is
        // 6 wide, and the following += 11 steps past it.
        drawProgressBar(graphics, false, menuHandler.fuel * 100 / menuHandler.maxFuel,
                100, x1, rowY - dialogY, 6, dialogY, (short) 1);
        x1 += 11;
        if (gameMode == 3) {
            graphics.drawImage(iconStar, x1, rowY, 36);
        }
        int x2 = x1 + (iconStar.getWidth() + 2);
        if (gameMode == 3) {
            drawProgressBar(graphics, false, menuHandler.countdown * 100 / menuHandler.countdownMax, 100, x2, rowY - dialogY, 6, dialogY, (short) 1);
        }
        // This keeps the right group ending at x 235: coin icon, arrow icon, fixed gaps and two
        // digit widths.
        int x3 = 235 - iconCoin.getWidth() - iconArrow.getWidth() - 5 - 6 - 4 - 2 * digitWidth;
        graphics.drawImage(iconCoin, x3, rowY, 36);
        int x4 = x3 + (iconCoin.getWidth() + 2);
        int x5 = x4;
        int y1 = rowY - dialogY;
        drawProgressBar(graphics, false, menuHandler.stunTime * 100 / 0xf0, 100, x4, rowY - dialogY, 6, dialogY, (short) 1);
        x4 += 11;
        if (gameMode == 3) {
            graphics.drawImage(iconArrow, x4, rowY, 36);
        }
        int x6 = x4 + (iconArrow.getWidth() + 2);
        if (gameMode == 3) {
            drawNumber(graphics, menuHandler.ammo, x6, rowY - fontHeight, 36);
        }
        graphics.setClip(0, 0, 0xf0, 0x140);
        int y2 = 5;
        int x7 = 5;
        graphics.drawImage(iconKey, x7, y2, 20);
        int x8 = x7 + (iconKey.getWidth() + 2);
        drawLabelDelayed(graphics, new StringBuffer().append("X").append(bestScore + bestTime2 + bestCombo).toString(), x8, y2, 20);
        if (hasTimeLimit) {
            int timeX = 235 - digitWidth * 5;
            // The time is shown as zero-padded mm:ss, so 125000 ms shows "02:05". Minutes past 99
            // widen the text.
            int minutes = (int) (elapsedMillis / 60000L);
            int seconds = (int) ((elapsedMillis % 60000L) / 1000L);
            String minuteText = "";
            String secondText = "";
            if (minutes < 10) {
                minuteText = "0";
            }
            String minuteStr = new StringBuffer().append(minuteText).append(minutes).toString();
            if (seconds < 10) {
                secondText = "0";
            }
            String secondStr = new StringBuffer().append(secondText).append(seconds).toString();
            drawLabelDelayed(graphics, new StringBuffer().append(minuteStr).append(":").append(secondStr).toString(), timeX, y2, 20);
        }
        graphics.setClip(0, 0, 0xf0, 0x140);
        if (exitRequested2) {
            int markX = x5 + 3 - 4;
            int markY = y1 + dialogY / 2 - 5;
            graphics.setColor(0xff, 0xff, 0xff);
            graphics.fillRect(markX, markY, 9, 11);
            graphics.setColor(0xff, 0x7d, 0);
            graphics.fillRect(markX + 1, markY + 1, 7, 9);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(markX + 3, markY + 2, 3, 4);
            graphics.fillRect(markX + 3, markY + 2 + 5, 3, 2);
        }
    }

    private static final void loadIcons() {
        if (checkKey3 != CheckTable.checks[3]) {
            return;
        }
        try {
            int iconScale = 3;
            iconHeart = createImage((short) 0x6202, (byte) iconScale, (short[]) null);
            iconStar = createImage((short) 0x6204, (byte) iconScale, (short[]) null);
            iconCoin = createImage((short) 0x6201, (byte) iconScale, (short[]) null);
            iconKey = createImage((short) 0x6203, (byte) iconScale, (short[]) null);
            iconArrow = createImage((short) 0x6200, (byte) iconScale, (short[]) null);
            // dialogY is the coin icon height and is reused as the bar height. If creation throws,
            // the icons not yet made and dialogY keep their earlier values.
            dialogY = iconCoin.getHeight();
        } catch (Exception ex) {
        }
    }

    public static int[] toTileCoords(int x, int y) {
        if (checkKey2 != CheckTable.checks[2]) {
            return null;
        }
        int[] tile = new int[2];
        // Tiles are 32 pixels, so (70, 33) gives tile (2, 1). Division truncates toward zero, so x
        // -1 maps to tile 0, not -1.
        tile[0] = x / 32;
        tile[1] = y / 32;
        return tile;
    }
}
