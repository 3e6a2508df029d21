/*
 * Simulates a pooled flying combat unit whose per-frame update runs a state machine for dying,
 * removal, landing and holds. Other states fall through to shared flight work: edge avoidance,
 * exit and re-entry through a box, steering toward an aim point, gun bursts, and launches into
 * three shared launch slots. acquire takes a unit from the pool and registers it in objectList;
 * recycle calls release, which clears per-unit fields before the object goes back to the pool.
 * Static fields are shared by all units and are cleared by resetPool: the exit box, the engaged
 * list, the launch slot table, the death sprites and the squad counters. Turning goes through
 * steerTo and performAction, which move heading by turnRate and record a turn direction that
 * updateTurnTimer debounces. Gunfire in performAction scans visibleAirUnits with inSights and hits
 * the nearest unit found in a 40-degree cone.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Pooled flying unit driven by the integer state field. Values set in this class: 0 normal, 1
 * dying, 2 firing, 3 dodge, 4 stopped manoeuvre, 5 leaving through exitSide, 6 just re-entered, 7
 * waiting outside, 8 removal, 10 timed landing, 11 hold. State 9 is entered outside this class.
 * Any GameObject with isAirUnit set is cast to AirUnit.
 */
public class AirUnit extends GameObject {

    /**
     * poolSize and poolStep are handed to ObjectPool in the static block. That pool supplies the
     * objects acquire returns and takes them back in release.
     */
    private static int poolSize;
    private static int poolStep;
    private static ObjectPool pool;

    /**
     * Direction in degrees from this unit to its aim point, recomputed on each updateMovement
     * call. updateFormation compares it with heading to decide whether a unit inside its ring
     * speeds up or slows down.
     */
    public int headingToAim;

    /**
     * Target an engaged unit held before it broke off for an attack run on a ground unit. When the
     * run ends, the unit engages it again and this field is cleared.
     */
    private GameObject savedTarget;
    /**
     * Squared distance of the closest unit accepted so far by inSights during one shot. Setting it
     * to -1 at the start of a shot lets the first match in, and each later match must be closer.
     */
    public int lockDistance = 500;
    /**
     * While set, setStrategy makes every unit it configures attack the player, whatever the
     * strategy number.
     */
    public static boolean attackMode;
    /**
     * Exit box in world coordinates, used only by units with exitEnabled. tryExit reads exitSide
     * as the edge to cross: 0 past minX, 1 past minY, 2 past maxX, 3 past maxY. Crossing any other
     * edge cancels the exit.
     */
    public static short minX;
    public static short maxX;
    public static short minY;
    public static short maxY;
    public static int exitSide;
    /**
     * Leash for engaged units that do not attack the player. -1 turns it off. Otherwise
     * updateMovement disengages the unit when its guide, or its home point if it has no guide, is
     * farther than this many pixels; the comparison uses squares.
     */
    public static int rangeLimit;
    /**
     * Shared mode for units that do not attack the player. After disengaging, 0 returns home, 1
     * keeps an offset from the guide, and 2 hunts ground targets from targetList and hands them
     * on. resetPool and releaseFollowers set it back to 0.
     */
    public static int behavior;
    /**
     * Ground targets that no unit has claimed yet. findTarget takes out the one it picks.
     * reassignTarget puts a target back when no armed, free unit is left to take it.
     */
    public static SlotList targetList;
    /**
     * Only units with this set call tryExit each frame, so the exit box has no effect on the
     * others.
     */
    public boolean exitEnabled;
    /**
     * Set by setCountdown for any value other than -1. update then runs updateCountdown every
     * frame, and the unit dies once countdown reaches zero.
     */
    private boolean timed;
    /**
     * Per-unit feature switches read in update. animatesTurns picks the left, right or straight
     * sequence; facesHeading picks facing frames; avoidsEdges runs wall avoidance outside the
     * dodge state; adjustsSpeed runs updateSpeed while speed is above zero.
     */
    public boolean animatesTurns;
    public boolean facesHeading;
    public boolean avoidsEdges;
    public boolean adjustsSpeed;
    /**
     * A dodge requested while the unit was away. It is performed when the unit comes back through
     * state 6, with the dodge cooldown already filled.
     */
    public boolean pendingDodge;
    /**
     * countdown falls by 2 per second of elapsed time. countdownMax keeps the starting value so
     * that re-entry from state 7 can restore it.
     */
    public int countdown;
    public int countdownMax;
    /**
     * Value of avoidsEdges before an exit began. Exits turn avoidance off, and this value is put
     * back when the exit is cancelled or the unit re-enters.
     */
    public boolean wasAvoidingEdges;
    /**
     * Milliseconds not yet turned into whole countdown steps. It carries the remainder from frame
     * to frame so that short frames still add up.
     */
    private long countdownElapsed;
    /**
     * Speed held aside while the stopped manoeuvre (state 4) keeps the unit at 0. It is restored
     * when the manoeuvre sprite finishes.
     */
    private short savedSpeed;
    /**
     * Time since the last stopped manoeuvre. updateTimers caps the counting at 2000 ms, and action
     * 18 only starts a new manoeuvre once it has reached 2000.
     */
    private long cooldownElapsed;
    private boolean hasDetectionSector;
    /**
     * fleesWhenHit turns on the two-hit flee rule in takeHit. fleeing is true while the unit runs
     * along its waypoints or toward a far corner, and during that time it is left out of formation
     * speed control.
     */
    public boolean fleesWhenHit;
    public boolean fleeing;
    /**
     * Flee route built in takeHit from armedEnemyTurrets and sorted nearest first. waypointIndex
     * points at the current stop, and -1 means the unit is not following a route.
     */
    private GroundUnit[] waypoints;
    private int waypointIndex;
    /**
     * Hits counted toward fleeing. updateMovement lets hitTimer run while not fleeing and clears
     * both fields every 3800 ms, so two hits must land inside one window.
     */
    private short hitCount;
    private int hitTimer;
    /**
     * Drawn under the body at an offset of (10, 20) and kept on the same facing and sequence as
     * the body sprite.
     */
    private AnimatedSprite shadowSprite;
    /**
     * 0 means no damage effects, 1 means smoke puffs, and 2 means puffs plus three trail sprites.
     * updateDanger raises it as hitPoints fall.
     */
    private int dangerLevel;
    /**
     * Six smoke puffs and three trail sprites with their world positions. A puff whose x is -1 is
     * free and is neither advanced nor drawn.
     */
    private AnimatedSprite[] explosionSprites;
    private AnimatedSprite[] dangerSprites;
    private int[][] explosionPos;
    private int[][] dangerPos;
    /**
     * Time since the last puff was started. A new one is placed every 250 ms when a free slot
     * exists.
     */
    private long explosionTimer;
    public boolean showDanger;
    /**
     * Wait time for state 10. followTarget sets 2000 ms and a released hold sets 0. update returns
     * early until landTimer reaches landDuration.
     */
    private long landTimer;
    private long landDuration;
    /**
     * A positive value releases a hold after that many milliseconds. watchedSquad names a squad
     * slot whose live count must reach zero, and -1 means no squad is watched.
     */
    public long timeLimit = -1L;
    public int watchedSquad = -1;
    /**
     * Set whenever AI and input control are suspended (exit, edge turn, stun, hit, hold, death,
     * stopped manoeuvre) and cleared when resumeControl restores control. Gunfire skips units that
     * have it set, and loadAnimations skips hit animations for them.
     */
    public boolean moving;
    public int[] homePos = new int[2];
    /**
     * Object this unit escorts or hunts. Fleeing measures its range from the guide, rangeLimit
     * measures from it when present, and resetTarget aims at it for behaviors 1 and 2.
     */
    public GameObject guide;
    /**
     * Chooses the death sequence. 0 draws deathAnim over the body, 1 plays the body sprite from
     * frame 1, and 2 also starts the five shared deathSprites at set frames.
     */
    public int deathStyle;
    public int hitPoints = 100;
    public int maxHitPoints = 100;
    /**
     * boostSpeed is the speed reached while accelerating. cruiseSpeed is the current speed goal,
     * and several paths move it away from topSpeed and back again.
     */
    public int boostSpeed = 100;
    public int cruiseSpeed = 70;
    /**
     * Degrees per second used by the turn actions. steer raises it to 150 for wall turns and keeps
     * the old value in savedTurnRate.
     */
    public int turnRate = 60;
    public int savedTurnRate;
    /**
     * Percent used for the launch roll made every 10 seconds in updateMovement. A roll of 0..100
     * at or below it launches, so 20 succeeds on 21 of 101 outcomes. It is zeroed when ammo runs
     * out.
     */
    public int fireRate;
    public GameObject target;
    public boolean evading;
    /**
     * 0 means not turning, 1 means heading increasing, and 2 means heading decreasing. prevTurnDir
     * keeps the value from before clearTurn so that updateTurnTimer can debounce changes.
     */
    public byte turnDir;
    public byte prevTurnDir;
    public int turnTimer;
    /**
     * Gun heat from 0 to 240. Each shot adds 11, and updateHeat removes 14 per second once any
     * overheat lock has ended.
     */
    public int gunHeat;
    public int ammo;
    private int initialAmmo;
    /**
     * 0 leaves the unit without AI movement. 1 to 5 are set through setStrategy and control fire
     * rate, burst pattern, dodge chance and hit accuracy.
     */
    public int strategy;
    /**
     * Set on an AirUnit while another unit is engaged with it. If an exiting unit has it set,
     * tryExit makes all its attackers disengage.
     */
    public boolean underAttack;
    /**
     * Units with this set chase the player, skip attack runs and the rangeLimit leash, and take
     * over targets when an engaged unit dies.
     */
    public boolean attacksPlayer;
    private long firePauseTimer;
    /**
     * Burst cycle state used by updateBurst, with burstWait as the gap between shots. burstTimer
     * counts up to burstWait, and a shot is fired only when burstTimer is 0.
     */
    private int burstPhase;
    private int burstWait = 250;
    private long burstTimer;
    private long burstElapsed = 0L;
    /**
     * Radius of the band around the aim point. Outside radius+5 the unit turns toward the point,
     * inside radius-5 it turns away, and in between it circles.
     */
    private int aimTolerance = 50;
    /**
     * lockTimer gates ground prey searches for engaged units, which search once it reaches 5000
     * ms. searchTimer delays prey pickup for units that are not engaged by 2000 ms.
     */
    private int lockTimer;
    private int searchTimer;
    /**
     * -1 means normal steering. During an attack run it holds the turn radius, and steering is
     * held off until the unit is within 22 degrees of the aim or at least twice that radius away.
     */
    private int turnLimit = -1;
    /**
     * Position relative to the guide kept in behavior 1. offsetMode 0 glues the unit at that
     * offset, 1 steers it back into place, and followSpeed is the speed restored when the leader
     * goes.
     */
    private int offsetX;
    private int offsetY;
    private short followSpeed;
    private byte offsetMode;
    /**
     * findFormationLeader returns the first unit of a team with this set. When such a unit dies,
     * releaseFollowers frees every unit that targets it.
     */
    public boolean leadsFormation;
    /**
     * Overlay played while firing. Without it, the body sprite plays sequence 3, and state 2 ends
     * after a one-frame pause instead of at the end of the overlay.
     */
    private AnimatedSprite secondarySprite;
    /**
     * While stunned, blinkOn flips every 100 ms of blinkTimer, and drawBody hides the unit on the
     * frames where it is set.
     */
    private int blinkTimer;
    private boolean blinkOn;
    /**
     * Base cruise speed. Exits, disengaging and deceleration restore it, and formation control
     * sets cruiseSpeed 20 above or below it.
     */
    public short topSpeed;
    /**
     * Time since the last dodge, counted up to 2000 ms by updateTimers. Action 17 needs the full
     * 2000.
     */
    private long dodgeTimer;
    public boolean overheated;
    public boolean triggerPulled;
    private long heatTimer;
    /**
     * Turn action (1 or 2) chosen on the first frame of a wall turn and kept for the rest of that
     * turn.
     */
    private int wallTurnAction = -1;
    /**
     * Milliseconds not yet turned into whole degrees of turning. It is shared by both turn
     * directions.
     */
    private short moveAccum;
    private AnimatedSprite currentAnim;
    private AnimatedSprite lightHitAnim;
    private AnimatedSprite heavyHitAnim;
    private AnimatedSprite deathAnim;
    /**
     * Shared by all units. deathStage is -1 while none of the staged weapon sprites has been
     * started in the current death animation.
     */
    private static AnimatedSprite[] deathSprites;
    private static int deathStage;
    /**
     * Milliseconds spent in the current death or hit animation. For death style 0, render draws
     * the body only while this is under 250.
     */
    private int animTimer;
    private int loadTimer;
    /**
     * Length of the current stun. update ends the stun once this reaches 2000 ms.
     */
    private long flashTimer;
    /**
     * updateEdges sets turnedBack on every frame near a wall. bounceAngle is the heading that
     * points back into the field: 0 from the left wall, 180 from the right, 270 from the top, 90
     * from the bottom.
     */
    private boolean turnedBack;
    private int bounceAngle;
    /**
     * Number of launch slots in phase 1 or 2. updateSlots and drawSlots use it to stop scanning
     * early.
     */
    public static int activeCount;
    /**
     * One row per launch slot: [phase, cell x, cell y, draw x, draw y]. Phase 0 is free, 1 is the
     * launch sprite playing, 2 is the impact effect playing.
     */
    private static int[][] slotState;
    public static AnimatedSprite[] slotSprites;
    public static AnimatedSprite[] slotEffects;
    /**
     * Time since this unit's last launch, counted up to 1000 ms. Only the player's unit is held to
     * it.
     */
    private int launchTimer;
    /**
     * engaged means this unit is in engagedUnits. onAttackRun means target is a ground prey being
     * overflown.
     */
    private boolean engaged;
    private boolean onAttackRun;
    /**
     * Set when a unit is given a guide to hunt. Once searchTimer has run out, it is cleared when
     * the unit comes within twice its turn radius of the aim point, and while it stays set the
     * behavior-2 prey pickup is skipped.
     */
    public boolean isFollowing;
    private static int engagedCount;
    /**
     * Holds up to three engaged units, packed from index 0 with engagedCount in use. A unit's index
     * sets its ring size in updateFormation.
     */
    private static AirUnit[] engagedUnits;
    /**
     * Point the AI steers toward. It is overwritten each updateMovement call from target when one
     * exists, and otherwise keeps the home, corner or waypoint value set last.
     */
    private int[] aimPos = new int[2];
    /**
     * Speed units gained or lost per second in updateSpeed.
     */
    private int accel = 25;
    private int decel = 25;
    private boolean accelerating;
    private boolean decelerating;
    private int speedTimer;
    /**
     * While set, collisionClass is forced to 3 and gunfire probes three points across the unit.
     * release also uses it to decide whether to free the shared deathSprites.
     */
    private boolean diving;
    /**
     * Time spent in a hold that has a positive timeLimit.
     */
    private long holdTimer;
    /**
     * Zero-based squad slot counted in slotUsage, or -1. update lowers the count when the unit
     * reaches state 8.
     */
    private int squadSlot = -1;
    /**
     * flinching means a hit animation is playing, stunned means the 2000 ms blink after a
     * collision, and pausing marks the one-frame wait that ends firing without an overlay.
     */
    private boolean flinching;
    private boolean stunned;
    private boolean pausing;
    /**
     * Counts live units per squad slot (0..9). Hold state 11 waits for its watchedSquad count to
     * reach zero.
     */
    private static int[] slotUsage;
    private static int maxEngaged;

