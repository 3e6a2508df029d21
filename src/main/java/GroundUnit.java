/*
 * Pooled ground units that aim at and shoot air units, sharing three miss-effect animations.
 * create takes a unit from the pool, adds it to objectList and loads its sprite with a palette and
 * frame swaps chosen by stage. update runs a state machine: 0 is normal, 2 plays the firing
 * animation, 1 comes from destroy and moves to 8, 8 removes, counts and recycles the unit, and 9
 * is parked out of the camera window. acquireTarget must be called before each update to keep
 * hasTarget set, since update clears it. While set and firing, aimTimer counts to aimDuration, and
 * then fire rolls against hitChance.
 */
import javax.microedition.lcdui.Graphics;

public class GroundUnit extends GameObject {
    public boolean sweepsWhenIdle;
    public boolean engaged;
    public int hitChance;
    public AirUnit target;
    public boolean firing;
    public short offsetX;
    public short offsetY;
    private boolean showFlash;
    private boolean hasTarget;
    private boolean targetLocked;
    private AirUnit lockedTarget;
    private long fireTimer;
    private long aimTimer;
    public long aimDuration;
    private boolean sweepUp;
    private int sweepTick;
    private short sweepAngle;
    /**
     * effectState rows are [inUse, x, y]. effects must hold a sprite in each slot before
     * spawnEffect uses that slot.
     */
    private static final int MAX_EFFECTS = 3;
    private static int[][] effectState;
    public static AnimatedSprite[] effects;
    private static int activeEffects;
    private static short[][] upgradeMap;
    private static int initialCount;
    private static int poolKind;
    private static ObjectPool pool;

    static {
        effectState = new int[MAX_EFFECTS][3];
        effects = new AnimatedSprite[MAX_EFFECTS];
        upgradeMap = new short[][] { { 512, 768 }, { 513, 769 } };
        initialCount = 40;
        poolKind = 1;
        // The template unit becomes the pool head and is handed out too, so the pool holds 41
        // units.
        pool = new ObjectPool(new GroundUnit(), initialCount, poolKind);
    }

    public PoolNode createInstance() {
        return new GroundUnit();
    }

    /**
     * Moves to state 8, returns the unit to the pool and drops its sprite, then clears every
     * targeting, aiming and sweep field so a reused unit starts fresh. Each try block prints its
     * failure and carries on.
     */
    public void release(boolean removeFromList) {
        super.release(false);
        state = 8;

        try {
            if (removeFromList) {
                objectList.remove(this);
            }
        } catch (Exception e) {
            System.out.println("GroundUnit release(boolean)0: " + e);
        }

        try {
            pool.release(this);

            releaseSprite();

        } catch (Exception e) {
            System.out.println("GroundUnit release(boolean)1: " + e);
        }

        target = null;
        lockedTarget = null;
        firing = false;
        showFlash = false;
        hasTarget = false;
        targetLocked = false;
        fireTimer = 0L;
        aimTimer = 0L;
        aimDuration = 0L;
        sweepUp = false;
        sweepTick = 0;
        sweepAngle = 0;
        enabled = false;
        collisionClass = 0;
        detectionSectors[0][0] = 0;
        movesOffScreen = false;
    }

    public void recycle() {
        release(true);
    }

    private GroundUnit() {
    }

    /**
     * Releases the effect sprites and frees all slots; effects must be filled again before
     * spawnEffect runs.
     */
    public static final void clearEffects() {
        for (int i = 0; i < MAX_EFFECTS; i++) {
            effectState[i][0] = 0;
            if (effects[i] != null) {
                effects[i].release();
                effects[i] = null;
            }
        }
        activeEffects = 0;
    }

