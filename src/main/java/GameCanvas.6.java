import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    // ===== Constants =====
    private static final int S = 320;       // screen height in pixels

    // ===== Static fields =====
    private static byte[][] blockData;
    private static byte[] buffer;
    private static int frameTick;
    public static short unitCount;
    private static boolean paused2;
    private static int animTimer;
    private static short[][] enemyTable;
    private static short[][] groundWaveData;
    private static byte mapHeight;
    private static byte mapCols;
    public static int cameraX2;
    public static int cameraY;
    public static int viewY;
    private static boolean soundOn;
    private static boolean vibrateOn;
    public static int[][] keyMap;
    private static int[] actionQueue;
    private static int deathTimer;
    private static boolean menuOpen2;
    private static boolean ignoreNextRelease;
    private static short bonusCount;
    private static short[] comboSequence;
    private static short[] enemyY;
    private static boolean showHint;
    private static boolean canAdvance;
    private static Player musicPlayer;
    private static String[] imagePaths;
    private static char[] punctuation;
    public static short activeSlot;
    private static boolean bossActive;
    private static boolean bossDefeated;
    private static byte transitionState;
    private static int bulletCount2;
    private static int clipRight;
    private static boolean godMode;
    private static int fromColor;
    private static int backgroundColor;
    private static boolean showHint2;
    public static short[][][] levelData;
    private static boolean autoFire;
    private static long lastShotMillis;
    private static int ladderX;
    private static int lastWeapon;
    public static int gameMode;
    private static byte burstCount;
    public static int currentLevel;
    public static boolean bonusClaimed;
    private static long currentMillis;
    public static boolean hasTimeLimit;
    public static boolean timerPaused;
    public static int coinCount;
    public static boolean exitRequested;
    public static AirUnit menuHandler;
    public static int lastScore;
    public static int highScore;
    private static Random random;
    public static int lastScore2;
    private static AnimatedSprite[] effects;
    private static int[][] cellCounts;
    private static int flashTimer;
    private static int lastKey;
    private static int maxX;
    private static int clickCount;

    public static int _DD0 = 11851;
    public static int _DD1 = 47981;
    public static int _DD2 = 49818;
    public static int _DD3 = 57524;
    public static int _DD4 = 19483;
    public static int _DD5 = 16130;
    public static int _DD6 = 8125;
    public static int _DD7 = 8149;

    /** Creates an AirGameObject from level data. */
    private static final AirUnit createAirUnit(int typeIndex, int spawnX, int spawnY) {
        if (_DD4 != CheckTable._BB[4]) {
            return null;
        }
        AirUnit obj = null;
        try {
            obj = AirUnit.acquire(typeIndex);
            short[] data = levelData[0][obj.variant];
            // Points one before the first field, so the first ++idx reads data[data[0] + 2]. For
            // example, data[0] = 3 gives idx 4 and a first read at data[5]. Every field below is
            // read in a fixed order, so adding or dropping one read shifts all fields after it.
            int idx = data[0] + 2 - 1; // skip data[0] + 2 leading values

            obj.setPosition(spawnX, spawnY);
            obj.setHome(spawnX, spawnY);

            boolean isLeader = false;
            if (data[++idx] == 1) {
                isLeader = true;
            }

            obj.isActive = (data[++idx] == 1);
            idx++;
            obj.slotIndex = data[idx];

            if (obj.slotIndex == 7) {
                obj.isActive = true;
            }

            idx++;
            boolean isDiving = (data[idx] == 1);
            obj.setDiving(isDiving);

            idx++;
            obj.fuel = data[idx];

            obj.weaponType = data[++idx];
            obj.turnRate = data[++idx];
            obj.boostSpeed = data[++idx];
            obj.speed = data[++idx];
            obj.heading = data[++idx];
            obj.setState(data[++idx]);
            obj.maxAngle = data[++idx];

            obj.wrapY = (data[++idx] == 1);
            obj.wrapX = (data[++idx] == 1);
            // Inverted flag: moving is true unless the value is 1.
            obj.moving = (data[++idx] != 1);
            obj.enabled = (data[++idx] == 1);
            idx++;
            obj.weaponType2 = data[idx];
            obj.autoFire = (data[++idx] == 1);
            obj.autoAim = (data[++idx] == 1);

            // The leader still consumes the formation slot, which keeps later fields aligned.
            if (isLeader) {
                idx++; // skip strategy
                obj.strategy = 0;
            } else {
                idx++;
                obj.setFormation(data[idx]);
            }

            obj.hasSpecial = (data[++idx] == 1);
            idx++;
            // The value is stored in seconds. For example, 3 becomes 3000 ms.
            obj.timeLimit = data[idx] * 1000;
            idx++;
            // The value is stored 1-based, so 0 becomes -1, meaning no target.
            obj.targetSlot = data[idx] - 1;

            if (obj.timeLimit > 0 || obj.targetSlot >= 0) {
                obj.setDocked();
            }

            idx++;
            obj.claimSlot(data[idx]);
            idx++;
            obj.setAmmo(data[idx]);

            obj.chasing = (data[++idx] == 1);
            idx++;
            obj.setShowDanger(data[idx] == 1);
            idx++;
            obj.setTimer(data[idx]);

            obj.updating = (data[++idx] == 1);
            boolean hasBounds = (data[++idx] == 1);
            if (hasBounds) {
                // Java evaluates arguments left to right, so these are the next four values in
                // order. They are present only when the bounds flag is 1.
                obj.setBounds(data[++idx], data[++idx], data[++idx], data[++idx]);
                obj.enabled = true;
            }

            // The timer and ammo values apply only in mode 3. Other modes always reset them.
            if (gameMode != 3) {
                obj.setTimer(-1);
                obj.setAmmo(0);
            }

            obj.savedTurnRate = obj.turnRate;
            obj.loadWeapons();

            // Only one leader is kept. The previous one is released before the new one replaces
            // it.
            if (isLeader) {
                if (menuHandler != null) {
                    menuHandler.release2(true);
                }
                menuHandler = obj;
                menuHandler.boosting = true;
                obj.pendingDive = true;
            } else {
                obj.pendingDive = false;
            }

            obj.maxFuel = obj.fuel;
            obj.visible = true;

            if (isLeader) {
                obj.layer = 3;
            } else if (isDiving) {
                obj.layer = 4;
            } else {
                obj.layer = 2;
            }

            obj.refresh();
            // The spawn point is taken after refresh, so it reflects any position change made
            // there.
            obj.spawnX = ((GameObject) obj).posX;
            obj.spawnY = ((GameObject) obj).posY;
            obj.angleCount = obj.maxAngle;
            // Types with more than one angle always aim automatically.
            if (obj.angleCount > 1) {
                obj.autoAim = true;
            }
            obj.setAnimation(obj.maxAngle);
            obj.setWeaponSprite();
            obj.cruiseSpeed = obj.speed;
            obj.topSpeed = obj.speed;
            obj.sprite.play();
            obj.setEnabled(false);
            obj.setSecondarySprite(-1);

            return obj;
        } catch (Exception e) {
            System.out.println("createNewAirUnitGameObject: " + e);
            return null;
        }
    }

    /** Creates a GroundUnit from level data. */
    private static final GroundUnit createGroundUnit(int typeIndex, int spawnX, int spawnY) {
        if (_DD4 != CheckTable._BB[4]) {
            return null;
        }
        GroundUnit obj = null;
        try {
            obj = GroundUnit.create(typeIndex);
            short[] data = levelData[1][obj.variant];
            int idx = data[0] + 2 - 1; // skip data[0] + 2 leading values

            obj.setPosition(spawnX, spawnY);
            obj.isActive = (data[++idx] == 1);
            idx++;
            obj.slotIndex = data[idx];

            obj.weaponType = data[++idx];
            obj.speed = data[++idx];
            obj.heading = data[++idx];
            obj.setState(data[++idx]);

            boolean isLeader = (data[++idx] == 1);
            if (isLeader) {
                obj.deactivate();
            }

            obj.reloadTime = data[++idx];
            obj.turnRate = data[++idx];
            // This value is skipped.
            idx++;
            obj.maxAngle = data[++idx];
            obj.wrapY = (data[++idx] == 1);
            obj.wrapX = (data[++idx] == 1);
            obj.hitChance = data[++idx];
            // Inverted flag: engaged is true unless the value is 1.
            obj.engaged = (data[++idx] != 1);
            obj.spinning = (data[++idx] == 1);

            boolean hasAim = (data[++idx] == 1);
            if (hasAim) {
                // The five aim values are present only when the aim flag is 1.
                obj.setAim(data[++idx], data[++idx], data[++idx], data[++idx], data[++idx]);
            }

            obj.visible = true;
            obj.sprite.play();

            if (isLeader) {
                obj.layer = 1;
            } else {
                obj.layer = 0;
            }

            // reloadTime doubles as a horizontal offset from the cell centre.
            if (obj.reloadTime != 0) {
                obj.posX += obj.reloadTime;
            }
            if (obj.turnRate != 0) {
                obj.turnRate += obj.reloadTime;
            }

            obj.spawnX = obj.posX;
            obj.spawnY = obj.posY;
            obj.angleCount = obj.maxAngle;
            obj.setAnimation(obj.maxAngle);
            obj.setEnabled(false);

            return obj;
        } catch (Exception e) {
            System.out.println("createNewGroundUnitGameObject: " + e);
            return null;
        }
    }

    /** Loads a single record from the level data stream. */
    private static void loadUnitRecord(int typeIndex, int objectIndex, int col,
                                       int row, DataInputStream in, int dataLength) {
        if (_DD7 != CheckTable._BB[7]) {
            return;
        }
        try {
            // Level rows are stored bottom-up. For example, mapHeight 10 and row 0 give flippedRow
            // 9. Units are placed at the centre of a 32 px cell, so col 2 gives x 80.
            int flippedRow = (mapHeight - row) - 1;
            switch (typeIndex) {
                case 0:
                    // Records of length 5 still consume seven shorts so the stream stays aligned
                    // for the next record.
                    if (dataLength == 5) {
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                    } else {
                        AirUnit obj = createAirUnit(objectIndex, col * 32 + 16, flippedRow * 32 + 16);
                        // The record's fields are read and discarded when no unit could be
                        // created, so the stream stays aligned.
                        if (obj == null) {
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                        } else {
                            // These per-placement values override the ones just taken from the
                            // type template.
                            obj.fuel = in.readShort();
                            obj.maxFuel = obj.fuel;
                            obj.heading = in.readShort();
                            obj.timeLimit = in.readShort() * 1000;
                            obj.targetSlot = in.readShort() - 1;

                            if (obj.timeLimit > 0 || obj.targetSlot >= 0) {
                                obj.setDocked();
                            }

                            obj.claimSlot(in.readShort());
                            obj.setAmmo(in.readShort());
                            obj.setTimer(in.readShort());

                            // This is repeated because the reads above replaced the values that
                            // createAirUnit had reset.
                            if (gameMode != 3) {
                                obj.setTimer(-1);
                                obj.setAmmo(0);
                            }
                        }
                    }
                    break;
                case 1:
                    if (dataLength == 5) {
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                    } else {
                        GroundUnit obj = createGroundUnit(objectIndex, col * 32 + 16, flippedRow * 32 + 16);
                        if (obj == null) {
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                        } else {
                            obj.weaponType = in.readShort();
                            obj.reloadTime = in.readShort();
                            obj.turnRate = in.readShort();
                            // This value is read and discarded.
                            in.readShort();
                            obj.aimDuration = in.readShort();

                            if (obj.reloadTime != 0) {
                                obj.posX += obj.reloadTime;
                            }
                            if (obj.turnRate != 0) {
                                obj.posY += obj.turnRate;
                            }
                            obj.spawnX = obj.posX;
                            obj.spawnY = obj.posY;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /** Loads stage configuration from the data array. */
    private static void loadStageSettings(short[] data) {
        if (_DD0 != CheckTable._BB[0]) {
            return;
        }
        // Starts at -1 so that every read can use ++idx.
        int idx = -1;

        if (gameMode == 3) {
            idx++;
            if (data[idx] > -1) {
                // The range limit is the centre of the given cell, or -1 for none.
                AirUnit.rangeLimit = data[idx] * 32 + 16;
            } else {
                AirUnit.rangeLimit = -1;
            }
        } else {
            idx++;
        }

        // Bounds cover whole cells. For example, 2..5 gives 64..192. The short cast wraps at cell
        // 1024 and above.
        AirUnit.minX = (short) (data[++idx] * 32);
        AirUnit.maxX = (short) (data[++idx] * 32 + 32);
        AirUnit.minY = (short) (data[++idx] * 32);
        AirUnit.maxY = (short) (data[++idx] * 32 + 32);
        AirUnit.exitSide = data[++idx];

        lastScore2 = data[++idx];
        if (gameMode == 3) {
            AirUnit.setBehavior(data[++idx]);
            activeSlot = data[++idx];
            int timeSec = data[++idx];
            if (timeSec > 0) {
                // For example, 90 s gives 90000 ms.
                currentMillis = timeSec * 1000;
                hasTimeLimit = true;
                timerPaused = true;
            } else {
                currentMillis = 0L;
                hasTimeLimit = false;
                timerPaused = false;
            }
        } else {
            // Skips the behavior, slot and time fields that only mode 3 uses.
            idx += 3;
            AirUnit.setBehavior(0);
            activeSlot = -1;
        }
    }

    private static void loadWaveTable(short[][] waveData) {
        if (_DD7 != CheckTable._BB[7]) {
            return;
        }
    }

    /** Delegates to resetFlags. */
    private static final void syncFlags(boolean[] flags) {
        if (_DD5 != CheckTable._BB[5]) {
            return;
        }
        resetFlags(flags);
    }

    private static final void updateBackdrop(long elapsed) {
        if (_DD0 != CheckTable._BB[0]) {
            return;
        }
    }


    private static final void resetBackdrop() {
        if (_DD6 != CheckTable._BB[6]) {
            return;
        }
    }

    /** Applies the queued key actions to menuHandler. */
    private static final void updateGameplay(long elapsed) {
        if (_DD7 != CheckTable._BB[7]) {
            return;
        }
        menuHandler.clearFlags();
        if (!exitRequested && !menuHandler.evading) {
            boolean left = false;
            boolean right = false;
            boolean firing = false;

            // deathTimer is used as the number of queued entries in actionQueue.
            for (int i = 0; i < deathTimer && !exitRequested; i++) {
                int key = actionQueue[i];

                // A step that waits with lastShotMillis = -1 for key lastWeapon ends when that key
                // arrives. Setting the timer to 0 lets advanceWave show the next message on its
                // next call.
                if (autoFire && key == lastWeapon) {
                    lastShotMillis = 0L;
                    lastWeapon = -1;
                }
                if (key == 16) {
                    firing = true;
                }
                // Left and right are collected and applied once after the loop, so holding both
                // cancels out. Every other key, including 16 and 21, is passed to performAction
                // straight away.
                if (key == 1) {
                    left = true;
                } else if (key == 2) {
                    right = true;
                } else {
                    menuHandler.performAction(actionQueue[i], elapsed);
                }

                if (actionQueue[i] == 21) {
                    startTutorial();
                }
            }

            if (right && !left) {
                menuHandler.performAction(2, elapsed);
            }
            if (left && !right) {
                menuHandler.performAction(1, elapsed);
            }
            // If no key 16 was queued this frame, the cell effects are stopped.
            if (!firing) {
                stopEffects();
            }
        } else {
            // Only key 21 is handled while blocked
            for (int i = 0; i < deathTimer; i++) {
                if (actionQueue[i] == 21) {
                    startTutorial();
                }
            }
        }

        // Turning is updated even while input is blocked. menuHandler must be non-null here.
        menuHandler.updateTurn(elapsed);
    }

    /** Initializes the three cell effect sprites. */
    private static final void initEffects() {
        if (_DD1 != CheckTable._BB[1]) {
            return;
        }
        flashTimer = 0;
        lastKey = 0;
        // The effect area is x 0..lastScore and y 0..highScore, and effects start at the bottom
        // edge.
        maxX = lastScore;
        clickCount = highScore;

        int base = 0;
        // effects and cellCounts need at least three entries, and each cellCounts row needs at
        // least eight ints.
        for (int i = base; i < base + 3; i++) {
            effects[i] = AnimatedSprite.createSprite(15);
            launchEffect(effects[i], cellCounts[i]);
        }
    }

    /** Releases all cell effect resources. */
    private static final void releaseEffects() {
        if (_DD7 != CheckTable._BB[7]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (effects[i] != null) {
                effects[i].release();
                effects[i] = null;
            }
        }
    }

    /** Updates all cell effects. */
    private static final void updateEffects(long elapsed) {
        if (_DD4 != CheckTable._BB[4]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (effects[i] == null) {
                continue;
            }
            int[] d = cellCounts[i];
            // d[6] is the state and d[7] is the remaining wait in ms.
            switch (d[6]) {
                case 0: // waiting
                    d[7] = (int) (d[7] - elapsed);
                    if (d[7] < 0) {
                        d[6] = 1;
                    }
                    break;
                case 1: // playing
                    int dx = d[2];
                    int dy = d[3];
                    // Position and velocity are 16.16 fixed point, with velocity per second. The
                    // long product avoids int overflow. For example, dx = -1,000,000 (about -15.3
                    // px/s) over 50 ms moves by -50,000.
                    d[0] = (int) (d[0] + (long) dx * elapsed / 1000L);
                    d[1] = (int) (d[1] + (long) dy * elapsed / 1000L);

                    int x = d[0];
                    int y = d[1];
                    int maxX = d[4];
                    int maxY = d[5];

                    // An effect finishes once it passes its end point in the direction it is
                    // moving. Both sides of each test are 16.16 values.
                    if ((dx > 0 && x > maxX)
                            || (dx < 0 && x < maxX)
                            || (dy > 0 && y > maxY)
                            || (dy < 0 && y < maxY)) {
                        d[6] = 2;
                    }

                    effects[i].advance(elapsed);
                    break;
                case 2: // reset
                    updateEffect(i);
                    break;
            }
        }
    }

    /** Draws all cell effects that are in flight. */
    private static final void drawEffects(Graphics g) {
        if (_DD0 != CheckTable._BB[0]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (effects[i] == null) {
                continue;
            }
            int[] d = cellCounts[i];
            if (d[6] != 1) {
                continue;
            }
            // The shift by 16 turns 16.16 fixed point into whole pixels.
            int drawX = cameraX2 + (d[0] >> 16);
            int drawY = cameraY + (d[1] >> 16);
            effects[i].paint(g, drawX, drawY);
        }
    }

    /** Resets an effect with random parameters. */
    private static final void updateEffect(int index) {
        if (_DD1 != CheckTable._BB[1]) {
            return;
        }
        launchEffect(effects[index], cellCounts[index]);
    }

    /** Sets up an effect with random position and velocity. */
    private static final void launchEffect(AnimatedSprite sprite, int[] d) {
        if (_DD0 != CheckTable._BB[0]) {
            return;
        }
        int span = maxX - flashTimer;
        // The offset runs from -span/4 to 3*span/4. For example, flashTimer 0 and maxX 240 give
        // startX from 60 to 300. Masking with 0x7fffffff keeps the random value non-negative
        // before %.
        int startX = flashTimer + span / 2
                + (-span / 4 + ((random.nextInt() & 0x7fffffff) % (3 * span / 4 - -span / 4 + 1)));
        int startY = clickCount;

        // Velocities are 16.16 fixed point per second and always negative, so effects drift left
        // and up. Horizontal speed is about 9.6 to 25.6 px/s, and vertical speed is about 32 to 80
        // px/s.
        int vx = -(629088 + ((random.nextInt() & 0x7fffffff) % (1677569 - 629088)));
        int vy = -(2096960 + ((random.nextInt() & 0x7fffffff) % (5242401 - 2096960)));

        setEffectPath(startX, startY, vx, vy, sprite, d);
        d[6] = 0;
        // Delay before the effect starts moving, in ms: 5000 to 15000 inclusive.
        d[7] = 5000 + ((random.nextInt() & 0x7fffffff) % (15000 - 5000 + 1));
        sprite.play();
    }

    /** Positions an effect sprite within its animation bounds. */
    private static final void setEffectPath(int x, int y, int vx, int vy,
                                            AnimatedSprite sprite, int[] d) {
        if (_DD1 != CheckTable._BB[1]) {
            return;
        }
        short[] bounds = sprite.getBounds();
        short left = bounds[0];
        short top = bounds[1];
        short w = bounds[2];
        short h = bounds[3];

        int startX;
        int endX;
        // For leftward motion, the sprite's left bound starts at x and ends with its right bound
        // at flashTimer, which is fully off the left edge. For rightward motion, it ends past
        // maxX.
        if (vx > 0) {
            startX = x - (w + left);
            endX = maxX - left;
        } else {
            startX = x - left;
            endX = flashTimer - (w + left);
        }

        int startY;
        int endY;
        if (vy > 0) {
            startY = y - (h + top);
            endY = clickCount - top;
        } else {
            startY = y - top;
            endY = lastKey - (h + top);
        }

        // Coordinates are stored shifted into 16.16, so they must fit in about ±32767 pixels.
        d[0] = startX << 16;
        d[1] = startY << 16;
        d[2] = vx;
        d[3] = vy;
        d[4] = endX << 16;
        d[5] = endY << 16;
    }


    public static void releaseResources() {
        if (_DD7 != CheckTable._BB[7]) {
            return;
        }
    }

    public static void resetFlags(boolean[] flags) {
        if (_DD0 != CheckTable._BB[0]) {
            return;
        }
    }

    /**
     * Steps the timed hint messages of levels 0 to 2. Returns true if a
     * message was shown.
     */
    private static final boolean advanceWave(long elapsed) {
        if (_DD0 != CheckTable._BB[0]) {
            return false;
        }
        boolean changed = false;
        if (currentLevel == 0) {
            // Level 0 shows messages 86 to 93 one per call, with a 1 s pause before message 93.
            // After that, each later step either waits for a key (lastShotMillis -1) or shows the
            // next message at once.
            if (ladderX <= 7) {
                lastShotMillis -= elapsed;
                if (lastShotMillis <= 0L) {
                    lastShotMillis = 0L;
                    showMessage(86 + ladderX, true);
                    changed = true;
                    ladderX++;
                    if (ladderX == 7) {
                        lastShotMillis = 1000L;
                    }
                }
            } else if (ladderX <= 13 && lastShotMillis != -1L) {
                lastShotMillis -= elapsed;
                if (lastShotMillis <= 0L) {
                    lastShotMillis = 0L;
                    // Message 98 is skipped once the bonus is claimed, but the step still
                    // advances.
                    if (ladderX != 12 || !bonusClaimed) {
                        showMessage(86 + ladderX, true);
                    }
                    changed = true;
                    ladderX++;
                    if (ladderX == 9) {
                        lastWeapon = 2;
                        lastShotMillis = -1L;
                    } else if (ladderX == 10) {
                        lastWeapon = 1;
                        lastShotMillis = -1L;
                    } else if (ladderX == 11) {
                        lastWeapon = 19;
                        lastShotMillis = -1L;
                    } else if (ladderX == 12) {
                        lastWeapon = 25;
                        lastShotMillis = -1L;
                    }
                }
            }
        } else if (currentLevel == 1) {
            if (ladderX < 16) {
                ladderX = 16;
                lastShotMillis = 5000L;
            }
            if (ladderX <= 16) {
                lastShotMillis -= elapsed;
                if (lastShotMillis <= 0L) {
                    lastShotMillis = 0L;
                    showMessage(86 + ladderX, true);
                    changed = true;
                    ladderX++;
                }
            } else if (ladderX <= 17 && menuHandler.ammo <= 0) {
                showMessage(86 + ladderX, true);
                changed = true;
                ladderX++;
            }
        } else if (currentLevel == 2) {
            // Also restarts the 2 s delay when the level is entered at step 18 with no time left.
            if (ladderX < 18 || ladderX == 18 && lastShotMillis <= 0L) {
                ladderX = 18;
                lastShotMillis = 2000L;
            }
            if (ladderX <= 19 && lastShotMillis != -1L) {
                lastShotMillis -= elapsed;
                if (lastShotMillis <= 0L) {
                    lastShotMillis = 0L;
                    showMessage(86 + ladderX, true);
                    changed = true;
                    ladderX++;
                    if (ladderX == 19) {
                        lastWeapon = 18;
                        lastShotMillis = -1L;
                    }
                }
            }
        }
        return changed;
    }

    /** Begins transition from current color to toColor. */
    private static final void beginFadeOut(int toColor) {
        if (_DD4 != CheckTable._BB[4]) {
            return;
        }
        transitionState = 2;
        backgroundColor = toColor;
        bulletCount2 = 500;
        godMode = false;
        showHint2 = false;
        clipRight = 0;
    }

    /** Begins transition from fromColor to transparent. */
    private static final void beginFadeIn(int fromColor2) {
        if (_DD2 != CheckTable._BB[2]) {
            return;
        }
        transitionState = 1;
        fromColor = fromColor2;
        bulletCount2 = 500;
        godMode = false;
        showHint2 = false;
        clipRight = 16;
    }

    /** Advances the screen transition. Returns false once no transition is running. */
    private static final boolean updateTransition(long elapsed) {
        if (_DD2 != CheckTable._BB[2]) {
            return false;
        }
        switch (transitionState) {
            case 1: // fade in
                bulletCount2 = (int) (bulletCount2 - elapsed);
                if (bulletCount2 <= 0) {
                    // On the first expiry the counter is clamped to 0 so that one frame is drawn
                    // with no strip. The transition ends on the next call.
                    if (godMode) {
                        transitionState = 0;
                        return false;
                    }
                    godMode = true;
                    bulletCount2 = 0;
                }
                // Strip height shrinks from 16 to 0 over 500 ms. For example, 250 ms left gives 8.
                clipRight = 16 * bulletCount2 / 500;
                break;
            case 2: // fade out
                bulletCount2 = (int) (bulletCount2 - elapsed);
                if (bulletCount2 <= 0) {
                    if (godMode) {
                        // A completed fade-out chains into a fade-in only if showHint2 was set
                        // after beginFadeOut, which clears it.
                        if (showHint2) {
                            bulletCount2 = 500;
                            godMode = false;
                            transitionState = 1;
                            return true;
                        }
                        transitionState = 0;
                        return false;
                    }
                    godMode = true;
                    bulletCount2 = 0;
                }
                if (bulletCount2 == 500) {
                    clipRight = 0;
                } else {
                    // Strip height grows from 0 to 16. For example, 250 ms left gives 8.
                    clipRight = 16 * (500 - bulletCount2) / 500;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Draws the fade-out transition. */
    private static final boolean drawFadeOut(Graphics g) {
        if (_DD1 != CheckTable._BB[1]) {
            return false;
        }
        if (transitionState != 2) {
            return false;
        }
        drawTransition(g);
        return true;
    }

    /** Draws the fade-in transition. */
    private static final boolean drawFadeIn(Graphics g) {
        if (_DD5 != CheckTable._BB[5]) {
            return false;
        }
        if (transitionState != 1) {
            return false;
        }
        drawTransition(g);
        return true;
    }

    /** Draws the current transition overlay (horizontal strips). */
    private static final boolean drawTransition(Graphics g) {
        if (_DD2 != CheckTable._BB[2]) {
            return false;
        }
        if (transitionState == 0) {
            return false;
        }
        // The transition is still running but nothing covers the screen.
        if (clipRight == 0) {
            return true;
        }

        int color;
        int step;
        int start;

        if (transitionState == 1) { // fade in: strips shrink
            color = fromColor;
            step = 16;
            // When fading in, strips sit at the bottom of each 16 px band.
            start = 16 - clipRight;
        } else { // fade out: strips grow
            color = backgroundColor;
            step = 16;
            start = 0;
        }

        g.setColor(color);
        for (; start < S; start += step) {
            int h = clipRight;
            // The last strip is cut off at the screen height.
            if (start + h > S) {
                h = S - start;
            }
            // The clip is left changed, so callers must reset it before drawing again.
            g.setClip(0, start, 240, h);
            g.fillRect(0, start, 240, h);
        }
        return true;
    }

    /** Gets the pending transition color. */
    private static final int getToColor() {
        if (_DD3 != CheckTable._BB[3]) {
            return 0;
        }
        return backgroundColor;
    }
}