    // Integrity tags compared against CheckTable.values on entry to each method.
    public static int guardTag8 = 28295;
    public static int guardTag9 = 13501;
    public static int guardTag10 = 2608;
    public static int guardTag11 = 11851;
    public static int guardTag12 = 34880;
    public static int guardTag13 = 11851;

    // ── PoolNode interface ──

    public PoolNode createInstance() {
        if (guardTag10 != CheckTable.values[10]) return null;
        return new AirUnit();
    }

    /**
     * Order matters. The base class releases first. The unit is then dropped from the engaged
     * slots, from objectList only when fromRoot is set, and returned to its pool. Each step has
     * its own try so one failing step does not skip the rest.
     */
    public void release(boolean fromRoot) {
        if (guardTag8 != CheckTable.values[8]) return;
        super.release(false);
        // State 8 is set before the cleanup steps. takeHit ignores units in that state, so a hit
        // arriving during release does nothing.
        this.state = 8;
        int i = 0;
        try {
            for (; i < engagedCount; i++) {
                // Entries are nulled in place without shifting and engagedCount is left unchanged.
                // Code that reads engagedUnits checks for null.
                if (engagedUnits[i] != null && engagedUnits[i] == this)
                    engagedUnits[i] = null;
            }
        } catch (Exception e) {
            System.out.println("AirUnit release(boolean)0: " + e);
        }
        try {
            if (fromRoot)
                objectList.remove(this);
        } catch (Exception e) {
            System.out.println("AirUnit release(boolean)1: " + e);
        }
        try {
            pool.release(this);
            releaseSprite();
        } catch (Exception e) {
            System.out.println("AirUnit release(boolean)2: " + e);
        }

        // Per-unit fields are reset here because a pooled object is handed out again without a
        // constructor run. Fields not listed here, such as hitPoints and speeds, keep their last
        // values into the next use.
        hasDetectionSector = false;
        this.enabled = false;
        this.collisionClass = 0;
        this.detectionSectors[0][0] = 0;
        this.movesOffScreen = false;
        savedTurnRate = 0;
        fleeing = false;
        showDanger = false;
        fleesWhenHit = false;
        guide = null;
        fireRate = 0;
        target = null;
        evading = false;
        turnDir = 0;
        prevTurnDir = 0;
        turnTimer = 0;
        gunHeat = 0;
        adjustsSpeed = false;
        waypoints = null;
        waypointIndex = -1;
        hitCount = 0;
        hitTimer = 0;
        landTimer = 0L;
        landDuration = 0L;
        firePauseTimer = 0L;
        strategy = 0;
        underAttack = false;
        attacksPlayer = false;
        lockTimer = 0;
        searchTimer = 0;
        turnLimit = -1;
        offsetX = 0;
        offsetY = 0;
        followSpeed = 0;
        offsetMode = 0;
        leadsFormation = false;
        wasAvoidingEdges = false;
        countdownElapsed = 0L;
        dodgeTimer = 0L;
        cooldownElapsed = 0L;
        overheated = false;
        triggerPulled = false;
        heatTimer = 0L;
        wallTurnAction = -1;
        moveAccum = 0;
        animTimer = 0;
        loadTimer = 0;
        hasDetectionSector = false;
        flashTimer = 0L;
        turnedBack = false;
        bounceAngle = 0;
        launchTimer = 0;
        engaged = false;
        onAttackRun = false;
        isFollowing = false;
        accelerating = false;
        decelerating = false;
        speedTimer = 0;
        dangerLevel = 0;
        releaseDangerState();
        explosionTimer = 0L;
        holdTimer = 0L;
        squadSlot = -1;
        flinching = false;
        stunned = false;
        pausing = false;

        if (shadowSprite != null) {
            try { shadowSprite.release(); } catch (Exception e) { System.out.println("AirUnit release(boolean)3: " + e); }
            shadowSprite = null;
        }
        if (secondarySprite != null) {
            try { secondarySprite.release(); } catch (Exception e) { System.out.println("AirUnit release(boolean)4: " + e); }
            secondarySprite = null;
        }
        if (deathAnim != null) {
            try { deathAnim.release(); } catch (Exception e) { System.out.println("AirUnit release(boolean)5: " + e); }
            deathAnim = null;
        }
        if (lightHitAnim != null) {
            try { lightHitAnim.release(); } catch (Exception e) { System.out.println("AirUnit release(boolean)6: " + e); }
            lightHitAnim = null;
        }
        if (heavyHitAnim != null) {
            try { heavyHitAnim.release(); } catch (Exception e) { System.out.println("AirUnit release(boolean)7: " + e); }
            heavyHitAnim = null;
        }
        // currentAnim only ever points at deathAnim, lightHitAnim or heavyHitAnim, which were
        // released above, so it is just cleared.
        if (currentAnim != null) {
            currentAnim = null;
        }

        // deathSprites is static and shared. It is released only when this unit has diving set,
        // and diving is cleared only after the loop that needs it.
        if (diving) {
            for (int k = 0; k < deathSprites.length; k++) {
                try { deathSprites[k].release(); } catch (Exception e) { System.out.println("AirUnit release(boolean)8: " + e); }
                deathSprites[k] = null;
            }
        }
        diving = false;
    }

    /**
     * Full release including removal from objectList. update uses it for units in state 8 except
     * outside players in gameMode 1.
     */
    public void recycle() {
        if (guardTag10 != CheckTable.values[10]) return;
        release(true);
    }

    // ── Private constructor ──

    private AirUnit() {
    }

    // ── Static methods ──

    public static final void resetPool() {
        // Clears the shared launch slots, the engaged list and the squad counters. Static state
        // outlives individual units, so it must be reset separately from release.
        if (guardTag9 != CheckTable.values[9]) return;
        behavior = 0;
        attackMode = false;
        // Launch and impact sprites are released and nulled here, so whatever fills slotSprites
        // and slotEffects has to run again before any unit launches.
        for (int i = 0; i < 3; i++) {
            slotState[i][0] = 0;
            if (slotSprites[i] != null) {
                slotSprites[i].release();
                slotSprites[i] = null;
            }
            if (slotEffects[i] != null) {
                slotEffects[i].release();
                slotEffects[i] = null;
            }
        }
        activeCount = 0;
        engagedCount = 0;
        for (int i = 0; i < 3; i++) {
            engagedUnits[i] = null;
        }
        for (int i = 0; i < 10; i++) {
            slotUsage[i] = 0;
        }
    }

    public static final AirUnit acquire(int variant) {
        if (guardTag11 != CheckTable.values[11]) return null;
        // Every acquired unit is also registered in objectList. recycle removes it from there.
        AirUnit unit = (AirUnit) pool.acquire();
        unit.objectListId = objectList.add(unit);
        // variant -1 keeps the variant and sprite the pooled object already holds. Any other value
        // sets the variant and loads a sprite from levelData only if the object has none.
        if (variant != -1) {
            unit.variant = (byte) variant;
            unit.category = 0;
            if (unit.sprite == null) {
                unit.loadSprite(levelData, 0);
            }
        }
        unit.state = 0;
        // isAirUnit marks the object as an AirUnit, and other code relies on that cast.
        unit.isAirUnit = true;
        unit.enabled = true;
        return unit;
    }

    // ── Public methods ──