    /**
     * The pool must have a free unit. typeIndex -1 skips variant, category and sprite setup.
     */
    public static final GroundUnit create(int typeIndex) {
        GroundUnit unit = (GroundUnit) pool.acquire();

        unit.objectListId = objectList.add(unit);

        if (typeIndex != -1) {
            unit.variant = (byte) typeIndex;
            unit.category = 1;
            short[] def = GameCanvas.levelData[unit.category][unit.variant];
            // Special when the seventh short after the record's byte section equals 1.
            boolean isSpecial = (def[def[0] + 2 + 6] == 1);
            int paletteIndex = -1;
            short[][] replaceMap = null;
            // unswappedPalette is 3 only while loadSprite runs for an upgraded unit. It is -1 before and
            // after.
            GameCanvas.unswappedPalette = -1;

            // Stage 2 swaps in the upgraded frame set for ordinary units
            if (GameCanvas.currentStage == 2) {
                // Special units and type 9 only get palette 4. Others get palette 9 and
                // upgradeMap, which swaps 512 to 768 and 513 to 769.
                if (isSpecial || typeIndex == 9) {
                    paletteIndex = 4;
                } else {
                    paletteIndex = 9;
                    replaceMap = upgradeMap;
                    GameCanvas.unswappedPalette = 3;
                }
            }

            // groupIndex 0 loads the first frame group.
            unit.loadSprite(levelData, 0, (byte) paletteIndex, replaceMap);
            GameCanvas.unswappedPalette = -1;
        }

        unit.state = 0;
        unit.ready = true;
        unit.enabled = true;
        return unit;
    }

    public void setAllegiance(int newAllegiance) {
        super.setAllegiance(newAllegiance);
    }

    public void deactivate() {
        ready = false;
        isAirUnit = false;
        allegiance = -1;
        enabled = false;
    }

