/*
 * Base for pooled game objects, holding shared statics (the object list, level data tables,
 * per-slot kill and escape counters and a Random) plus each object's position, heading, speed and
 * sprite. update turns speed and heading into whole-pixel moves through per-axis leftover time.
 * Subclasses then copy posX and posY into displayX and displayY, which render and isOnScreen
 * offset by the view and camera. readLevelData builds the tables that loadSprite reads by category
 * and variant to build the sprite. updateVisibility parks objects outside a window around the
 * camera in state 9 and restores their earlier state when they come back.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject extends PoolNode {
    public static SlotList objectList;
    public short objectListId;
    /**
     * Milliseconds on this axis not yet turned into a whole-pixel move, carried from one update to
     * the next.
     */
    private int leftoverTimeX;
    private int leftoverTimeY;
    public byte variant;
    public byte category;
    public short displayX;
    public short displayY;
    public short posX;
    public short posY;
    public short facingIndex;
    public short scaleStep;
    public byte layer;
    public short speed;
    public short heading;
    public short velX;
    public short velY;
    public AnimatedSprite sprite;
    /**
     * One row of six entries; GroundUnit.setAim fills row 0 and GroundUnit.release clears its
     * first entry.
     */
    public short[][] detectionSectors;
    public boolean enabled;
    public short collisionClass;
    public static short[][][] levelData;
    public boolean movesOffScreen;
    public static int[] killCounts;
    public static int[] escapeCounts;
    public boolean wrapX;
    public boolean wrapY;
    public static Random random;
    public int facingCount;
    public int angleCount;
    /**
     * State saved by updateVisibility while the object is parked in state 9, and put back when it
     * re-enters the window.
     */
    public int previousState;
    public short aimAngle;
    public int shotDamage;
    /**
     * Index into killCounts and escapeCounts; -1 means the object is not counted.
     */
    public int slotIndex;
    public boolean visible;
    public int allegiance;
    public boolean ready;
    public boolean isAirUnit;
    public int state;
    public AirUnit currentTarget;
    public int flags;
    // Compared against CheckTable.values; on a mismatch the methods do nothing
    public static int tamperKeyA;
    public static int tamperKeyB;

    public GameObject() {
        detectionSectors = new short[1][6];
        // With both counts 16, GroundUnit maps aim sector j straight to facing j.
        facingCount = 16;
        angleCount = 16;
        slotIndex = -1;
    }

    public void setAllegiance(int newAllegiance) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
        allegiance = newAllegiance;
    }

    public void onCollision(GameObject other) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }
    }

    public void acquireTarget(GameObject target) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
    }

    /**
     * Resets the fields every object shares, but not position, speed or sprite. Removal from
     * objectList is optional so a subclass can remove the object itself, as GroundUnit does inside
     * its own try block.
     */
    public void release(boolean removeFromList) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
        if (removeFromList) {
            objectList.remove(this);
        }
        wrapX = false;
        wrapY = false;
        allegiance = -1;
        ready = false;
        isAirUnit = false;
        state = 0;
        currentTarget = null;
        flags = 0;
    }

    public static final SlotList getObjectList() {
        if (tamperKeyB != CheckTable.values[19]) {
            return null;
        }
        return objectList;
    }

    public void releaseSprite() {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }
        // A failing release is printed and swallowed so the sprite reference is still cleared.
        if (sprite != null) {
            try {
                sprite.release();
            } catch (Exception e) {
                System.out.println("GameObject releaseSprite: " + e);
            }
            sprite = null;
        }
    }

    /**
     * sinDegrees and cosDegrees are treated as scaled by 1000. sinDegrees reads the cosine table,
     * so heading 0 moves right and heading 90 moves up. Speed 100 at heading 0 gives velocityX
     * 100000. After 25 ms: totalDistX 2500, moveX 2, and leftoverTimeX loses 20 ms, keeping 5.
     */
    public boolean update(long deltaTime) {
        if (tamperKeyB != CheckTable.values[19]) {
            return false;
        }

        boolean changed = false;

        if (sprite != null) {
            changed = sprite.advance(deltaTime);
        }

        short prevVelX = velX;
        short prevVelY = velY;
        // The products are scaled by 1000; velX and velY keep the unscaled components, truncated
        // toward zero.
        int velocityX = speed * GameCanvas.sinDegrees(heading);
        int velocityY = -speed * GameCanvas.cosDegrees(heading);
        velX = (short) (velocityX / 1000);
        velY = (short) (velocityY / 1000);
        // Accumulate elapsed time per axis and move by whole pixels only
        leftoverTimeX = (int) (leftoverTimeX + deltaTime);
        leftoverTimeY = (int) (leftoverTimeY + deltaTime);
        int totalDistX = velocityX * leftoverTimeX / 1000;
        int totalDistY = velocityY * leftoverTimeY / 1000;
        int distXSpeed = velocityX / 1000;
        int distYSpeed = velocityY / 1000;
        int moveX = totalDistX / 1000;
        int moveY = totalDistY / 1000;

        // Only the time used by the whole-pixel move is subtracted, so a fraction of a pixel
        // carries over. A zero component resets the axis so idle time cannot build up into a later
        // jump.
        if (distXSpeed != 0) {
            leftoverTimeX -= (short) (moveX * 1000 / distXSpeed);
        } else {
            leftoverTimeX = 0;
        }

        if (distYSpeed != 0) {
            leftoverTimeY -= (short) (moveY * 1000 / distYSpeed);
        } else {
            leftoverTimeY = 0;
        }

        // translate does nothing when both moves are 0.
        translate(moveX, moveY);

        if (moveX != 0 || moveY != 0) {
            changed = true;
        }

        // Bounds are refreshed only after an animation frame change or an actual move.
        if (changed) {
            updateSprite();
        }

        return changed;
    }

    public void render(Graphics g) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }

        // Draws at displayX and displayY, not posX and posY. Subclasses copy the position into
        // displayX and displayY after moving.
        renderSprite(g, GameCanvas.viewX + displayX + GameCanvas.cameraX, GameCanvas.viewY + displayY + GameCanvas.cameraY);
    }

    public void renderSprite(Graphics g, int x, int y) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
        if (sprite != null) {
            sprite.paint(g, x, y);
        }
    }

    /**
     * Reads an unsigned byte type count, then per type an unsigned byte variant count. Per variant
     * it reads two shorts, byteCount and shortCount, followed by that many signed bytes and then
     * that many shorts.
     */
    public static short[][][] readLevelData(DataInputStream stream) {
        if (tamperKeyB != CheckTable.values[19]) {
            return null;
        }

        short[][][] data = null;

        try {
            int typeCount = stream.read();
            data = new short[typeCount][][];

            for (int i = 0; i < typeCount; i++) {
                int variantCount = stream.read();
                data[i] = new short[variantCount][];

                for (int j = 0; j < variantCount; j++) {
                    short byteCount = stream.readShort();
                    short shortCount = stream.readShort();
                    // Each record keeps the two counts at indices 0 and 1, then the bytes, then
                    // the shorts, so 3 bytes and 2 shorts give a record 7 entries long.
                    data[i][j] = new short[byteCount + shortCount + 2];
                    int idx = 0;
                    data[i][j][idx++] = byteCount;
                    data[i][j][idx++] = shortCount;

                    for (int k = 0; k < byteCount; k++) {
                        data[i][j][idx++] = stream.readByte();
                    }

                    for (int k = 0; k < shortCount; k++) {
                        data[i][j][idx++] = stream.readShort();
                    }
                }
            }
        } catch (Exception e) {
            // Any read error discards everything read so far. This includes end of stream, where
            // read returns -1 and the array size is negative.
            return null;
        }

        return data;
    }

    public void setPosition(int posX, int posY) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }
        this.posX = (short) posX;
        this.posY = (short) posY;
    }

    public void translate(int deltaX, int deltaY) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
        if (deltaX != 0 || deltaY != 0) {
            posX += deltaX;
            posY += deltaY;
        }
    }

    /**
     * facingIndex and scaleStep both take the facing value, and the sprite's frame offset moves to
     * it before the bounds refresh.
     */
    public void setFacing(byte facing) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
        facingIndex = facing;
        scaleStep = facing;
        if (sprite != null) {
            sprite.setFrameOffset(facing);
        }
        updateSprite();
    }

    public void setSpriteStride(int stride) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }
        if (sprite != null) {
            sprite.setFrameStride(stride);
        }
    }

    public void updateSprite() {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
        if (sprite != null && sprite.isVisible()) {
            sprite.getBounds();
        }
    }

    public void loadSprite(short[][][] data, int groupIndex) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }
        loadSprite(data, groupIndex, (byte) -1, null);
    }

    /**
     * category and variant must be set first. unitData[1] is taken as a group count; from index 2
     * each group is a length followed by that many frame ids, and then come a swap count and two
     * entries per swap. Example: two groups of 3 and 2 ids give totalFrames 5 and leave dataIdx at
     * 9, the swap count.
     */
    public void loadSprite(short[][][] data, int groupIndex, byte paletteIndex, short[][] replaceMap) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }

        short[] unitData = data[category][variant];
        short totalFrames = 0;
        int dataIdx = 0 + 1;

        // Sum the sizes of all groups to size the frame buffer
        for (int i = 0; i < unitData[1]; i++) {
            dataIdx++;
            totalFrames = (short) (totalFrames + unitData[dataIdx]);
            dataIdx += unitData[dataIdx];
        }

        dataIdx++;
        // Sized for every frame of every group, so the selected group's ids always fit.
        byte[] tempAnim = new byte[totalFrames];
        short uniqueCount = 0;

        // groupIndex is added to the index of the first group's length; 0 selects the first group.
        int spriteIdx = groupIndex + 2;
        int animCount = unitData[spriteIdx];

        // Collect the distinct frame ids of the selected group
        for (int i = 0; i < animCount; i++) {
            spriteIdx++;
            boolean isDuplicate = false;

            // Linear scan that drops repeated ids and keeps first appearances in order.
            for (int j = 0; j < uniqueCount; j++) {
                if (unitData[spriteIdx] == tempAnim[j]) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                tempAnim[uniqueCount] = (byte) unitData[spriteIdx];
                uniqueCount++;
            }
        }

        byte[] animData = new byte[uniqueCount];

        System.arraycopy(tempAnim, 0, animData, 0, uniqueCount);

        short[] swaps = new short[unitData[dataIdx]];

        // Each entry is stored as a high byte and a low byte
        for (int i = 0; i < unitData[dataIdx]; i++) {
            // High 2 and low 0 give 512, which GroundUnit's upgradeMap turns into 768. replaceMap
            // rows are applied in order to the already replaced value.
            swaps[i] = (short) ((unitData[dataIdx + 1 + 2 * i] << 8 & 0xff00) | (unitData[dataIdx + 2 * i + 2] & 0xff));

            if (replaceMap != null) {
                for (int j = 0; j < replaceMap.length; j++) {
                    if (swaps[i] == replaceMap[j][0]) {
                        swaps[i] = replaceMap[j][1];
                    }
                }
            }
        }

        // The previous sprite is released before the new one takes its place.
        if (sprite != null) {
            sprite.release();
        }

        sprite = AnimatedSprite.createSprite(unitData[0], animData, paletteIndex, swaps);
    }

    public void setEnabled(boolean enabled) {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }
    }

    /**
     * Only the left and top edges are tested, by more than the sprite's width or height, so sprite
     * must be set. Wrapping objects jump to the far side. Others with a slot add one escape per
     * axis crossed and report true.
     */
    public boolean checkMapExit() {
        if (tamperKeyA != CheckTable.values[18]) {
            return false;
        }

        boolean outOfBounds = false;

        if (posX < -sprite.getBounds()[2]) {
            if (wrapX) {
                posX = (short) GameCanvas.fieldWidth;
            } else if (slotIndex != -1) {
                escapeCounts[slotIndex]++;
                outOfBounds = true;
            }
        }

        if (posY < -sprite.getBounds()[3]) {
            if (wrapY) {
                posY = (short) GameCanvas.fieldHeight;
            } else if (slotIndex != -1) {
                escapeCounts[slotIndex]++;
                outOfBounds = true;
            }
        }

        return outOfBounds;
    }

    /**
     * With the camera at 0 the window is x in (-320, 440), y in (-200, 420). The player plane's
     * state is never changed.
     */
    public void updateVisibility() {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }
        if (GameCanvas.playerPlane != this) {
            if (posX > -GameCanvas.cameraX - 320 && posX < -GameCanvas.cameraX + 240 + 200 && posY > -GameCanvas.cameraY - 200 && posY < -GameCanvas.cameraY + 220 + 200) {
                state = previousState;
            } else {
                // Calling this again while parked would store 9 in previousState, so GroundUnit
                // sets state to 0 before calling it.
                previousState = state;
                state = 9;
            }
        }
    }

    public boolean isOnScreen() {
        if (tamperKeyB != CheckTable.values[19]) {
            return false;
        }

        // Same draw position as render uses.
        int drawX = GameCanvas.viewX + displayX + GameCanvas.cameraX;
        int drawY = GameCanvas.viewY + displayY + GameCanvas.cameraY;

        if (sprite == null) {
            return false;
        }

        return sprite.isOnScreenAt(drawX, drawY);
    }

    public void renderAim(Graphics g) {
        if (tamperKeyB != CheckTable.values[19]) {
            return;
        }

        g.setClip(0, 0, 240, 320);

        int traveled = 0;
        int markX = 0;
        int markY = 0;

        short angle = heading;

        if (!isAirUnit) {
            angle = aimAngle;
        }

        int endX;
        int endY;

        // The endpoint is the target's display position, or a point 150 pixels along the angle
        // when there is no target.
        if (currentTarget != null) {
            endX = currentTarget.displayX;
            endY = currentTarget.displayY;
        } else {
            endX = 150 * GameCanvas.sinDegrees(angle) / 1000 + displayX;
            endY = -150 * GameCanvas.cosDegrees(angle) / 1000 + displayY;
        }

        int offsetX = endX - posX;
        int offsetY = endY - posY;

        // Distance to the endpoint through isqrt with 20 Newton steps.
        int distance = isqrt(offsetX * offsetX + offsetY * offsetY, 20);

        // Air units put marks at 13, 29 and 45 pixels, ground units at 15, 23 and 31, and drawing
        // stops once the remaining distance is within cutoff. With distance 60 an air unit draws
        // at 13 and 29, then stops at 45 because 60 - 45 = 15 is within 23.
        int lineCount = 3;
        int firstJump = 13;
        int nextJump = 16;
        int cutoff = 23;

        if (!isAirUnit) {
            firstJump = 15;
            nextJump = 8;
            cutoff = 15;
        }

        // Draw tracer marks along the firing line, stopping short of the end point
        for (int i = 0; i < lineCount; i++) {
            if (i == 0) {
                traveled += firstJump;
            } else {
                traveled += nextJump;
            }

            markX = posX + traveled * GameCanvas.sinDegrees(angle) / 1000;
            markY = posY - traveled * GameCanvas.cosDegrees(angle) / 1000;
            int drawX = GameCanvas.viewX + markX + GameCanvas.cameraX;
            int drawY = GameCanvas.viewY + markY + GameCanvas.cameraY;

            if (distance - traveled <= cutoff) {
                break;
            }

            // Air units draw an orange 10-pixel dash and a yellow 6-pixel dash starting 2 pixels
            // further on; ground units draw an orange cross with a yellow centre.
            if (isAirUnit) {
                g.setColor(255, 125, 0);
                g.drawLine(drawX, drawY, drawX + 10 * GameCanvas.sinDegrees(angle) / 1000, drawY - 10 * GameCanvas.cosDegrees(angle) / 1000);
                drawX += 2 * GameCanvas.sinDegrees(angle) / 1000;
                drawY -= 2 * GameCanvas.cosDegrees(angle) / 1000;
                g.setColor(255, 255, 0);
                g.drawLine(drawX, drawY, drawX + 6 * GameCanvas.sinDegrees(angle) / 1000, drawY - 6 * GameCanvas.cosDegrees(angle) / 1000);
            } else {
                g.setColor(255, 125, 0);
                g.fillRect(drawX - 1, drawY - 2, 2, 4);
                g.fillRect(drawX - 2, drawY - 1, 4, 2);
                g.setColor(255, 255, 0);
                g.fillRect(drawX - 1, drawY - 1, 2, 2);
            }
        }

        // Stroke style 0 is Graphics.SOLID; the clip set above stays in place.
        g.setStrokeStyle(0);
    }

    public static final void resetCounters() {
        if (tamperKeyA != CheckTable.values[18]) {
            return;
        }

        for (int i = 0; i < killCounts.length; i++) {
            killCounts[i] = 0;
        }

        for (int i = 0; i < escapeCounts.length; i++) {
            escapeCounts[i] = 0;
        }
    }

    // Fixed-point square root by Newton iteration
    public static int isqrt(int n, int iterations) {
        if (tamperKeyA != CheckTable.values[18]) {
            return 0;
        }

        if (n <= 0) {
            return 0;
        }

        // Newton steps on n << 8 converge to 16 times the root, which the final shift removes: n =
        // 100 gives 25600, root 160, result 10. n << 8 fits in an int only for n below 8388608.
        int result = n + 256 >> 1;

        for (int i = 0; i < iterations; i++) {
            result = result + (n << 8) / result >> 1;
        }

        return result >> 4;
    }

    static {
        tamperKeyA = 45619;
        tamperKeyB = 31069;
        objectList = new SlotList(50);
        // Twelve counter slots, so any slotIndex other than -1 must be 0 to 11.
        killCounts = new int[12];
        escapeCounts = new int[12];
        random = new Random();
    }
}