    public void setAllegiance(int newState) {
        // After the base class runs, collisionClass is overridden. Diving forces 3. A nonzero variant
        // maps state 0 to 1 and state 1 to 2; other states keep what the base class set.
        if (guardTag10 != CheckTable.values[10]) return;
        super.setAllegiance(newState);
        if (diving) {
            this.collisionClass = 3;
        } else if (this.variant != 0) {
            switch (newState) {
                case 0:
                    this.collisionClass = 1;
                    break;
                case 1:
                    this.collisionClass = 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Diving forces collisionClass 3. Clearing diving leaves collisionClass unchanged until
     * setAllegiance runs again.
     */
    public void setDiving(boolean isDiving) {
        if (guardTag10 != CheckTable.values[10]) return;
        if (isDiving) {
            this.collisionClass = 3;
            diving = true;
        } else {
            diving = false;
        }
    }

    public void refresh() {
        if (guardTag11 != CheckTable.values[11]) return;
    }

    /**
     * Control comes back only when no stun, hit flinch or edge turn is active and the unit is in
     * normal (0) or firing (2) state. Otherwise it stays disabled and moving until the last of
     * these ends and calls here again.
     */
    private void resumeControl() {
        if (guardTag11 != CheckTable.values[11]) return;
        if (!stunned && !flinching && !evading && (state == 0 || state == 2)) {
            this.enabled = true;
            this.moving = false;
        }
    }

    private void tryExit() {
        if (guardTag11 != CheckTable.values[11]) return;
        // Inside the box, a unit in any state other than 3, 5, 6 or 7 starts leaving, but only in
        // gameMode 3. States 5 and 6 are handled only once the unit is outside the box.
        if (this.posX >= minX && this.posX <= maxX && this.posY >= minY && this.posY <= maxY) {
            if (this.state != 5 && this.state != 6 && this.state != 7 && this.state != 3
                    && GameCanvas.gameMode == 3) {
                if (this.evading) {
                    this.turnRate = this.savedTurnRate;
                }
                this.state = 5;
                GameCanvas.clearSoundFlags();
                // Leaving units slow to a third of topSpeed. For example, topSpeed 90 gives
                // cruiseSpeed 2970 / 100 = 29.
                this.cruiseSpeed = this.topSpeed * 33 / 100;
                this.accelerating = false;
                this.decelerating = false;
                this.enabled = false;
                this.moving = true;
                this.wasAvoidingEdges = this.avoidsEdges;
                this.evading = true;
                this.avoidsEdges = false;
                // Every unit targeting this one disengages, so no attacker follows it out.
                if (this.underAttack) {
                    int count = GameCanvas.allSprites.count();
                    GameCanvas.allSprites.resetCursor();
                    for (int i = 1; i <= count; i++) {
                        GameObject other = GameCanvas.allSprites.next();
                        if (other.isAirUnit) {
                            AirUnit unit = (AirUnit) other;
                            if (this == unit.target) {
                                unit.disengage();
                            }
                        }
                    }
                    this.underAttack = false;
                }
            }
        } else if (this.state == 5) {
            // passedEdge stays 1 only once the unit has passed the box edge on the exitSide side. Until
            // then, leaving the box anywhere else cancels the exit and restores normal flight.
            int passedEdge = 1;
            switch (exitSide) {
                case 0:
                    if (this.posX >= minX) {
                        passedEdge = 0;
                    }
                    break;
                case 1:
                    if (this.posY >= minY) {
                        passedEdge = 0;
                    }
                    break;
                case 2:
                    if (this.posX <= maxX) {
                        passedEdge = 0;
                    }
                    break;
                case 3:
                    if (this.posY <= maxY) {
                        passedEdge = 0;
                    }
                    break;
                default:
                    break;
            }
            if (passedEdge != 0) {
                this.state = 7;
            } else {
                this.cruiseSpeed = this.topSpeed;
                this.state = 0;
                this.enabled = true;
                this.moving = false;
                this.evading = false;
                this.avoidsEdges = this.wasAvoidingEdges;
            }
        } else if (this.state == 6) {
            this.state = 0;
            this.enabled = true;
            this.moving = false;
            this.evading = false;
            this.avoidsEdges = this.wasAvoidingEdges;
            int count = GameCanvas.allSprites.count();
            GameCanvas.allSprites.resetCursor();
            for (int i = 1; i <= count; i++) {
                GameObject other = GameCanvas.allSprites.next();
                if (other != null && other.isAirUnit) {
                    AirUnit unit = (AirUnit) other;
                    // On re-entry, every attacksPlayer unit other than a held one targets this unit.
                    if (unit.attacksPlayer && unit.state != 11 && unit != this) {
                        unit.engage(this);
                    }
                }
            }
            if (this.pendingDodge) {
                this.pendingDodge = false;
                // dodgeTimer is filled to 2000 so the pending dodge passes its cooldown check
                // right away.
                this.dodgeTimer = 2000L;
                doAction(17);
            }
        }
    }

    /**
     * Moves speed toward cruiseSpeed, or toward boostSpeed while accelerating, by accel units per
     * second. speedTimer keeps the milliseconds not yet used. For example, accel 25 and a 50 ms
     * frame give a step of 1 and leave 50 - 40 = 10 ms.
     */
    private void updateSpeed(long elapsed) {
        if (guardTag10 != CheckTable.values[10]) return;
        this.speedTimer = (int) (this.speedTimer + elapsed);
        int step = (this.accel * this.speedTimer) / 1000;
        this.speedTimer -= (step * 1000) / this.accel;
        int cruise = this.cruiseSpeed;
        if (this.accelerating) {
            cruise = this.boostSpeed;
        }
        if (this.speed <= cruise) {
            this.speed = (short) (this.speed + step);
            if (this.speed > cruise) {
                this.speed = (short) cruise;
            }
        } else if (this.speed >= this.cruiseSpeed) {
            this.speed = (short) (this.speed - step);
            if (this.speed < this.cruiseSpeed) {
                this.speed = (short) this.cruiseSpeed;
            }
        }
        // Action 25 lowers cruiseSpeed to 30 and sets decelerating. Once speed has come down to
        // it, cruiseSpeed goes back to topSpeed.
        if (this.decelerating && this.speed <= this.cruiseSpeed) {
            this.decelerating = false;
            this.cruiseSpeed = this.topSpeed;
        }
        if (this.accelerating && this.speed >= this.boostSpeed) {
            this.accelerating = false;
        }
    }

    /**
     * These cooldown clocks stop counting once they reach their threshold (2000 ms for dodge and
     * stop, 1000 ms for launch). After a long idle period they are therefore ready, but no further
     * past the threshold than one frame.
     */
    private void updateTimers(long elapsed) {
        if (guardTag8 != CheckTable.values[8]) return;
        if (this.dodgeTimer < 2000L) {
            this.dodgeTimer += elapsed;
        }
        if (this.cooldownElapsed < 2000L) {
            this.cooldownElapsed += elapsed;
        }
        if (this.launchTimer < 1000) {
            this.launchTimer = (int) (this.launchTimer + elapsed);
        }
    }

    /**
     * Cools the gun. While overheated, nothing cools until 900 ms have passed; the lock then lifts
     * with gunHeat still at 240. Otherwise gunHeat falls by 14 per second, so a 100 ms frame gives
     * a step of 1 and leaves 100 - 71 = 29 ms.
     */
    private void updateHeat(long elapsed) {
        if (guardTag8 != CheckTable.values[8]) return;
        // The player's unit skips the cooldown and decay step on a frame where it fired (triggerPulled),
        // then clears the flag.
        if (GameCanvas.playerPlane == this && this.triggerPulled) {
            this.triggerPulled = false;
            return;
        }
        if (this.overheated) {
            this.heatTimer += elapsed;
            if (this.heatTimer >= 900) {
                this.heatTimer = 0L;
                this.overheated = false;
            }
            this.triggerPulled = false;
            return;
        }
        if (this.gunHeat > 0) {
            this.heatTimer += elapsed;
            int step = (int) ((this.heatTimer * 14L) / 1000L);
            this.heatTimer -= (short) ((step * 1000) / 14);
            this.gunHeat -= step;
            if (this.gunHeat <= 0) {
                this.gunHeat = 0;
                this.heatTimer = 0L;
            }
        }
        this.triggerPulled = false;
    }

    /**
     * Within fieldMargin of the left or right wall the unit turns back with bounceAngle 0 or 180;
     * otherwise, near the top or bottom, with 270 or 90. The posY conditions stop a side wall from
     * taking over in a corner while a top (270) or bottom (90) turn is still under way.
     */
    private void updateEdges(long elapsed) {
        if (guardTag11 != CheckTable.values[11]) return;
        boolean noX = true;
        boolean noY = true;
        if (this.posX <= 0 + GameCanvas.fieldMargin
                && (this.posY > 0 + GameCanvas.fieldMargin || this.bounceAngle != 270)
                && (this.posY < GameCanvas.fieldHeight - GameCanvas.fieldMargin || this.bounceAngle != 90)) {
            noX = false;
            this.turnedBack = true;
            this.bounceAngle = 0;
            steer(elapsed, true);
        } else if (this.posX >= GameCanvas.fieldWidth - GameCanvas.fieldMargin
                && (this.posY > 0 + GameCanvas.fieldMargin || this.bounceAngle != 270)
                && (this.posY < GameCanvas.fieldHeight - GameCanvas.fieldMargin || this.bounceAngle != 90)) {
            noX = false;
            this.turnedBack = true;
            this.bounceAngle = 180;
            steer(elapsed, true);
        }
        if (noX) {
            if (this.posY <= 0 + GameCanvas.fieldMargin) {
                noY = false;
                this.turnedBack = true;
                this.bounceAngle = 270;
                steer(elapsed, false);
            } else if (this.posY >= GameCanvas.fieldHeight - GameCanvas.fieldMargin) {
                noY = false;
                this.turnedBack = true;
                this.bounceAngle = 90;
                steer(elapsed, false);
            }
        }
        // When no edge is close, the edge turn ends, control is offered back and turnRate returns
        // to its saved value.
        if (noX && noY && this.evading) {
            this.evading = false;
            resumeControl();
            this.turnRate = this.savedTurnRate;
        }
    }

    /**
     * Maps heading to the nearest of angleCount sector centres, then scales to facingCount frames.
     * For example, angleCount 8 and facingCount 16 give sectors of 45: heading 100 exceeds 22 and
     * 67 but not 112, so k is 2 and dir is 2 × 2 = 4.
     */
    private void updateFacing() {
        if (guardTag8 != CheckTable.values[8]) return;
        int sector = 360 / angleCount;
        int k = 0;
        while (k < angleCount) {
            if (this.heading > (k * sector) + (sector / 2)) {
                k++;
            } else {
                byte dir = (byte) (k * (this.facingCount / angleCount));
                setFacing(dir);
                if (this.secondarySprite != null) {
                    this.secondarySprite.setFrameOffset(dir);
                }
                if (this.shadowSprite != null) {
                    this.shadowSprite.setFrameOffset(dir);
                    return;
                }
                return;
            }
        }
    }

    /**
     * turnDir 1 shows sequence 2, turnDir 2 shows sequence 1, and no turn shows sequence 0. The
     * shadow plays the same sequence as the body.
     */
    private void updateTurnAnim() {
        if (guardTag11 != CheckTable.values[11]) return;
        int seq = 0;
        switch (this.turnDir) {
            case 1:
                seq = 2;
                break;
            case 2:
                seq = 1;
                break;
            default:
                break;
        }
        this.sprite.setSequence(seq);
        if (this.shadowSprite != null) {
            this.shadowSprite.setSequence(seq);
        }
    }

    /**
     * Death is checked before the decrement, so the unit dies on the call after countdown reaches
     * zero. For example, a 600 ms frame gives step 600 × 2 / 1000 = 1 and leaves 600 - 500 = 100
     * ms.
     */
    private void updateCountdown(long elapsed) {
        if (guardTag8 != CheckTable.values[8]) return;
        if (this.countdown <= 0) {
            die();
            return;
        }
        this.countdownElapsed += elapsed;
        int step = (int) ((this.countdownElapsed * 2L) / 1000L);
        this.countdownElapsed -= (short) ((step * 1000) / 2);
        this.countdown -= step;
    }

    /**
     * Per-frame step; every path past the guard returns true. States 1 and 8, state 9, state 11
     * while held and state 10 while waiting all return early. Everything else runs the shared
     * pipeline: flinch and stun timers, base movement, exit and edge handling, countdown,
     * cooldowns, AI movement and animation, then per-state work.
     */
    public boolean update(long elapsed) {
        if (guardTag11 != CheckTable.values[11]) return false;
        boolean runMovement;

        switch (this.state) {
            case 1:
                // Dying. Each deathStyle plays its own end animation, and the unit moves to
                // removal (8) once that animation finishes.
                switch (this.deathStyle) {
                    case 0:
                        // animTimer is tracked here only so that render can stop drawing the body
                        // 250 ms into the explosion.
                        this.animTimer = (int) (this.animTimer + elapsed);
                        this.currentAnim.advance(elapsed);
                        if (!this.currentAnim.isPlaying()) {
                            this.currentAnim = null;
                            this.animTimer = 0;
                            this.state = 8;
                            break;
                        }
                        break;
                    case 1:
                        this.sprite.advance(elapsed);
                        if (!this.sprite.isPlaying()) {
                            this.state = 8;
                        }
                        break;
                    case 2:
                        this.animTimer = (int) (this.animTimer + elapsed);
                        this.sprite.advance(elapsed);
                        int frame = this.sprite.getFrameCounter();
                        // deathStage counts the staged weapon sprites started so far. Each frame
                        // threshold starts the next ones once, and only started sprites from 0 up
                        // to deathStage are advanced.
                        if (frame >= 4 && deathStage < 0) {
                            deathSprites[0].restart();
                            deathStage++;
                        }
                        // The checks run from top to bottom, so a frame jump from 3 to 7 in one
                        // call still starts all five sprites in order and leaves deathStage at 4.
                        if (frame >= 5 && deathStage < 2) {
                            deathSprites[1].restart();
                            deathStage++;
                            deathSprites[2].restart();
                            deathStage++;
                        }
                        if (frame >= 6 && deathStage < 3) {
                            deathSprites[3].restart();
                            deathStage++;
                        }
                        if (frame >= 7 && deathStage < 4) {
                            deathSprites[4].restart();
                            deathStage++;
                        }
                        int k = 0;
                        while (k <= deathStage) {
                            if (deathSprites[k].isPlaying()) {
                                deathSprites[k].advance(elapsed);
                            }
                            k++;
                        }
                        if (!this.sprite.isPlaying()) {
                            // deathStage is shared by all units and is reset to -1 here so that
                            // the next style 2 death starts its staged sprites from the beginning.
                            deathStage = -1;
                            this.state = 8;
                            this.animTimer = 0;
                            break;
                        }
                        break;

                    default:
                        break;
                }
                return true;
            case 8:
                // A kill is credited only when this unit's allegiance differs from the player's.
                // shotDamage chooses which tally goes up.
                if (GameCanvas.playerPlane.allegiance != this.allegiance) {
                    if (this.shotDamage == 0) {
                        GameCanvas.unarmedKills++;
                    } else {
                        GameCanvas.armedAirKills++;
                    }
                }
                // The unit leaves the draw and visibility lists before it is respawned or
                // recycled, so a respawned unit is no longer in either list.
                GameCanvas.visibleAirUnits.remove(this);
                GameCanvas.drawList.remove(this);
                if (this.slotIndex != -1) {
                    GameObject.killCounts[this.slotIndex]++;
                }
                if (this.squadSlot != -1) {
                    slotUsage[this.squadSlot]--;
                }
                // In gameMode 1 every unit except the player is reused in place through respawn
                // instead of returning to the pool.
                if (GameCanvas.gameMode == 1 && GameCanvas.playerPlane != this) {
                    respawn();
                } else {
                    recycle();
                }
                return true;

            case 9:
                // Units in state 9 with movesOffScreen still move through the base update. The
                // state is then reset to 0 so that updateVisibility can decide again, and
                // followTarget runs only if that call puts the unit back in state 9.
                if (this.movesOffScreen) {
                    super.update(elapsed);
                    if (!this.evading) {
                        checkMapExit();
                    }
                    this.displayX = this.posX;
                    this.displayY = this.posY;
                }
                this.state = 0;
                updateVisibility();
                if (this.state == 9 && this.strategy != 0) {
                    followTarget(elapsed);
                }
                return true;
            case 10:
                // After landDuration ms, the unit resumes previousState and, if it is on screen,
                // is moved to the nearest edge of the 240 × 320 view.
                if (this.landTimer < this.landDuration) {
                    this.landTimer += elapsed;
                    return true;
                }
                this.landTimer = 0L;
                if (this.strategy != 0) {
                    finishLanding();
                }
                this.state = this.previousState;
                if (isOnScreen()) {
                    // snap to the nearest screen edge and face inwards
                    int left = this.posX - -GameCanvas.cameraX;
                    int right = 240 + -GameCanvas.cameraX - this.posX;
                    int top = this.posY - -GameCanvas.cameraY;
                    int bottom = 320 + -GameCanvas.cameraY - this.posY;
                    if ((left >= right ? right : left) < (top >= bottom ? bottom : top)) {
                        if (left < right) {
                            this.posX = (short) -GameCanvas.cameraX;
                            this.heading = 0;
                        } else {
                            this.posX = (short) (240 + -GameCanvas.cameraX);
                            this.heading = 180;
                        }
                    } else if (top < bottom) {
                        this.posY = (short) -GameCanvas.cameraY;
                        this.heading = 270;
                    } else {
                        this.posY = (short) (320 + -GameCanvas.cameraY);
                        this.heading = 90;
                    }
                    this.displayX = this.posX;
                    this.displayY = this.posY;
                }
                break;
            case 11:
                boolean holdEnded = false;
                // A positive timeLimit releases the hold after that many milliseconds. Otherwise
                // the hold lasts until the watched squad slot is empty. Neither applies when
                // timeLimit is not positive and watchedSquad is -1.
                if (this.timeLimit > 0L) {
                    this.holdTimer += elapsed;
                    if (this.holdTimer >= this.timeLimit) {
                        holdEnded = true;
                    }
                } else if (this.watchedSquad != -1 && slotUsage[this.watchedSquad] <= 0) {
                    holdEnded = true;
                }

                if (!holdEnded) {
                    return true;
                }
                // A zero landDuration makes the next pass through state 10 finish the landing
                // without waiting.
                this.state = 10;
                this.landDuration = 0L;
                break;
            default:
                break;
        }

        // The hit animation plays to its end, and then control is offered back.
        if (this.flinching) {
            this.animTimer = (int) (this.animTimer + elapsed);
            this.currentAnim.advance(elapsed);
            if (!this.currentAnim.isPlaying()) {
                this.flinching = false;
                this.currentAnim = null;
                this.animTimer = 0;
                resumeControl();
            }
        }

        // A stun lasts 2000 ms of flashTimer while blinkOn flips every 100 ms. When the stun is
        // not active, the blink is held off.
        if (this.stunned) {
            this.blinkTimer = (int) (this.blinkTimer + elapsed);
            if (this.blinkTimer >= 100) {
                this.blinkTimer = 0;
                this.blinkOn = !this.blinkOn;
            }
            this.flashTimer += elapsed;
            if (this.flashTimer >= 2000L) {
                this.stunned = false;
                this.flashTimer = 0L;
                resumeControl();
            }
        } else {
            this.blinkTimer = 0;
            this.blinkOn = false;
        }
        // Base movement runs first, so that the exit, edge and visibility checks below act on this
        // frame's position.
        super.update(elapsed);
        if (!this.evading) {
            checkMapExit();
        }
        if (this.exitEnabled) {
            tryExit();
        }
        if (this.adjustsSpeed && this.speed > 0) {
            updateSpeed(elapsed);
        }
        // Wall avoidance is skipped during a dodge (state 3).
        if (this.avoidsEdges && this.state != 3) {
            updateEdges(elapsed);
        }
        if (!this.attacksPlayer && behavior != 2) {
            updateVisibility();
        }
        // updateVisibility may have put the unit in state 9. It is then disabled and the rest of
        // the frame is skipped.
        if (this.state == 9) {
            if (this.enabled) {
                this.enabled = false;
            }
            return true;
        }
        // A disabled unit asks for control back every frame. resumeControl refuses while any
        // suspension is active.
        if (!this.enabled) {
            resumeControl();
        }
        if (this.timed) {
            updateCountdown(elapsed);
            if (this.countdown <= 0) {
                return true;
            }
        }
        updateTimers(elapsed);
        updateHeat(elapsed);
        // AI movement runs only for units with a strategy, and not during an edge turn or an exit,
        // both of which set evading.
        if (this.evading || this.strategy == 0) {
            runMovement = false;
        } else {
            runMovement = true;
        }
        if (runMovement) {
            updateMovement(elapsed);
        }
        // Turn sequences are not applied while the dodge, stop or firing sequences play.
        if (this.animatesTurns && !(this.state == 3 || this.state == 4 || this.state == 2)) {
            updateTurnAnim();
        }
        if (this.facesHeading) {
            updateFacing();
        }
        if (this.showDanger && this.state != 4) {
            updateDanger(elapsed);
        }
        switch (this.state) {
            // Firing ends when the overlay sprite finishes. Without an overlay it lasts two
            // frames: the first sets pausing, and the next clears it and returns to state 0.
            case 2:
                if (this.secondarySprite != null) {
                    this.secondarySprite.advance(elapsed);
                    if (!this.secondarySprite.isPlaying()) {
                        this.state = 0;
                        if (this == GameCanvas.playerPlane) {
                            GameCanvas.controlsLocked = false;
                        }
                    }
                } else if (this.pausing) {
                    this.pausing = false;
                    this.state = 0;
                    if (this == GameCanvas.playerPlane) {
                        GameCanvas.controlsLocked = false;
                    }
                } else {
                    this.pausing = true;
                }
                break;
            case 3:
                if (!this.sprite.isPlaying()) {
                    this.state = 0;
                    if (this == GameCanvas.playerPlane) {
                        GameCanvas.controlsLocked = false;
                    }
                    resumeControl();
                    break;
                }
                break;
            case 4:
                if (!this.sprite.isPlaying()) {
                    this.state = 0;
                    if (this == GameCanvas.playerPlane) {
                        GameCanvas.controlsLocked = false;
                    }
                    resumeControl();
                    this.speed = this.savedSpeed;
                    break;
                }
                break;
            // Steers toward the edge named by exitSide until tryExit sees the unit past that edge.
            case 5:
                int angle = 0;
                switch (exitSide) {
                    case 0:
                        angle = 180;
                        break;
                    case 1:
                        angle = 90;
                        break;
                    case 2:
                        angle = 0;
                        break;
                    case 3:
                        angle = 270;
                        break;
                    default:
                        break;
                }
                steerTo(angle, elapsed);
                break;
            // If the objective is complete, the round ends. Otherwise the unit comes straight back
            // through the same edge with countdown, ammo and cruise speed restored and boost on.
            // For example, exitSide 0 with the default box places it at (32, 625) with heading 0.
            case 7:
                if (GameCanvas.objectiveComplete) {
                    GameCanvas.endRound();
                    return true;
                }
                this.state = 6;
                this.countdown = this.countdownMax;
                this.countdownElapsed = 0L;
                setAmmo(this.initialAmmo);
                this.cruiseSpeed = this.topSpeed;
                this.accelerating = true;
                setTurnState((byte) 0);
                switch (exitSide) {
                    case 0:
                        this.posX = (short) (minX + 32);
                        this.posY = (short) (((maxY - minY) / 2) + minY);
                        this.heading = 0;
                        break;
                    case 1:
                        this.posX = (short) (((maxX - minX) / 2) + minX);
                        this.posY = (short) (minY + 32);
                        this.heading = 270;
                        break;
                    case 2:
                        this.posX = (short) (maxX - 32);
                        this.posY = (short) (((maxY - minY) / 2) + minY);
                        this.heading = 180;
                        break;
                    case 3:
                        this.posX = (short) (((maxX - minX) / 2) + minX);
                        this.posY = (short) (maxY - 32);
                        this.heading = 90;
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Drawing uses displayX and displayY, so they follow the position only after all movement for
        // this frame.
        this.displayX = this.posX;
        this.displayY = this.posY;
        return true;
    }

    /**
     * The shadow is drawn first so the body covers it. While stunned, shadow, body and damage
     * effects vanish on blink-on frames, but a playing hit animation is still drawn.
     */
    private void drawBody(Graphics graphics, int x, int y) {
        if (guardTag10 != CheckTable.values[10]) return;
        if (this.stunned) {
            if (!this.blinkOn) {
                if (this.shadowSprite != null) {
                    this.shadowSprite.paint(graphics, x + 10, y + 20);
                }
                super.renderSprite(graphics, x, y);
                if (this.showDanger && this.state != 4) {
                    drawDanger(graphics);
                }
            }
        } else {
            if (this.shadowSprite != null) {
                this.shadowSprite.paint(graphics, x + 10, y + 20);
            }
            super.renderSprite(graphics, x, y);
            if (this.showDanger && this.state != 4) {
                drawDanger(graphics);
            }
        }
        if (this.flinching) {
            this.currentAnim.paint(graphics, x, y);
        }
    }

    /**
     * States 7, 8, 10 and 11 draw nothing. The screen position is the view origin plus the world
     * display position plus the camera offset.
     */
    public void render(Graphics graphics) {
        if (guardTag13 != CheckTable.values[13]) return;
        if (this.state != 10 && this.state != 11) {
            int x = GameCanvas.viewX + this.displayX + GameCanvas.cameraX;
            int y = GameCanvas.viewY + this.displayY + GameCanvas.cameraY;
            if (this.state == 1) {
                switch (this.deathStyle) {
                    case 0:
                        if (this.animTimer < 250) {
                            if (this.shadowSprite != null) {
                                this.shadowSprite.paint(graphics, x + 10, y + 20);
                            }
                            super.renderSprite(graphics, x, y);
                        }
                        this.currentAnim.paint(graphics, x, y);
                        break;
                    case 1:
                        if (this.shadowSprite != null) {
                            this.shadowSprite.paint(graphics, x + 10, y + 20);
                        }
                        super.renderSprite(graphics, x, y);
                        break;
                    // The weapon sprites are painted from the last started to the first, so the
                    // earliest ones end up on top. deathSprites[1] is drawn together with
                    // deathSprites[2] under the same frame check.
                    case 2: {
                        if (this.shadowSprite != null) {
                            this.shadowSprite.paint(graphics, x + 10, y + 20);
                        }
                        super.renderSprite(graphics, x, y);
                        int frame = this.sprite.getFrameCounter();
                        if (frame >= 7 && deathSprites[4].isPlaying()) {
                            deathSprites[4].paint(graphics, x + 11 - 62, y + 14 - 17);
                        }
                        if (frame >= 6 && deathSprites[3].isPlaying()) {
                            deathSprites[3].paint(graphics, x + 11 - 38, y + 14 - 17);
                        }
                        if (frame >= 5 && deathSprites[2].isPlaying()) {
                            deathSprites[2].paint(graphics, x + 11 - 12, y + 14 - 16);
                            deathSprites[1].paint(graphics, x + 11 + 39, y + 14 - 18);
                        }
                        if (frame >= 4 && deathSprites[0].isPlaying()) {
                            deathSprites[0].paint(graphics, x + 11 + 13, y + 14 - 16);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else if (this.state == 2) {
                // While firing, renderAim output is drawn first, then the body, and the firing
                // overlay last.
                renderAim(graphics);
                drawBody(graphics, x, y);
                if (this.secondarySprite != null) {
                    this.secondarySprite.paint(graphics, x, y);
                }
            } else if (this.state != 7 && this.state != 8) {
                drawBody(graphics, x, y);
            }
        }
    }

    /**
     * Restores hit points, ammo, speed and damage level. The unit is placed at a random x on y 0
     * with heading 45 and boost on, and gets a random home point in the upper half of the field.
     */
    private void respawn() {
        if (guardTag13 != CheckTable.values[13]) return;
        this.moving = false;
        this.enabled = true;
        this.heading = 45;
        this.speed = (short) this.cruiseSpeed;
        this.velX = this.speed;
        this.velY = (short) -this.speed;
        this.accelerating = true;
        this.hitPoints = this.maxHitPoints;
        this.dangerLevel = 0;
        setAmmo(this.initialAmmo);
        // (nextInt() & 0x7fffffff) % n gives 0..n-1 without negatives. Example: fieldWidth 240 and
        // fieldMargin 16 give x in 16..224. The unit starts at y 0.
        int x = GameCanvas.fieldMargin + (GameObject.random.nextInt() & 0x7fffffff)
                % (GameCanvas.fieldWidth - GameCanvas.fieldMargin - GameCanvas.fieldMargin + 1);
        int y = 0;
        int homeX = GameCanvas.fieldMargin + (GameObject.random.nextInt() & 0x7fffffff)
                % (GameCanvas.fieldWidth - GameCanvas.fieldMargin - GameCanvas.fieldMargin + 1);
        // The home point is kept to the upper half. Example: fieldHeight 320 and fieldMargin 16 give
        // y in 16..160.
        int homeY = GameCanvas.fieldMargin + (GameObject.random.nextInt() & 0x7fffffff)
                % ((GameCanvas.fieldHeight - 2 * GameCanvas.fieldMargin) / 2 + GameCanvas.fieldMargin - GameCanvas.fieldMargin + 1);
        setPosition(x, y);
        setHome(homeX, homeY);
        this.displayX = this.posX;
        this.displayY = this.posY;
        this.state = 0;
    }

    /**
     * Used in state 9 for units with a strategy, after any attack run has been cut short. Engaged
     * units keep flying with full AI. Others only check range: 50 px or more from the aim point
     * sends them back to their guide or home and starts a 2000 ms landing.
     */
    public void followTarget(long elapsed) {
        if (guardTag10 != CheckTable.values[10]) return;
        if (this.onAttackRun) {
            endAttackRun();
        }
        if (this.engaged) {
            super.update(elapsed);
            updateMovement(elapsed);
        } else {
            if (this.target != null) {
                this.aimPos[0] = this.target.posX;
                this.aimPos[1] = this.target.posY;
            }
            int dx = this.aimPos[0] - this.posX;
            int dy = this.aimPos[1] - this.posY;
            if (dx * dx + dy * dy >= 2500) {
                if (this.guide != null) {
                    this.posX = this.guide.posX;
                    this.posY = this.guide.posY;
                } else {
                    this.posX = (short) this.homePos[0];
                    this.posY = (short) this.homePos[1];
                }
                this.state = 10;
                this.landDuration = 2000L;
            }
        }
        this.displayX = this.posX;
        this.displayY = this.posY;
    }

    /**
     * Strategy 1 sets fire rate 20 and strategy 2 sets 8 with speed control. Strategies 3 to 5
     * chase the player, take the target as guide and flee after repeated hits. attackMode engages
     * the player whatever the strategy.
     */
    public void setStrategy(int strategy) {
        if (guardTag13 != CheckTable.values[13]) return;
        if (attackMode) {
            this.attacksPlayer = true;
            engage(GameCanvas.playerPlane);
        }
        this.strategy = strategy;
        switch (this.strategy) {
            case 1:
                this.fireRate = 20;
                break;
            case 2:
                this.fireRate = 8;
                this.adjustsSpeed = true;
                break;
            case 3:
            case 4:
            case 5:
                this.adjustsSpeed = true;
                this.attacksPlayer = true;
                engage(GameCanvas.playerPlane);
                this.guide = this.target;
                this.fleesWhenHit = true;
                break;
            default:
                break;
        }
    }

    /**
     * Called by a shooter before its hit roll. A roll of 0..100 decides: strategy 3 dodges on 41
     * of 101 outcomes, 4 on 61 and 5 on 76; other strategies never dodge. The dodge still needs
     * the dodge cooldown, and a started dodge lowers the shooter's accuracy by 20.
     */
    public void tryDodge() {
        if (guardTag9 != CheckTable.values[9]) return;
        if (this.state != 3) {
            int chance = -1;
            switch (this.strategy) {
                case 3:
                    chance = 40;
                    break;
                case 4:
                    chance = 60;
                    break;
                case 5:
                    chance = 75;
                    break;
                default:
                    break;
            }
            if (chance != -1 && 0 + (GameObject.random.nextInt() & 0x7fffffff) % 101 <= chance) {
                doAction(17);
            }
        }
    }

    public static final void setBehavior(int behavior) {
        if (guardTag8 != CheckTable.values[8]) return;
        AirUnit.behavior = behavior;
    }

    /**
     * Joins the shared engaged list of at most three units and targets the given object. It is
     * refused while on an attack run, when already engaged, while dying or removed, for the
     * player's unit, and for null. Strategy 1 units join only if no other strategy is engaged;
     * other strategies first push out every strategy 1 unit.
     */
    public void engage(GameObject target) {
        if (guardTag10 != CheckTable.values[10]) return;
        if (!this.onAttackRun && !this.engaged && engagedCount < 3 && this.state != 1 && this.state != 8
                && this != GameCanvas.playerPlane && target != null) {
            boolean allowed = true;
            if (this.strategy == 1) {
                for (int i = 0; i < engagedCount; i++) {
                    if (engagedUnits[i] != null && engagedUnits[i].strategy != 1) {
                        allowed = false;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < engagedCount; i++) {
                    if (engagedUnits[i] != null && engagedUnits[i].strategy == 1) {
                        engagedUnits[i].disengage();
                        // disengage shifts the later entries down into slot i.
                        i--;
                    }
                }
            }
            // Checked again because the loop above may have changed engagedCount.
            if (engagedCount >= 3) {
                allowed = false;
            }
            if (allowed) {
                engagedUnits[engagedCount] = this;
                engagedCount++;
                this.engaged = true;
                this.aimTolerance = 20;
                this.target = target;
                this.aimPos[0] = target.posX;
                this.aimPos[1] = target.posY;
                if (this.target.isAirUnit) {
                    ((AirUnit) this.target).underAttack = true;
                }
                // lockTimer starts full, so the first updateMovement call after engaging already
                // searches for ground prey.
                this.lockTimer = 5000;
                if (behavior == 1) {
                    this.speed = this.followSpeed;
                }
            }
        }
    }

    /**
     * Removes this unit from the engaged list by shifting later entries down, so the list stays
     * packed and the ring sizes in updateFormation move with the indices. The target's underAttack
     * flag is cleared and the burst cycle restarts. resetTarget runs even when the unit was not
     * engaged.
     */
    private void disengage() {
        if (guardTag12 != CheckTable.values[12]) return;
        if (this.engaged) {
            this.cruiseSpeed = this.topSpeed;
            this.engaged = false;
            int index = indexOfEngaged(this);
            if (index >= 0) {
                for (int i = index; i < engagedCount - 1; i++) {
                    engagedUnits[i] = engagedUnits[i + 1];
                }
                engagedCount--;
                engagedUnits[engagedCount] = null;
            }
            if (this.target != null && this.target.isAirUnit) {
                ((AirUnit) this.target).underAttack = false;
            }
        }
        resetTarget();
        this.searchTimer = 0;
        this.burstWait = 250;
        this.burstPhase = 0;
    }

    /**
     * With a guide and not attacking the player, behavior chooses the aim. 0 aims home, 1 aims at
     * the guide plus the stored offset with offsetMode 1 so the unit steers back into place, and 2
     * chases the guide. Otherwise the unit aims home. aimTolerance 50 makes it circle between 45
     * and 55 px.
     */
    private void resetTarget() {
        if (guardTag12 != CheckTable.values[12]) return;
        this.target = null;
        if (this.guide != null && !this.attacksPlayer) {
            switch (behavior) {
                case 0:
                    this.aimTolerance = 50;
                    this.aimPos[0] = this.homePos[0];
                    this.aimPos[1] = this.homePos[1];
                    break;
                case 1:
                    this.aimTolerance = 50;
                    this.target = this.guide;
                    this.aimPos[0] = this.guide.posX + this.offsetX;
                    this.aimPos[1] = this.guide.posY + this.offsetY;
                    this.offsetMode = 1;
                    break;
                case 2:
                    this.aimTolerance = 50;
                    this.target = this.guide;
                    this.aimPos[0] = this.guide.posX;
                    this.aimPos[1] = this.guide.posY;
                    this.isFollowing = true;
                    break;
                default:
                    break;
            }
        } else {
            this.aimTolerance = 50;
            this.aimPos[0] = this.homePos[0];
            this.aimPos[1] = this.homePos[1];
        }
    }

    /**
     * Returns the slot index, or -1 when the unit is not engaged.
     */
    public static final int indexOfEngaged(AirUnit unit) {
        if (guardTag13 != CheckTable.values[13]) return 0;
        for (int i = 0; i < engagedCount; i++) {
            if (engagedUnits[i] == unit) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets cruiseSpeed so each engaged unit holds a ring around its target. Index 0 holds 50 px,
     * index 1 holds 100 and index 2 holds 150, each with a 10 px band. For example, index 1 at 120
     * px is past 110 and speeds up to topSpeed + 20; inside 90 px it speeds up only if 45 degrees
     * or more off its aim. Within the band it matches the target's cruiseSpeed.
     */
    public static final void updateFormation() {
        if (guardTag13 != CheckTable.values[13]) return;
        int targetState = 0;
        for (int i = 0; i < engagedCount; i++) {
            AirUnit unit = engagedUnits[i];
            if (unit != null && unit.strategy != 1 && !unit.onAttackRun && unit.target != null && !unit.fleeing) {
                // each engaged slot keeps a wider ring around the target
                int ring = 50 + i * 50;
                int dx = unit.target.posX - unit.posX;
                int dy = unit.target.posY - unit.posY;
                int dist = dx * dx + dy * dy;
                // The target's state is read from the first unit that qualifies and then used for
                // every later unit. A target in state 4 is judged only against the inner limit.
                if (targetState == 0) {
                    targetState = unit.target.state;
                }
                if (targetState == 4) {
                    if (dist <= (ring - 10) * (ring - 10)) {
                        unit.cruiseSpeed = unit.topSpeed + 20;
                    } else {
                        unit.cruiseSpeed = unit.topSpeed - 20;
                    }
                } else if (dist < (ring - 10) * (ring - 10)) {
                    int diff = unit.headingToAim - unit.heading;
                    int absDiff = diff <= 0 ? -diff : diff;
                    if (absDiff >= 360) {
                        absDiff -= 360;
                    }
                    if (absDiff >= 45) {
                        unit.cruiseSpeed = unit.topSpeed + 20;
                    } else {
                        unit.cruiseSpeed = unit.topSpeed - 20;
                    }
                } else if (dist > (ring + 10) * (ring + 10)) {
                    unit.cruiseSpeed = unit.topSpeed + 20;
                } else {
                    unit.cruiseSpeed = ((AirUnit) unit.target).cruiseSpeed;
                }
            }
        }
    }

    public void setHome(int x, int y) {
        if (guardTag9 != CheckTable.values[9]) return;
        this.homePos[0] = x;
        this.homePos[1] = y;
        this.aimPos[0] = x;
        this.aimPos[1] = y;
    }

    /**
     * Clears guide, target and any attack run, then, if the unit has ammo, picks the closest valid
     * candidate from targetList. With nothing found, the unit heads home.
     */
    public void findTarget() {
        if (guardTag9 != CheckTable.values[9]) return;
        this.guide = null;
        this.target = null;
        this.onAttackRun = false;
        GameObject nearest = null;
        int best = -1;
        if (targetList != null && this.ammo > 0) {
            int count = targetList.count();
            targetList.resetCursor();
            short filter = GameCanvas.enemyTargetSlot;
            for (int i = 1; i <= count; i++) {
                GameObject candidate = targetList.next();
                int dx = candidate.posX - this.posX;
                int dy = candidate.posY - this.posY;
                int dist = dx * dx + dy * dy;
                // A filter of -1 accepts any slotIndex. Candidates sharing this unit's allegiance
                // are skipped.
                if ((filter == -1 || candidate.slotIndex == filter) && candidate.allegiance != this.allegiance
                        && (dist < best || best == -1)) {
                    nearest = candidate;
                    best = dist;
                }
            }
        }
        if (nearest != null) {
            // The chosen target is taken off the shared list and linked back through target, so
            // two units do not hunt it at once.
            targetList.remove(nearest);
            setGuide(nearest);
            this.isFollowing = true;
            ((GroundUnit) nearest).target = this;
        } else {
            this.aimTolerance = 50;
            this.aimPos[0] = this.homePos[0];
            this.aimPos[1] = this.homePos[1];
        }
    }

    /**
     * Hands a ground target to the closest suitable unit when its hunter dies or runs out of ammo.
     * If no unit qualifies, the target returns to targetList unclaimed.
     */
    private static final void reassignTarget(GameObject prey) {
        if (guardTag12 != CheckTable.values[12]) return;
        int count = GameCanvas.allSprites.count();
        int best = -1;
        AirUnit nearest = null;
        GameCanvas.allSprites.resetCursor();
        for (int i = 1; i <= count; i++) {
            GameObject other = GameCanvas.allSprites.next();
            // Picks the nearest armed, free, non-attacksPlayer unit that is not dying, removed,
            // landing or held.
            if (other.isAirUnit && other.allegiance != prey.allegiance && ((AirUnit) other).ammo > 0
                    && ((AirUnit) other).guide == null && !((AirUnit) other).onAttackRun
                    && !((AirUnit) other).attacksPlayer && other.state != 8 && other.state != 1
                    && other.state != 10 && other.state != 11) {
                int dx = other.posX - prey.posX;
                int dy = other.posY - prey.posY;
                int dist = dx * dx + dy * dy;
                if (dist < best || best == -1) {
                    nearest = (AirUnit) other;
                    best = dist;
                }
            }
        }
        if (nearest != null) {
            nearest.setGuide(prey);
            nearest.isFollowing = true;
            ((GroundUnit) prey).target = nearest;
        } else {
            targetList.add(prey);
            ((GroundUnit) prey).target = null;
        }
    }

    public static final AirUnit findFormationLeader(int team) {
        if (guardTag9 != CheckTable.values[9]) return null;
        for (GameObject other = GameCanvas.allSprites.first(); other != null; other = GameCanvas.allSprites.next()) {
            if (other.isAirUnit && other.allegiance == team) {
                AirUnit unit = (AirUnit) other;
                if (unit.leadsFormation) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Units of the leader's allegiance that target it drop that target and return to their follow
     * speed, and behavior returns to 0 for every unit.
     */
    public static final void releaseFollowers(AirUnit leader) {
        if (guardTag12 != CheckTable.values[12]) return;
        for (GameObject other = GameCanvas.allSprites.first(); other != null; other = GameCanvas.allSprites.next()) {
            if (other.isAirUnit && other.allegiance == leader.allegiance) {
                AirUnit follower = (AirUnit) other;
                if (follower.target == leader) {
                    follower.target = null;
                    follower.speed = follower.followSpeed;
                }
            }
        }
        setBehavior(0);
    }

    /**
     * An engaged unit only records the guide. Otherwise the guide also becomes the target, and in
     * behavior 1 the current offset and speed are captured with offsetMode 0, so followOffset
     * keeps the unit in place from the next frame.
     */
    public void setGuide(GameObject guide) {
        if (guardTag12 != CheckTable.values[12]) return;
        this.guide = guide;
        if (!this.engaged) {
            this.target = this.guide;
            this.aimPos[0] = this.target.posX;
            this.aimPos[1] = this.target.posY;
            if (behavior == 1) {
                this.offsetX = this.posX - this.target.posX;
                this.offsetY = this.posY - this.target.posY;
                this.offsetMode = 0;
                this.followSpeed = this.speed;
            }
        }
    }

    /**
     * One frame of AI steering. It refreshes the aim, runs the flee route, applies the leash,
     * looks for ground prey, picks a heading from the distance band, and then either finishes an
     * attack run or makes launch and gun rolls.
     */
    private void updateMovement(long elapsed) {
        if (guardTag8 != CheckTable.values[8]) return;
        if (this.fleesWhenHit && !this.fleeing) {
            this.hitTimer = (int) (this.hitTimer + elapsed);
            if (this.hitTimer >= 3800) {
                this.hitTimer = 0;
                this.hitCount = 0;
            }
        }
        // In behavior 1, a unit glued to its guide copies the guide's motion and skips the rest.
        if (behavior == 1 && followOffset(elapsed)) {
            return;
        }
        if (this.target != null) {
            this.aimPos[0] = this.target.posX;
            this.aimPos[1] = this.target.posY;
        }
        int dx = this.aimPos[0] - this.posX;
        int dy = this.aimPos[1] - this.posY;
        boolean offsetFollow = !this.engaged && this.target != null && behavior == 1 && this.offsetMode == 1;
        if (offsetFollow) {
            dx += this.offsetX;
            dy += this.offsetY;
        }
        int dist = dx * dx + dy * dy;
        if (this.fleeing) {
            int gx = this.guide.posX - this.posX;
            int gy = this.guide.posY - this.posY;
            // Fleeing continues while the guide stays within the squared-distance limit and the
            // unit is either on its route or more than 50 px from its aim. Otherwise fleeing
            // stops, the guide becomes the target again and the distances are recomputed.
            if (gx * gx + gy * gy <= 1385447424 && (dist > 2500 || this.waypointIndex != -1)) {
                if (this.waypointIndex != -1) {
                    // Within 64 px of a waypoint (4096 squared), the next waypoint becomes the aim
                    // at speed 70. After the last one, the unit heads for the far corner at 92.
                    if (dist <= 4096) {
                        this.cruiseSpeed = 70;
                        this.waypointIndex++;
                        if (this.waypointIndex >= this.waypoints.length) {
                            this.waypointIndex = -1;
                            this.waypoints = null;
                            this.cruiseSpeed = 92;
                            pickCorner();
                        } else {
                            this.aimPos[0] = this.waypoints[this.waypointIndex].posX;
                            this.aimPos[1] = this.waypoints[this.waypointIndex].posY;
                        }
                    } else if (this.waypointIndex > 0) {
                        int px = this.waypoints[this.waypointIndex - 1].posX - this.posX;
                        int py = this.waypoints[this.waypointIndex - 1].posY - this.posY;
                        if (px * px + py * py > 4096) {
                            this.cruiseSpeed = 92;
                        }
                    }
                }
            } else {
                this.fleeing = false;
                this.waypoints = null;
                this.waypointIndex = -1;
                this.target = this.guide;
                dx = this.aimPos[0] - this.posX;
                dy = this.aimPos[1] - this.posY;
                dist = dx * dx + dy * dy;
            }
        }
        // The leash for engaged units that do not attack the player: more than 200 px from the
        // target (40000 squared), or past rangeLimit from guide or home, disengages the unit and
        // re-aims it.
        if (this.engaged && !this.attacksPlayer && !this.onAttackRun) {
            int anchorDist = -1;
            if (rangeLimit != -1) {
                int ax;
                int ay;
                if (this.guide != null) {
                    ax = this.guide.posX - this.posX;
                    ay = this.guide.posY - this.posY;
                } else {
                    ax = this.homePos[0] - this.posX;
                    ay = this.homePos[1] - this.posY;
                }
                anchorDist = ax * ax + ay * ay;
            }
            if (dist > 40000 || rangeLimit != -1 && anchorDist > rangeLimit * rangeLimit) {
                disengage();
                dx = this.aimPos[0] - this.posX;
                dy = this.aimPos[1] - this.posY;
                dist = dx * dx + dy * dy;
            }
        }
        // Offset following switches back to glued mode once the unit is within 5 px of its place.
        if (offsetFollow && dist <= 25) {
            this.offsetMode = 0;
        }
        if (!this.onAttackRun && !this.attacksPlayer && this.state != 9) {
            GameObject prey = null;
            // Turn radius in pixels from speed and turnRate. For example, speed 70 and turnRate 60
            // give 12,600,000 / 188,940 = 66.
            int turnRadius = this.speed * 180 * 1000 / (this.turnRate * 3149);
            if (this.engaged) {
                this.searchTimer = 0;
                if (this.lockTimer < 5000) {
                    this.lockTimer = (int) (this.lockTimer + elapsed);
                } else if (this.ammo > 0) {
                    SlotList units = GameCanvas.visibleGroundUnits;
                    int count = units.count();
                    units.resetCursor();
                    int best = 10000;
                    int minRange = this.sprite.getBounds()[3] * 3;
                    int minRangeSq = minRange * minRange;
                    for (int i = 1; i <= count; i++) {
                        GameObject candidate = units.next();
                        int cx = candidate.posX - this.posX;
                        int cy = candidate.posY - this.posY;
                        int candidateDist = cx * cx + cy * cy;
                        if (candidate.allegiance != this.allegiance && candidateDist <= best && candidateDist >= minRangeSq) {
                            best = candidateDist;
                            prey = candidate;
                            this.lockTimer = 0;
                        }
                    }
                }
            } else {
                // Units that are not engaged wait 2000 ms of searchTimer. Then following units
                // stop following inside twice their turn radius, and behavior 2 units take their
                // guide as prey.
                this.lockTimer = 0;
                if (this.searchTimer < 2000) {
                    this.searchTimer = (int) (this.searchTimer + elapsed);
                } else if (this.isFollowing) {
                    int reach = 2 * turnRadius;
                    if (dist < reach * reach) {
                        this.isFollowing = false;
                    }
                } else if (this.guide != null && behavior == 2) {
                    prey = this.guide;
                    this.searchTimer = 0;
                }
            }
            if (prey != null) {
                // While onAttackRun, the attack run replaces the current target. An engaged unit
                // keeps its old target in savedTarget so it can re-engage after the run.
                this.onAttackRun = true;
                if (this.engaged) {
                    this.savedTarget = this.target;
                }
                this.target = prey;
                this.aimPos[0] = this.target.posX;
                this.aimPos[1] = this.target.posY;
                dx = this.aimPos[0] - this.posX;
                dy = this.aimPos[1] - this.posY;
                dist = dx * dx + dy * dy;
                this.aimTolerance = 0;
                if (this.turnRate != 0) {
                    this.turnLimit = turnRadius;
                } else {
                    this.turnLimit = 0;
                }
            }
        }
        this.headingToAim = GameCanvas.angleOf(dx, -dy);
        // The band limits are aimTolerance ± 5, so 50 gives 55 and 45, and an engaged unit's 20
        // gives 25 and 15.
        int outer = (this.aimTolerance + 5) * 32 / 32;
        int inner = (this.aimTolerance - 5) * 32 / 32;
        // On an attack run, while offset following or while fleeing, both limits are 0, so the
        // unit always steers straight at its aim. turnLimit is dropped once the unit is within 22
        // degrees of the aim or far enough away to turn.
        if (!this.onAttackRun && !offsetFollow && !this.fleeing) {
            this.turnLimit = -1;
        } else {
            outer = 0;
            inner = 0;
            boolean aligned = false;
            int diff = this.headingToAim - this.heading;
            int absDiff = diff <= 0 ? -diff : diff;
            if (absDiff >= 360) {
                absDiff -= 360;
            }
            if (absDiff <= 22) {
                aligned = true;
            }
            if (this.turnLimit != -1 && (aligned || dist >= 4 * this.turnLimit * this.turnLimit)) {
                this.turnLimit = -1;
            }
        }
        // An engaged unit whose prey is close and more than 22 degrees off its heading drops the
        // run at once and re-engages its saved target.
        if (this.engaged && this.onAttackRun && this.turnLimit != -1) {
            this.turnLimit = -1;
            this.onAttackRun = false;
            disengage();
            if (this.savedTarget != null) {
                engage(this.savedTarget);
                this.savedTarget = null;
            }
        }
        if (this.turnLimit == -1) {
            // When an engaged target is stopped (state 4), the unit holds its heading instead of
            // turning.
            if (this.engaged && !this.onAttackRun && this.target != null && this.target.state == 4) {
                steerTo(this.heading, elapsed);
            } else {
                int desired;
                if (dist >= outer * outer) {
                    desired = this.headingToAim;
                } else if (dist <= inner * inner) {
                    desired = this.headingToAim + 180;
                    if (desired >= 360) {
                        desired = desired - 360;
                    }
                } else {
                    desired = this.headingToAim + 90;
                    if (desired >= 360) {
                        desired = desired - 360;
                    }
                }
                if (desired != -1) {
                    steerTo(desired, elapsed);
                }
            }
        }
        // If the prey has been removed, a new target is found. Otherwise, within 6 px a 9-in-101
        // roll drops a munition if ammo remains, and the run ends in either case.
        if (this.onAttackRun) {
            if (this.target.state == 8) {
                findTarget();
            } else {
                int reach = 32 / 8 + 2;
                if (dist <= reach * reach) {
                    if (0 + (GameObject.random.nextInt() & 0x7fffffff) % 101 <= 8 && this.ammo > 0) {
                        this.ammo--;
                        int[] cell = GameCanvas.toTileCoords(this.posX, this.posY);
                        // hitAt destroys the prey when it stands on this tile. If the prey was the
                        // hunted guide, findTarget picks the next one.
                        if (hitAt((GroundUnit) this.target, cell[0], cell[1]) && this.target == this.guide) {
                            findTarget();
                        }
                        doAction(15);
                        if (behavior == 2 && this.guide != null && this.ammo <= 0) {
                            reassignTarget(this.guide);
                        }
                    }
                    this.onAttackRun = false;
                    boolean wasEngaged = this.engaged;
                    disengage();
                    if (wasEngaged && this.savedTarget != null) {
                        engage(this.savedTarget);
                        this.savedTarget = null;
                    }
                }
            }
        } else if (this.state != 9) {
            // One launch roll every 10 seconds at fireRate percent. A unit left with no ammo in
            // behavior 2 gives its guide to another unit.
            if (this.fireRate > 0) {
                if (this.firePauseTimer >= 10000L) {
                    this.firePauseTimer = 0L;
                    if (0 + (GameObject.random.nextInt() & 0x7fffffff) % 101 <= this.fireRate) {
                        doAction(15);
                        if (behavior == 2 && this.guide != null && this.ammo <= 0) {
                            reassignTarget(this.guide);
                        }
                    }
                } else {
                    this.firePauseTimer += elapsed;
                }
            }
            // Guns fire only for engaged units that are on screen and not fleeing.
            boolean onScreen = isOnScreen();
            if (this.engaged && onScreen && !this.fleeing) {
                updateBurst(elapsed);
            }
        }
    }

    /**
     * Places the unit at its offset from the target with the same speed and heading. steerTo with
     * its own heading only settles the turn state.
     */
    private boolean followOffset(long elapsed) {
        if (guardTag9 != CheckTable.values[9]) return false;
        if (!this.engaged && this.target != null && this.offsetMode == 0) {
            this.speed = this.target.speed;
            this.heading = this.target.heading;
            this.posX = (short) (this.target.posX + this.offsetX);
            this.posY = (short) (this.target.posY + this.offsetY);
            this.displayX = (short) (this.target.displayX + this.offsetX);
            this.displayY = (short) (this.target.displayY + this.offsetY);
            steerTo(this.heading, elapsed);
            return true;
        }
        return false;
    }

    private void endAttackRun() {
        if (guardTag11 != CheckTable.values[11]) return;
        this.onAttackRun = false;
        disengage();
    }

    private void updateBurst(long elapsed) {
        if (guardTag9 != CheckTable.values[9]) return;
        // Heat in percent of the 240 cap. Example: gunHeat 120 gives 50.
        int heat = this.gunHeat * 100 / 240;
        // Strategy 1 fires until overheated and then holds fire until gunHeat is 0. Strategy 3
        // fires every 250 ms up to 50% heat, every 500 ms up to 80%, then every 2000 ms until
        // fully cool. Strategy 4 adds a 1500 ms step at 70%, and strategy 5 starts slowing at 70%.
        switch (this.strategy) {
            case 1:
                if (this.overheated && this.burstPhase == 0) {
                    this.burstPhase = 4;
                } else if (this.gunHeat == 0 && this.burstPhase == 4) {
                    this.burstPhase = 0;
                }
                if (this.burstPhase != 4) {
                    performAction(20, elapsed);
                }
                break;
            case 2:
                if (heat >= 30 && this.burstPhase == 0) {
                    this.burstPhase = 1;
                    this.burstWait = 500;
                } else if (this.overheated && this.burstPhase == 1) {
                    this.burstPhase = 5;
                } else if (!this.overheated && this.burstPhase == 5) {
                    this.burstPhase = 3;
                    this.burstWait = 2000;
                } else if (this.gunHeat == 0 && this.burstPhase == 3) {
                    this.burstPhase = 0;
                    this.burstWait = 250;
                }
                if (this.burstPhase != 5) {
                    performAction(20, elapsed);
                }
                break;
            case 3:
                if (heat >= 50 && this.burstPhase == 0) {
                    this.burstPhase = 1;
                    this.burstWait = 500;
                } else if (heat >= 80 && this.burstPhase == 1) {
                    this.burstPhase = 3;
                    this.burstWait = 2000;
                } else if (this.gunHeat == 0 && this.burstPhase == 3) {
                    this.burstPhase = 0;
                    this.burstWait = 250;
                }
                performAction(20, elapsed);
                break;
            case 4:
                if (heat >= 50 && this.burstPhase == 0) {
                    this.burstPhase = 1;
                    this.burstWait = 500;
                } else if (heat >= 70 && this.burstPhase == 1) {
                    this.burstPhase = 2;
                    this.burstWait = 1500;
                } else if (heat >= 90 && this.burstPhase == 2) {
                    this.burstPhase = 3;
                    this.burstWait = 2000;
                } else if (heat <= 50 && this.burstPhase == 3) {
                    this.burstPhase = 0;
                    this.burstWait = 250;
                }
                performAction(20, elapsed);
                break;
            case 5:
                if (heat >= 70 && this.burstPhase == 0) {
                    this.burstPhase = 1;
                    this.burstWait = 500;
                } else if (heat >= 90 && this.burstPhase == 1) {
                    this.burstPhase = 3;
                    this.burstWait = 2000;
                } else if (heat <= 70 && this.burstPhase == 3) {
                    this.burstPhase = 0;
                    this.burstWait = 250;
                }
                performAction(20, elapsed);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the short way round. Below 180 degrees of difference its sign decides; above that, the
     * opposite way. For example, heading 350 toward 10 gives diff -340, so action 1 increases
     * heading through 360 to 0. Within 1 degree there is no turn.
     */
    private void steerTo(int angle, long elapsed) {
        if (guardTag10 != CheckTable.values[10]) return;
        int action = -1;
        int diff = angle - this.heading;
        int absDiff = diff <= 0 ? -diff : diff;
        if (absDiff > 1) {
            if (absDiff < 180) {
                if (diff < 0) {
                    action = 2;
                } else {
                    action = 1;
                }
            } else if (diff < 0) {
                action = 1;
            } else {
                action = 2;
            }
        }
        clearTurn();
        if (action != -1) {
            performAction(action, elapsed);
        }
        updateTurnTimer(elapsed);
    }

    /**
     * initialAmmo is what respawn and re-entry restore.
     */
    public void setAmmo(int ammo) {
        if (guardTag8 != CheckTable.values[8]) return;
        this.ammo = ammo;
        this.initialAmmo = ammo;
    }

    /**
     * When a launch sprite ends, its impact effect starts and the slot's cell is checked against
     * visible ground units. The first one there is destroyed and the effect is drawn on it; with
     * no hit, the effect is drawn at the cell centre. The tile is remapped either way.
     */
    public static final void updateSlots(long elapsed) {
        if (guardTag12 != CheckTable.values[12]) return;
        if (activeCount > 0) {
            int seen = 0;
            SlotList units = GameCanvas.visibleGroundUnits;
            GroundUnit unit = null;
            int count = units.count();
            for (int slot = 0; slot < 3; slot++) {
                int phase = slotState[slot][0];
                if (phase == 1) {
                    slotSprites[slot].advance(elapsed);
                    if (!slotSprites[slot].isPlaying()) {
                        if (slot == GameCanvas.latestLaunchSlot) {
                            GameCanvas.clearSlotMarker();
                        }
                        slotEffects[slot].restart();
                        slotState[slot][0] = 2;
                        boolean hit = false;
                        units.resetCursor();
                        int k = 1;
                        // The loop stops at the first unit hitAt destroys, so unit still refers to
                        // it when the effect position is set.
                        for (; k <= count && !hit; hit = hitAt(unit, slotState[slot][1], slotState[slot][2]), k++) {
                            unit = (GroundUnit) units.next();
                        }
                        if (!hit) {
                            // Cells are 32 px, so cell (3, 5) has its centre at (112, 176).
                            slotState[slot][3] = slotState[slot][1] * 32 + 16;
                            slotState[slot][4] = slotState[slot][2] * 32 + 16;
                        } else {
                            slotState[slot][3] = unit.displayX;
                            slotState[slot][4] = unit.displayY;
                        }
                        GameCanvas.remapTile(slotState[slot][1], slotState[slot][2]);
                    }
                } else if (phase == 2) {
                    slotEffects[slot].advance(elapsed);
                    if (!slotEffects[slot].isPlaying()) {
                        slotState[slot][0] = 0;
                        // Freeing a slot lowers both activeCount and seen. The increment below
                        // then leaves seen unchanged, so a freed slot is not counted toward the
                        // early exit.
                        activeCount--;
                        seen--;
                    }
                }
                // seen allows an early exit once as many busy slots as activeCount have been
                // visited.
                if (phase != 0) {
                    seen++;
                }
                if (seen >= activeCount) {
                    return;
                }
            }
        }
    }

    /**
     * Destroys the ground unit when it is not engaged and its display position falls in the given
     * tile.
     */
    private static final boolean hitAt(GroundUnit unit, int cellX, int cellY) {
        if (guardTag13 != CheckTable.values[13]) return false;
        boolean hit = false;
        if (!unit.engaged) {
            int[] cell = GameCanvas.toTileCoords(unit.displayX, unit.displayY);
            if (cell[0] == cellX && cell[1] == cellY) {
                unit.destroy();
                hit = true;
            }
        }
        return hit;
    }

    /**
     * A launch sprite is drawn at the launcher's recorded position, and an impact effect at the
     * hit unit or the cell centre.
     */
    public static final void drawSlots(Graphics graphics) {
        if (guardTag13 != CheckTable.values[13]) return;
        if (activeCount > 0) {
            int seen = 0;
            for (int slot = 0; slot < 3; slot++) {
                if (slotState[slot][0] != 0) {
                    int x = GameCanvas.viewX + slotState[slot][3] + GameCanvas.cameraX;
                    int y = GameCanvas.viewY + slotState[slot][4] + GameCanvas.cameraY;
                    int phase = slotState[slot][0];
                    if (phase == 1) {
                        slotSprites[slot].paint(graphics, x, y);
                    } else if (phase == 2) {
                        slotEffects[slot].paint(graphics, x, y);
                    }
                    seen++;
                    if (seen >= activeCount) {
                        return;
                    }
                }
            }
        }
    }

    public void onCollision(GameObject other) {
        if (guardTag9 != CheckTable.values[9]) return;
        // Each collision costs 10 hit points and stuns the unit until they run out.
        this.hitPoints -= 10;
        // For example, 100 hit points survive nine collisions, and the tenth brings them to 0 and
        // starts death.
        if (this.hitPoints <= 0) {
            die();
        } else {
            stun();
        }
    }

    public void setDetectionSector(short leftSpan, short rightSpan, short minDistance, short maxDistance) {
        if (guardTag9 != CheckTable.values[9]) return;
        this.hasDetectionSector = true;
        // detectionSectors[0] holds the route: [active, flag, leftSpan, rightSpan, minDistance, maxDistance].
        this.detectionSectors[0][0] = 1;
        this.detectionSectors[0][2] = leftSpan;
        this.detectionSectors[0][3] = rightSpan;
        this.detectionSectors[0][4] = minDistance;
        this.detectionSectors[0][5] = maxDistance;
        this.detectionSectors[0][1] = 1;
    }

    public void acquireTarget(GameObject other) {
        if (guardTag11 != CheckTable.values[11]) return;
        engage(other);
    }

    /**
     * -1 turns the countdown off and clears both values. Any other value sets countdown and the
     * value restored on re-entry.
     */
    public void setCountdown(int countdown) {
        if (guardTag11 != CheckTable.values[11]) return;
        if (countdown == -1) {
            this.timed = false;
            this.countdown = 0;
            this.countdownMax = 0;
        } else {
            this.timed = true;
            this.countdown = countdown;
            this.countdownMax = countdown;
        }
    }

    /**
     * Puts the unit in state 11 with control suspended and drops any engagement. update keeps it
     * there until timeLimit or watchedSquad releases it.
     */
    public void hold() {
        if (guardTag10 != CheckTable.values[10]) return;
        this.state = 11;
        this.enabled = false;
        this.moving = true;
        disengage();
    }

    /**
     * After landing, units that attack the player engage it again, and behavior 2 units pick a new
     * ground target.
     */
    private void finishLanding() {
        if (guardTag11 != CheckTable.values[11]) return;
        this.enabled = true;
        this.moving = false;
        if (this.attacksPlayer) {
            engage(GameCanvas.playerPlane);
        } else if (behavior == 2) {
            findTarget();
        }
    }

    /**
     * Squad numbers are 1-based, so 3 counts in slot 2. Values of 0 or less record nothing.
     */
    public void setSquad(int squadSlot) {
        if (guardTag9 != CheckTable.values[9]) return;
        if (--squadSlot >= 0) {
            this.squadSlot = squadSlot;
            slotUsage[squadSlot]++;
        }
    }

    /**
     * Variants 0 to 2 each get their own shadow sprite; other variants get none.
     */
    public void loadShadow() {
        if (guardTag11 != CheckTable.values[11]) return;
        switch (this.variant) {
            case 0:
                this.shadowSprite = AnimatedSprite.createSprite(18);
                break;
            case 1:
                this.shadowSprite = AnimatedSprite.createSprite(19);
                break;
            case 2:
                this.shadowSprite = AnimatedSprite.createSprite(20);
                break;
            default:
                break;
        }
    }

    public void setSecondarySprite(int id) {
        if (guardTag8 != CheckTable.values[8]) return;
        if (id == -1) {
            if (this.secondarySprite != null) {
                this.secondarySprite.release();
                this.secondarySprite = null;
            }
        } else {
            this.secondarySprite = AnimatedSprite.createSprite(id);
        }
    }

    /**
     * On the first frame of an edge turn, control is suspended, turnRate rises to 150 and a
     * direction is chosen from the velocity signs, flipped for side walls. For example, velX > 0
     * and velY < 0 give action 2 at the top or bottom and 1 at a side wall.
     */
    private void steer(long elapsed, boolean sideWall) {
        if (guardTag12 != CheckTable.values[12]) return;
        if (!this.evading) {
            GameCanvas.clearSoundFlags();
            this.enabled = false;
            this.moving = true;
            this.evading = true;
            this.savedTurnRate = this.turnRate;
            this.turnRate = 150;
            this.wallTurnAction = 1;
            if (this.velX < 0 && this.velY > 0 || this.velX > 0 && this.velY < 0) {
                this.wallTurnAction = 2;
            }
            if (sideWall) {
                if (this.wallTurnAction == 2) {
                    this.wallTurnAction = 1;
                } else {
                    this.wallTurnAction = 2;
                }
            }
        }
        short oldHeading = this.heading;
        clearTurn();
        performAction(this.wallTurnAction, elapsed);
        // If the turn has brought heading within 10 degrees of bounceAngle, this frame's turn is
        // undone so the unit flies straight back in. For example, bounceAngle 0 and heading 355:
        // lower -10, and 355 is shifted to -5, which lies inside.
        if (this.turnedBack) {
            this.turnedBack = false;
            int current = this.heading;
            int upper = this.bounceAngle + 10;
            int lower = this.bounceAngle - 10;
            if (upper > 360 && current < lower) {
                current += 360;
            } else if (lower < 0 && current > upper) {
                current -= 360;
            }
            if (current < upper && current > lower) {
                this.heading = oldHeading;
                setTurnState((byte) 0);
            }
        }
        updateTurnTimer(elapsed);
    }

    /**
     * Style 2 fills the shared deathSprites array with five new sprites, and style 0 creates this
     * unit's deathAnim. Hit animations load only when moving is false.
     */
    public void loadAnimations() {
        if (guardTag10 != CheckTable.values[10]) return;
        if (this.deathStyle == 2) {
            deathSprites = new AnimatedSprite[5];
            for (int i = 0; i < deathSprites.length; i++) {
                deathSprites[i] = AnimatedSprite.createSprite(6);
                deathSprites[i].setSequence(0);
            }
        }
        if (this.deathStyle == 0) {
            this.deathAnim = AnimatedSprite.createSprite(6);
        }
        if (!this.moving) {
            this.lightHitAnim = AnimatedSprite.createSprite(4);
            this.heavyHitAnim = AnimatedSprite.createSprite(14);
        }
    }

    public void die() {
        if (guardTag11 != CheckTable.values[11]) return;
        // Death starts only once, and attacksPlayer units take over this unit's target.
        if (this.state != 1) {
            this.enabled = false;
            this.moving = true;
            // Speed drops to 0 so the death animation plays in place.
            this.speed = 0;
            this.state = 1;
            if (this.guide != null && behavior == 2) {
                reassignTarget(this.guide);
            }
            if (this.engaged) {
                if (this.target != null) {
                    int count = GameCanvas.allSprites.count();
                    GameCanvas.allSprites.resetCursor();
                    for (int i = 1; i <= count; i++) {
                        GameObject other = GameCanvas.allSprites.next();
                        if (other != null && other.isAirUnit && other != this) {
                            AirUnit unit = (AirUnit) other;
                            if (unit.attacksPlayer && unit.state != 11) {
                                unit.engage(this.target);
                            }
                        }
                    }
                }
                disengage();
            }
            if (this.leadsFormation) {
                releaseFollowers(this);
            }
            if (this == GameCanvas.playerPlane) {
                GameCanvas.controlsLocked = true;
            }
            // Style 0 plays deathAnim, with a crash sound for the player's unit. Styles 1 and 2
            // replay the body sprite from frame 1.
            switch (this.deathStyle) {
                case 0:
                    if (GameCanvas.playerPlane == this) {
                        GameCanvas.playCrashSound();
                    }
                    this.currentAnim = this.deathAnim;
                    this.currentAnim.setSequence(0);
                    this.currentAnim.restart();
                    break;
                case 1:
                    this.sprite.setFrame(1);
                    this.sprite.restart();
                    break;
                case 2:
                    this.sprite.setFrame(1);
                    this.sprite.restart();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A second stun while one is running does not restart the 2000 ms timer.
     */
    public void stun() {
        if (guardTag12 != CheckTable.values[12]) return;
        if (!this.stunned) {
            this.stunned = true;
            this.enabled = false;
            this.moving = true;
        }
    }

    public void takeHit(boolean light, int damage) {
        if (guardTag13 != CheckTable.values[13]) return;
        // Hits on a unit being removed are ignored. A light hit plays lightHitAnim and a heavy one
        // plays heavyHitAnim.
        if (this.state != 8) {
            this.moving = true;
            this.hitPoints -= damage;
            if (this.hitPoints <= 0) {
                die();
            } else {
                if (light) {
                    this.currentAnim = this.lightHitAnim;
                } else {
                    this.currentAnim = this.heavyHitAnim;
                }
                this.currentAnim.setSequence(0);
                this.currentAnim.restart();
                this.flinching = true;
                // Two hits within one 3800 ms window make a fleesWhenHit unit drop its target and
                // flee at speed 92.
                if (this.fleesWhenHit && !this.fleeing) {
                    this.hitCount++;
                    if (this.hitCount >= 2) {
                        // after repeated hits, flee along the route points, nearest first
                        this.fleeing = true;
                        this.hitCount = 0;
                        this.hitTimer = 0;
                        this.cruiseSpeed = 92;
                        this.target = null;
                        // Route points come from armedEnemyTurrets. With none, the unit runs
                        // straight for the opposite corner.
                        int count = GameCanvas.armedEnemyTurrets.count();
                        if (count > 0) {
                            this.waypointIndex = 0;
                            this.waypoints = new GroundUnit[count];
                        } else {
                            this.waypointIndex = -1;
                            this.waypoints = null;
                            pickCorner();
                        }
                        GameCanvas.armedEnemyTurrets.resetCursor();
                        for (int i = 1; i <= count; i++) {
                            GameObject point = GameCanvas.armedEnemyTurrets.next();
                            this.waypoints[i - 1] = (GroundUnit) point;
                        }
                        if (count > 0) {
                            if (count > 1) {
                                sortWaypoints(this.waypoints, 1, 1, true);
                            }
                            this.aimPos[0] = this.waypoints[this.waypointIndex].posX;
                            this.aimPos[1] = this.waypoints[this.waypointIndex].posY;
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive insertion sort by squared distance from this unit. A point walks back while it
     * beats the point before it, pass marks how far the sorted part reaches, and index 0 starts
     * the next pass. For example, distances 9, 4, 1 end as 1, 4, 9. Recursion depth grows with the
     * number of points.
     */
    private void sortWaypoints(GroundUnit[] points, int index, int pass, boolean nearestFirst) {
        if (guardTag13 != CheckTable.values[13]) return;
        if (index == 0) {
            sortWaypoints(points, pass + 1, pass + 1, nearestFirst);
        } else {
            if (index >= points.length) {
                return;
            }
            int dx = points[index].posX - this.posX;
            int dy = points[index].posY - this.posY;
            int dist = dx * dx + dy * dy;
            int px = points[index - 1].posX - this.posX;
            int py = points[index - 1].posY - this.posY;
            int prevDist = px * px + py * py;
            if (nearestFirst && dist < prevDist || !nearestFirst && dist > prevDist) {
                GroundUnit swap = points[index - 1];
                points[index - 1] = points[index];
                points[index] = swap;
                sortWaypoints(points, index - 1, pass, nearestFirst);
            } else {
                sortWaypoints(points, pass + 1, pass + 1, nearestFirst);
            }
        }
    }

    private void pickCorner() {
        if (guardTag12 != CheckTable.values[12]) return;
        // Aims at the corner diagonally opposite the unit's current quadrant, inset by fieldMargin.
        if (this.posX > GameCanvas.fieldWidth / 2) {
            this.aimPos[0] = GameCanvas.fieldMargin;
        } else {
            this.aimPos[0] = GameCanvas.fieldWidth - GameCanvas.fieldMargin;
        }
        if (this.posY > GameCanvas.fieldHeight / 2) {
            this.aimPos[1] = GameCanvas.fieldMargin;
        } else {
            this.aimPos[1] = GameCanvas.fieldHeight - GameCanvas.fieldMargin;
        }
    }

    /**
     * Saves the last direction before clearing, so updateTurnTimer can compare it with whatever
     * performAction sets next.
     */
    public void clearTurn() {
        if (guardTag13 != CheckTable.values[13]) return;
        this.prevTurnDir = this.turnDir;
        this.turnDir = 0;
    }

    public void setTurnState(byte turnDir) {
        if (guardTag12 != CheckTable.values[12]) return;
        this.turnDir = turnDir;
    }

    /**
     * Smooths direction changes for animation. A change within 400 ms of the last accepted one is
     * reverted. After that it is accepted, except that a direct switch between the two turn
     * directions passes through 0 first.
     */
    public void updateTurnTimer(long elapsed) {
        if (guardTag12 != CheckTable.values[12]) return;
        this.turnTimer += (int) elapsed;
        if (this.prevTurnDir != this.turnDir) {
            if (this.turnTimer < 400) {
                this.turnDir = this.prevTurnDir;
            } else {
                this.turnTimer = 0;
                if (this.turnDir != 0 && this.prevTurnDir != 0) {
                    this.turnDir = 0;
                }
            }
        }
    }

    /**
     * Runs an action with zero elapsed time, so turn actions do not move the heading and gun shots
     * do not advance the burst timer.
     */
    public void doAction(int action) {
        if (guardTag8 != CheckTable.values[8]) return;
        performAction(action, 0L);
    }

    /**
     * Action codes: 1 and 2 turn, 15 launches into a launch slot, 16 and 20 fire guns, 17 dodges,
     * 18 stops, 19 boosts and 25 slows.
     */
    public void performAction(int action, long elapsed) {
        if (guardTag12 != CheckTable.values[12]) return;
        boolean turned = false;
        switch (action) {
            case 1: {
                // For example, turnRate 60 and a 40 ms frame give a 2-degree step and leave 40 -
                // 33 = 7 ms in moveAccum.
                this.moveAccum = (short) (this.moveAccum + elapsed);
                int step = this.turnRate * this.moveAccum / 1000;
                this.moveAccum -= (short) (step * 1000 / this.turnRate);
                this.heading += step;
                turned = true;
                setTurnState((byte) 1);
                break;
            }
            case 2: {
                this.moveAccum = (short) (this.moveAccum + elapsed);
                int step = this.turnRate * this.moveAccum / 1000;
                this.moveAccum -= (short) (step * 1000 / this.turnRate);
                this.heading -= step;
                turned = true;
                setTurnState((byte) 2);
                break;
            }
            case 15:
                this.firePauseTimer = 0L;
                // The player's unit must wait 1000 ms of launchTimer between launches. Other units
                // are limited only by ammo and by free slots.
                if (this.ammo > 0 && (GameCanvas.playerPlane != this || this.launchTimer >= 1000)) {
                    this.launchTimer = 0;
                    int free = -1;
                    for (int slot = 0; slot < 3; slot++) {
                        if (slotState[slot][0] == 0) {
                            free = slot;
                            break;
                        }
                    }
                    if (free != -1) {
                        // The slot records the launcher's draw position and the tile under it.
                        // updateSlots checks that tile when the launch sprite ends.
                        GameCanvas.latestLaunchSlot = free;
                        this.ammo--;
                        activeCount++;
                        slotSprites[free].restart();
                        slotState[free][3] = this.displayX;
                        slotState[free][4] = this.displayY;
                        slotState[free][0] = 1;
                        int[] cell = GameCanvas.toTileCoords(this.displayX, this.displayY);
                        slotState[free][1] = cell[0];
                        slotState[free][2] = cell[1];
                    }
                    if (this.fireRate > 0 && this.ammo == 0) {
                        this.fireRate = 0;
                    }
                }
                break;
            case 16:
                this.triggerPulled = true;
                // fall through
            case 20: {
                boolean fire = true;
                this.triggerPulled = true;
                // Fires only when burstTimer is at zero, so at most one shot per burstWait window.
                // Each shot adds 11 heat to gunHeat. From zero heat, shots 1 to 21 fire (21 × 11
                // = 231). Shot 22 would reach 242, so it is capped at 240 and the unit is locked
                // into overheat until updateHeat clears it.
                if (this.burstTimer == 0L) {
                    if (this.overheated) {
                        this.burstElapsed += elapsed;
                        if (this.burstElapsed >= this.burstWait) {
                            this.burstElapsed = 0L;
                        }
                        fire = false;
                    } else {
                        this.gunHeat += 11;
                        if (this.gunHeat >= 240) {
                            fire = false;
                            this.gunHeat = 240;
                            this.heatTimer = 0L;
                            this.overheated = true;
                        }
                    }
                } else {
                    fire = false;
                }
                // The player's unit plays the gun sound on a shot, and the overheat sound when a
                // window opens without firing.
                if (GameCanvas.playerPlane == this) {
                    if (fire) {
                        GameCanvas.playGunSound();
                    } else if (this.burstTimer == 0L) {
                        GameCanvas.playOverheatSound();
                    }
                }
                // For example, burstWait 250 and 50 ms frames: the shot fires at 0, the timer
                // reaches 250 on the fifth frame and resets, and the sixth frame fires again.
                this.burstTimer += elapsed;
                if (this.burstTimer >= this.burstWait) {
                    this.burstTimer = 0L;
                }
                if (fire) {
                    this.currentTarget = null;
                    if (this.secondarySprite != null) {
                        this.secondarySprite.restart();
                    } else {
                        this.sprite.setSequence(3);
                        this.sprite.play();
                        this.loadTimer = 0;
                    }
                    this.state = 2;
                    this.lockDistance = -1;
                    SlotList planes = GameCanvas.visibleAirUnits;
                    int count = planes.count();
                    planes.resetCursor();
                    // Diving targets are probed at their x plus a third of bounds[2], at x, and at
                    // x minus that third.
                    int spread = -this.sprite.getBounds()[2] / 3;
                    for (int i = 1; i <= count; i++) {
                        // Everything in visibleAirUnits is cast to AirUnit here, so only AirUnits may
                        // be put in that list.
                        AirUnit other = (AirUnit) planes.next();
                        short otherX = other.displayX;
                        short otherY = other.displayY;
                        if (!other.moving && other.allegiance != this.allegiance) {
                            if (other.diving) {
                                int probeX = otherX - spread;
                                for (int k = 0; k < 3 && this.currentTarget != other; k++) {
                                    if (inSights(probeX, otherY)) {
                                        this.currentTarget = other;
                                    }
                                    probeX += spread;
                                }
                            } else if (inSights(otherX, otherY)) {
                                this.currentTarget = other;
                            }
                        }
                    }
                    if (this.currentTarget != null) {
                        // The roll is 0..100. Strategy 1 hits on 71 of 101 outcomes, or 51 against
                        // a dodging target. With strategy 0 accuracy equals the roll, so the shot
                        // lands unless the target is dodging, and then it never does.
                        int roll = 0 + (GameObject.random.nextInt() & 0x7fffffff) % (100 - 0 + 1);
                        int accuracy = roll;
                        switch (this.strategy) {
                            case 1:
                                accuracy = 70;
                                break;
                            case 2:
                                accuracy = 80;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                accuracy = 90;
                                break;
                            default:
                                break;
                        }
                        // The dodge is tried before the roll, so a dodge started now already
                        // lowers accuracy for this shot.
                        this.currentTarget.tryDodge();
                        if (this.currentTarget.state == 3) {
                            accuracy -= 20;
                        }
                        if (roll <= accuracy) {
                            this.currentTarget.takeHit(false, this.shotDamage);
                        }
                    }
                }
                break;
            }
            case 17:
                // Dodge has a 2000 ms cooldown through dodgeTimer. Calls made during the cooldown
                // are ignored and do not restart it.
                if (this.dodgeTimer >= 2000L) {
                    this.dodgeTimer = 0L;
                    GameCanvas.clearSoundFlags();
                    if (this == GameCanvas.playerPlane) {
                        GameCanvas.controlsLocked = true;
                    }
                    this.sprite.setSequence(4);
                    this.sprite.restart();
                    this.state = 3;
                    this.enabled = false;
                }
                break;
            case 18:
                // The stopped manoeuvre has a 2000 ms cooldown. It saves the current speed and
                // holds the unit at 0 until the sprite ends.
                if (this.cooldownElapsed >= 2000L) {
                    this.cooldownElapsed = 0L;
                    GameCanvas.clearSoundFlags();
                    if (this == GameCanvas.playerPlane) {
                        GameCanvas.controlsLocked = true;
                    }
                    this.sprite.setSequence(5);
                    this.sprite.restart();
                    this.state = 4;
                    this.enabled = false;
                    this.moving = true;
                    this.savedSpeed = this.speed;
                    this.speed = 0;
                    this.accelerating = false;
                    this.speedTimer = 0;
                }
                break;
            case 19:
                this.accelerating = true;
                break;
            case 25:
                this.cruiseSpeed = 30;
                this.decelerating = true;
                break;
            default:
                break;
        }
        // Brings heading into 0..359 for negative values too. For example, -5 % 360 = -5, plus 360
        // = 355, and % 360 = 355.
        if (turned) {
            this.heading %= 360;
            this.heading += 360;
            this.heading %= 360;
        }
    }

    /**
     * Accepts a point within 20 degrees either side of heading and closer than lockDistance, then
     * lowers lockDistance. For example, with heading 5 the limits are -15 and 25; a point at 350
     * is shifted to -10 and accepted.
     */
    private boolean inSights(int x, int y) {
        if (guardTag10 != CheckTable.values[10]) return false;
        boolean inside = false;
        int dx = x - this.displayX;
        int dy = y - this.displayY;
        int dist = dx * dx + dy * dy;
        int angle = GameCanvas.angleOf(dx, -dy);
        int upper = this.heading + 20;
        int lower = this.heading - 20;
        int wrapped = angle;
        if (upper > 360 && wrapped < lower) {
            wrapped += 360;
        } else if (lower < 0 && wrapped > upper) {
            wrapped -= 360;
        }
        if ((dist < this.lockDistance || this.lockDistance == -1) && wrapped >= lower && wrapped <= upper) {
            this.lockDistance = dist;
            inside = true;
        }
        return inside;
    }

    public void setShowDanger(boolean show) {
        if (guardTag9 != CheckTable.values[9]) return;
        if (!show) {
            this.showDanger = false;
        } else {
            this.showDanger = true;
            // Sprites are loaded once and kept until releaseDangerState.
            if (this.dangerSprites == null) {
                this.dangerSprites = new AnimatedSprite[3];
                this.dangerPos = new int[3][2];
                this.dangerSprites[0] = AnimatedSprite.createSprite(8);
                this.dangerSprites[1] = AnimatedSprite.createSprite(9);
                this.dangerSprites[2] = AnimatedSprite.createSprite(10);
            }
            if (this.explosionSprites == null) {
                this.explosionSprites = new AnimatedSprite[6];
                this.explosionPos = new int[6][2];
                for (int i = 0; i < 6; i++) {
                    this.explosionSprites[i] = AnimatedSprite.createSprite(3);
                    this.explosionPos[i][0] = -1;
                }
            }
        }
    }

    /**
     * Releases both sprite sets and drops the position tables, so the next setShowDanger call
     * loads them again.
     */
    public void releaseDangerState() {
        if (guardTag8 != CheckTable.values[8]) return;
        if (this.dangerSprites != null) {
            for (int i = 0; i < 3; i++) {
                if (this.dangerSprites[i] != null) {
                    try {
                        this.dangerSprites[i].release();
                    } catch (Exception e) {
                        System.out.println("AirUnit releaseDangerState: " + e);
                    }
                    this.dangerSprites[i] = null;
                }
            }
        }
        this.dangerSprites = null;
        this.dangerPos = null;
        if (this.explosionSprites != null) {
            for (int i = 0; i < 6; i++) {
                if (this.explosionSprites[i] != null) {
                    this.explosionSprites[i].release();
                    this.explosionSprites[i] = null;
                }
            }
        }
        this.explosionSprites = null;
        this.explosionPos = null;
    }

    /**
     * Level 2 draws the three trail sprites and falls through to draw the puffs. Level 1 draws
     * only the puffs.
     */
    private void drawDanger(Graphics graphics) {
        if (guardTag10 != CheckTable.values[10]) return;
        switch (this.dangerLevel) {
            case 2:
                for (int i = 0; i < 3; i++) {
                    int px = this.dangerPos[i][0];
                    int py = this.dangerPos[i][1];
                    int x = GameCanvas.viewX + px + GameCanvas.cameraX;
                    int y = GameCanvas.viewY + py + GameCanvas.cameraY;
                    this.dangerSprites[i].paint(graphics, x, y);
                }
                // fall through
            case 1: {
                for (int i = 0; i < 6; i++) {
                    AnimatedSprite puff = this.explosionSprites[i];
                    int px = this.explosionPos[i][0];
                    int py = this.explosionPos[i][1];
                    if (px != -1) {
                        puff.paint(graphics, GameCanvas.viewX + px + GameCanvas.cameraX, GameCanvas.viewY + py + GameCanvas.cameraY);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void updateDanger(long elapsed) {
        if (guardTag11 != CheckTable.values[11]) return;
        // The level rises one step per call, at 50% and then 20% of maxHitPoints. Example: maxHitPoints 100
        // gives 50 and 20. Only respawn or release sets it back to 0.
        if (this.dangerLevel == 1 && this.hitPoints <= 20 * this.maxHitPoints / 100) {
            this.dangerLevel = 2;
            for (int i = 0; i < 3; i++) {
                this.dangerSprites[i].play();
            }
        } else if (this.dangerLevel == 0 && this.hitPoints <= 50 * this.maxHitPoints / 100) {
            this.dangerLevel = 1;
        }
        switch (this.dangerLevel) {
            case 2: {
                for (int k = 0; k < 3; k++) {
                    this.dangerSprites[k].advance(elapsed);
                    // back is 1, 5 and 11 for k 0 to 2. Each position steps back along the
                    // velocity scaled by speed, then 5 px sideways from heading using cosine and
                    // sine in thousandths. For example, posX 100, speed 50, velX 50 and back 5
                    // give 95.
                    int back = -1 + k * 6;
                    if (k == 0) {
                        back += 2;
                    }
                    if (this.speed > 0) {
                        this.dangerPos[k][0] = (this.posX * this.speed - back * this.velX) / this.speed;
                        this.dangerPos[k][1] = (this.posY * this.speed - back * this.velY) / this.speed;
                    } else {
                        this.dangerPos[k][0] = this.posX;
                        this.dangerPos[k][1] = this.posY;
                    }
                    int side = 5;
                    this.dangerPos[k][0] = side * GameCanvas.cosDegrees(this.heading) / 1000 + this.dangerPos[k][0];
                    this.dangerPos[k][1] = side * GameCanvas.sinDegrees(this.heading) / 1000 + this.dangerPos[k][1];
                }
            }
            // fall through
            case 1: {
                this.explosionTimer += elapsed;
                AnimatedSprite free = null;
                int freeIndex = -1;
                for (int k = 0; k < 6; k++) {
                    AnimatedSprite puff = this.explosionSprites[k];
                    if (this.explosionPos[k][0] != -1) {
                        puff.advance(elapsed);
                        if (!puff.isPlaying()) {
                            this.explosionPos[k][0] = -1;
                        }
                    }
                    if (free == null && this.explosionPos[k][0] == -1) {
                        free = puff;
                        freeIndex = k;
                    }
                }
                // Every 250 ms the first free puff starts 5 px behind the unit, or 14 px at level
                // 2. If all six puffs are playing, that tick places none.
                if (this.explosionTimer >= 250L) {
                    this.explosionTimer = 0L;
                    if (free != null) {
                        int back = 5;
                        if (this.dangerLevel == 2) {
                            back += 9;
                        }
                        if (this.speed > 0) {
                            this.explosionPos[freeIndex][0] = (this.displayX * this.speed - back * this.velX) / this.speed;
                            this.explosionPos[freeIndex][1] = (this.displayY * this.speed - back * this.velY) / this.speed;
                        } else {
                            this.explosionPos[freeIndex][0] = this.displayX;
                            this.explosionPos[freeIndex][1] = this.displayY;
                        }
                        int side = 5;
                        this.explosionPos[freeIndex][0] = side * GameCanvas.cosDegrees(this.heading) / 1000 + this.explosionPos[freeIndex][0];
                        this.explosionPos[freeIndex][1] = side * GameCanvas.sinDegrees(this.heading) / 1000 + this.explosionPos[freeIndex][1];
                        free.restart();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    static {
        // Default exit box: x 0..120, y 500..750, leaving past minX. The leash is off, deathStage
        // starts at -1 and the pool is built with size 10 and step 1.
        minX = 0;
        maxX = 120;
        minY = 500;
        maxY = 750;
        exitSide = 0;
        rangeLimit = -1;
        deathStage = -1;
        slotState = new int[3][5];
        slotSprites = new AnimatedSprite[3];
        slotEffects = new AnimatedSprite[3];
        engagedUnits = new AirUnit[3];
        slotUsage = new int[10];
        maxEngaged = 4;

        poolSize = 10;
        poolStep = 1;
        pool = new ObjectPool(new AirUnit(), poolSize, poolStep);
    }
}