    public boolean update(long deltaTime) {
        switch (state) {
            case 1:
                state = 8;
                return true;
            case 8:
                // Under AirUnit.behavior 2, a unit without a target leaves AirUnit.targetList; one
                // with a target makes that target call findTarget and drops it.
                if (AirUnit.behavior == 2) {
                    if (target == null) {
                        AirUnit.targetList.remove(this);
                    } else {
                        target.findTarget();
                        target = null;
                    }
                }

                GameCanvas.visibleGroundUnits.remove(this);
                GameCanvas.drawList.remove(this);
                // Counters grow only for ready units whose allegiance differs from the player
                // plane's: shotDamage 0 adds to unarmedKills, any other to armedGroundKills.
                if (GameCanvas.playerPlane.allegiance != allegiance) {
                    if (ready) {
                        if (shotDamage == 0) {
                            GameCanvas.unarmedKills++;
                        } else {
                            GameCanvas.armedGroundKills++;
                        }
                    }
                }
                // killCounts grows for any counted unit, whatever its allegiance.
                if (slotIndex != -1) {
                    killCounts[slotIndex]++;
                }
                // recycle removes the unit from objectList and returns it to the pool.
                recycle();
                return true;
            case 9:
                if (movesOffScreen) {
                    super.update(deltaTime);

                    if (speed > 0 && checkMapExit()) {
                        speed = 0;
                    }

                    displayX = posX;
                    displayY = posY;
                }
                // Reset first so previousState stores 0 rather than 9; a unit still outside the
                // window goes back to 9.
                state = 0;
                updateVisibility();
                // Off screen: still fire at the current target every five seconds
                if (state == 9 && target != null) {
                    // fireTimer counts only while parked, since the default branch zeroes it. fire
                    // aims at target rather than the locked target and sets state 2, so the next
                    // update runs the default branch.
                    fireTimer += deltaTime;
                    if (fireTimer >= 5000L) {
                        fireTimer = 0L;
                        lockedTarget = target;
                        fire();
                    }
                }
                return true;
            default:
                super.update(deltaTime);

                if (speed > 0) {
                    if (checkMapExit()) {
                        speed = 0;
                        // Only the unit in the enemy target slot makes its target look for a new
                        // one when it leaves the map.
                        if (slotIndex == GameCanvas.enemyTargetSlot) {
                            if (target != null) {
                                target.findTarget();
                                target = null;
                            }
                        }
                    }
                    displayX = posX;
                    displayY = posY;
                }
                // State 2 lasts until the firing animation stops, then sequence 0 returns.
                if (state == 2) {
                    if (!sprite.isPlaying()) {
                        state = 0;
                        sprite.setSequence(0);
                    }
                }
                boolean onScreen = isOnScreen();

                if (fireTimer != 0L) {
                    fireTimer = 0L;
                }
                if (onScreen) {
                    aimAngle = heading;
                    // A target restarts the sweep at 0 moving up, and the aim points at the locked
                    // target with the y difference flipped for screen coordinates.
                    if (hasTarget) {
                        sweepUp = true;
                        sweepAngle = 0;
                        sweepTick = 0;
                        aimAngle = (short) GameCanvas.angleOf(lockedTarget.posX - posX, posY - lockedTarget.posY);
                        if (firing) {
                            // aimTimer grows only while firing: with aimDuration 500 and 25 ms
                            // frames, fire runs every 20th update.
                            aimTimer += deltaTime;
                            if (aimTimer >= aimDuration) {
                                fire();
                                aimTimer = 0L;
                            }
                        }
                    } else {
                        targetLocked = false;
                    }
                    // Without a target, sweep the turret back and forth between 0 and 180 degrees
                    if (sweepsWhenIdle && !targetLocked) {
                        if (aimTimer != 0L) {
                            aimTimer = 0L;
                        }
                        // The sweep turns 60 degrees per second and keeps leftover milliseconds:
                        // 25 ms gives step 1 and leaves 9 ms, since one degree uses 16 ms.
                        sweepTick = (int) (sweepTick + deltaTime);
                        int step = 60 * sweepTick / 1000;
                        sweepTick -= (short) (step * 1000 / 60);
                        if (sweepUp) {
                            sweepAngle += step;
                            if (sweepAngle >= 180) {
                                sweepUp = false;
                                sweepAngle = 180;
                            }
                        } else {
                            sweepAngle -= step;
                            if (sweepAngle <= 0) {
                                sweepUp = true;
                                sweepAngle = 0;
                            }
                        }
                        aimAngle = sweepAngle;
                    }
                    // With 16 angles the sector is 22 wide, so aimAngle 30 (not above 22 + 11)
                    // picks index 1. Angles above 341 leave the facingIndex unchanged.
                    int sectionSize = 360 / angleCount;
                    for (int j = 0; j < angleCount; j++) {
                        if (aimAngle <= j * sectionSize + sectionSize / 2) {
                            setFacing((byte) (j * (facingCount / angleCount)));
                            break;
                        }
                    }
                } else {
                    // Not drawable: the animation and aim timer reset. Unless the unit is now
                    // parked, it returns to state 0, which also ends a firing animation.
                    sprite.setSequence(0);
                    if (aimTimer != 0L) {
                        aimTimer = 0L;
                    }
                    if (state != 2) {
                        updateVisibility();
                    }
                    if (state == 9) {
                        return true;
                    }
                    state = 0;
                }
                // Cleared each update; acquireTarget sets it again.
                if (hasTarget) {
                    hasTarget = false;
                }
                return true;
        }
    }

    public void render(Graphics g) {
        // showFlash lasts one frame after fire, drawing the sprite and aim tracers. Units in state
        // 8 are not drawn.
        if (showFlash) {
            super.render(g);
            renderAim(g);
            showFlash = false;
        } else if (state != 8) {
            super.render(g);
        }
    }

    /**
     * detectionSectors[0] is [flag, code, leftSpan, rightSpan, minDistance, maxDistance]. The code
     * is 3 for allegiance 0 and 2 for 1, and stays unchanged otherwise.
     */
    public void setAim(long duration, short leftSpan, short rightSpan, short minDistance, short maxDistance) {
        firing = true;
        aimDuration = duration;
        detectionSectors[0][0] = 1;
        detectionSectors[0][2] = leftSpan;
        detectionSectors[0][3] = rightSpan;
        detectionSectors[0][4] = minDistance;
        detectionSectors[0][5] = maxDistance;
        switch (allegiance) {
            case 0:
                detectionSectors[0][1] = 3;
                break;
            case 1:
                detectionSectors[0][1] = 2;
                break;
        }
    }

    /**
     * target must be an AirUnit. The first target locks; a different later target replaces it only
     * when its squared distance is smaller, so an offset of 30,40 (2500) beats 60,0 (3600).
     */
    public void acquireTarget(GameObject target) {
        hasTarget = true;
        if (!targetLocked) {
            targetLocked = true;
            lockedTarget = (AirUnit) target;
        } else if (lockedTarget != target) {
            // Switch to the new target only if it is closer
            int distNewX = target.posX - posX;
            int distY = target.posY - posY;
            int distNewSq = distNewX * distNewX + distY * distY;
            int distOldX = lockedTarget.posX - posX;
            int distOldY = lockedTarget.posY - posY;
            int distOldSq = distOldX * distOldX + distOldY * distOldY;
            if (distNewSq < distOldSq) {
                lockedTarget = (AirUnit) target;
            }
        }
    }

    private void fire() {
        currentTarget = lockedTarget;
        sprite.setSequence(1);
        sprite.restart();
        showFlash = true;
        state = 2;
        // Masking the sign bit keeps the remainder non-negative, so roll is 0 to 100. hitChance
        // 100 always hits, and hitChance 0 still hits once in 101. A miss shows an effect instead
        // of damage.
        int roll = 0 + (random.nextInt() & 0x7FFFFFFF) % 101;

        if (roll <= hitChance) {
            lockedTarget.takeHit(true, shotDamage);
        } else {
            spawnEffect(lockedTarget);
        }
    }

    /**
     * Only marks the unit: the next update moves state 1 to 8, and the one after removes it.
     */
    public void destroy() {
        enabled = false;
        state = 1;
        speed = 0;
        engaged = true;
    }

    /**
     * Does nothing in state 8 or when all three slots are busy.
     */
    public void spawnEffect(AirUnit target) {
        if (state == 8) {
            return;
        }

        int freeSlot = -1;

        for (int i = 0; i < MAX_EFFECTS; i++) {
            if (effectState[i][0] == 0) {
                freeSlot = i;
                break;
            }
        }

        if (freeSlot != -1) {
            activeEffects++;
            effects[freeSlot].restart();
            // Place the miss effect three quarters of the way towards the target
            int effectX = (target.posX * 3 + posX) / 4;
            int effectY = (target.posY * 3 + posY) / 4;
            // A unit at x 0 and a target at 100 give 75. These are world positions; renderEffects
            // adds view and camera offsets.
            effectState[freeSlot][1] = effectX;
            effectState[freeSlot][2] = effectY;
            effectState[freeSlot][0] = 1;
        }
    }

    /**
     * Stops once it has seen as many live slots as remain active. With two active and the first
     * finishing, the count drops to 1 and the scan ends at the next live slot.
     */
    public static final void updateEffects(long deltaTime) {
        if (activeEffects > 0) {
            int active = 0;

            for (int i = 0; i < MAX_EFFECTS; i++) {
                if (effectState[i][0] != 0) {
                    effects[i].advance(deltaTime);

                    if (!effects[i].isPlaying()) {
                        effectState[i][0] = 0;
                        activeEffects--;
                        active--;
                    }

                    active++;

                    if (active >= activeEffects) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draws live effects at their world position shifted by view and camera, stopping after
     * activeEffects of them.
     */
    public static final void renderEffects(Graphics g) {
        if (activeEffects > 0) {
            int rendered = 0;

            for (int i = 0; i < MAX_EFFECTS; i++) {
                if (effectState[i][0] != 0) {
                    int drawX = GameCanvas.viewX + effectState[i][1] + GameCanvas.cameraX;
                    int drawY = GameCanvas.viewY + effectState[i][2] + GameCanvas.cameraY;
                    effects[i].paint(g, drawX, drawY);
                    rendered++;
                    if (rendered >= activeEffects) {
                        return;
                    }
                }
            }
        }
    }
}
