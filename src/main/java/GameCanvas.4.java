import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
	// Each guarded method returns early unless its key matches the entry in CheckTable.values.
	public static int checkKey0 = 0x2e4b;
	public static int checkKey1 = 0xbb6d;
	public static int checkKey2 = 0xc29a;
	public static int checkKey3 = 0xe0b4;
	public static int checkKey4 = 0x4c1b;
	public static int checkKey5 = 0x3f02;
	public static int checkKey6 = 0x1fbd;
	private static byte[][] imgBuffer;
	private static byte[] flagBytes;
	private static int repeatCount1;
	private static int repeatCount2;
	private static int[] dyScroll;
	public static byte[] musicData;
	public static short energy;
	private static int statsMode;
	private static int questSteps;
	private static Image bannerImage;
	private static short[][] particleList;
	private static short originX;
	private static short originY;
	private static short extentX;
	private static short extentY;
	private static boolean redrawAll;
	private static int cursorX;
	private static int cursorY;
	private static int cursorStep;
	private static short[][] particleList1;
	private static short[][] particleList2;
	private static short[][] particleList3;
	private static int frameTick;
	private static short[][][] frameList;
	private static byte mapHeight;
	private static byte mapCols;
	public static int viewportLeft;
	public static int viewportTop;
	public static int viewportWidth;
	private static int menuScroll;
	private static int menuScrollMax;
	private static byte defaultStyle;
	private static boolean soundOn;
	private static boolean vibrateOn;
	private static int keyState;
	private static int deathTimer;
	private static boolean menuOpen2;
	private static boolean keyPressed;
	private static boolean keyReleased;
	private static short dialogIndex;
	private static short[] dialogList;
	private static int bulletCount;
	private static boolean showHint;
	private static boolean advanceEnabled;
	private static int pageIndex;
	private static int pageCount;
	private static Player soundPlayer;
	private static byte soundIndex;
	private static int soundVolume;
	private static boolean soundLoop;
	private static short messageId;
	private static int messageTimer;
	private static boolean messageShown;
	private static boolean messageDone;
	private static boolean[][] canHit;
	private static boolean[][] blockedCells;
	private static short[] collisionBuffer;
	private static byte[] dirDy;
	private static long frameStartMillis;
	private static int carIndex;
	public static short activeSlot;
	private static boolean bossActive;
	private static boolean bossDefeated;
	private static int shakeX;
	private static int shakeY;
	private static int shakeTime;
	private static int shakePower;
	public static short[][][] levelData;
	private static boolean autoFire;
	private static long waveMillis;
	private static int ladderX;
	private static int lastWeapon;
	public static int gameMode;
	public static int currentLevel;
	public static int currentStage;
	private static int loadStep;
	private static int npcCount;
	private static int bonusCount;
	private static int bonusLimit;
	public static boolean bonusClaimed;
	private static int bonusTimer;
	private static long elapsedMillis;
	private static long currentMillis;
	public static int bestScore;
	public static int bestTime2;
	public static int bestCombo;
	public static boolean hasTimeLimit;
	public static boolean timerPaused;
	private static int dropTimer;
	private static boolean exitRequested2;
	public static boolean exitRequested;
	private static long lastInputMillis;
	private static long inputTimeout;
	private static int rewardIndex;
	private static int rewardCount;
	public static AirUnit menuHandler;
	public static int lastScore;
	public static int highScore;
	private static SlotList[] layers;
	public static SlotList allSprites;
	public static SlotList bossSprite;
	public static SlotList bulletList;
	public static SlotList drawList;
	public static SlotList carList;
	public static SlotList effectSprite;
	private static int exitCode;
	private static boolean inGameMode;
	private static boolean gameLost;
	private static Image backgroundImage;
	private static Image hudImageB;
	private static Image hudImage;
	private static Image hudImageE;
	private static Image hudImageD;
	private static int fadeColor;
	private static boolean isLoading;
	private static int bestTime;
	private static boolean menuOpen;
	public static int totalPoints;
	public static int earnedPoints;
	public static int lastScore2;
	public static int bonusPoints;
	private static boolean canExit;
	private static boolean confirmPending;
	private static int[][] comboTable;
	private static int[][] levelRoutes;
	private static int fadeStep;
	private static int bulletCount2;
	public static boolean isDemo;
	private static boolean gcDone;
	private static Image backgroundImage2;
	private static Image hudImageG;
	private static int cellH;
	private static boolean allowScroll;
	private static int lastHitIndex;
	private static boolean hasDouble;

	private static final void handleCollisions(SlotList movers, SlotList targets) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		int moverCount = movers.count();
		int targetCount = targets.count();
		movers.resetCursor();

		// Counts are taken before the loops, and next() follows resetCursor. The targets cursor is
		// reset for every mover, so each pair is visited once per direction and a mover is never
		// tested against itself.
		for (int moverIndex = 1; moverIndex <= moverCount; ++moverIndex) {
			GameObject mover;
			if ((mover = movers.next()).enabled) {
				targets.resetCursor();

				for (int targetIndex = 1; targetIndex <= targetCount; ++targetIndex) {
					GameObject target = targets.next();
					if (target != mover && target.enabled) {
						// Both tables are indexed by prevState, so every prevState must lie within
						// the table bounds. They are filled once after each level load and are
						// never cleared in this class.
						boolean hittable = canHit[mover.prevState][target.prevState];
						if (hittable && collideBoxes(mover, target, collisionBuffer)) {
							bounceCars(mover, target, 0, collisionBuffer);
						}

						// Only sector 0 is tested. Sector hits are passed to bounceCars as sector
						// + 1, so 0 always means a box hit. A single pair can get both calls in
						// the same frame.
						short sectorCount = 1;

						for (int sector = 0; sector < sectorCount; ++sector) {
							if (target.actionData[sector][0] == 1 && blockedCells[mover.prevState][target.actionData[sector][1]] && inSector(mover, target, (short) sector, collisionBuffer)) {
								bounceCars(mover, target, sector + 1, collisionBuffer);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * data[0] selects the handler, and values outside 0 to 5 are ignored. The same codes are used
	 * by updateEntity, handleEntityEvent and applyEntityEffect.
	 */
	private static final void drawEntity(Graphics g, short[] data) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		switch (data[0]) {
			case 0 :
				drawLabel(g, data);
				return;
			case 1 :
				drawLabel2(g, data);
				return;
			case 2 :
				drawScoreList(g, data);
				return;
			case 3 :
				drawHeader(g, data);
				return;
			case 4 :
				drawEntries(g, data);
				return;
			case 5 :
				drawCounter(g, data);
				return;
			default :
		}
	}

	private static final void updateEntity(short[] data) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}
		switch (data[0]) {
			case 0 :
				setSelectedItem(data);
				return;
			case 1 :
				setupMenu(data);
				return;
			case 2 :
				initScoreScreen(data);
				return;
			case 3 :
				startNameInput(data);
				return;
			case 4 :
				enterNameEntry(data);
				return;
			case 5 :
				resetPage(data);
				return;
			default :
		}
	}

	/**
	 * Type 0 has no event handler.
	 */
	private static final void handleEntityEvent(short[] data) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		switch (data[0]) {
			case 0 :
				return;
			case 1 :
				runEntryAction(data);
				return;
			case 2 :
				handleCommand(data);
				return;
			case 3 :
				saveScore(data);
				return;
			case 4 :
				finishScoreEntry(data);
				return;
			case 5 :
				enterMenu(data);
				return;
			default :
		}
	}

	/**
	 * Type 0 has no handler for dx/dy input.
	 */
	private static final void applyEntityEffect(short[] data, int dx, int dy) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}
		switch (data[0]) {
			case 0 :
				return;
			case 1 :
				moveSelection(data, dx, dy);
				return;
			case 2 :
				scrollItems(data, dx, dy);
				return;
			case 3 :
				changeLetter(data, dx, dy);
				return;
			case 4 :
				scrollEntries(data, dx, dy);
				return;
			case 5 :
				changePage(data, dx, dy);
				return;
			default :
		}
	}

	/**
	 * Commands 3 to 5 select start levels 5 down to 3. Commands 9 to 17 set sound level command -
	 * 9, and 18 to 20 set difficulty command - 18. Commands 31 to 35 and unknown values are
	 * ignored.
	 */
	private static final void dispatchCommand(int command) {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}
		switch (command) {
			case 0 :
				returnToTitle();
				return;
			case 1 :
				loadSavedGame();
				return;
			case 2 :
				startNewGame();
				return;
			case 3 :
				setStartLevel(5);
				return;
			case 4 :
				setStartLevel(4);
				return;
			case 5 :
				setStartLevel(3);
				return;
			case 6 :
				setStage(0);
				return;
			case 7 :
				setStage(1);
				return;
			case 8 :
				setStage(2);
				return;
			case 9 :
				setSoundLevel(0);
				return;
			case 10 :
				setSoundLevel(1);
				return;
			case 11 :
				setSoundLevel(2);
				return;
			case 12 :
				setSoundLevel(3);
				return;
			case 13 :
				setSoundLevel(4);
				return;
			case 14 :
				setSoundLevel(5);
				return;
			case 15 :
				setSoundLevel(6);
				return;
			case 16 :
				setSoundLevel(7);
				return;
			case 17 :
				setSoundLevel(8);
				return;
			case 18 :
				setDifficulty(0);
				return;
			case 19 :
				setDifficulty(1);
				return;
			case 20 :
				setDifficulty(2);
				return;
			case 21 :
				confirmExit(true);
				return;
			case 22 :
				confirmExit(false);
				return;
			case 23 :
				confirmMenuReturn(true);
				return;
			case 24 :
				confirmMenuReturn(false);
				return;
			case 25 :
				confirmRestart(true);
				return;
			case 26 :
				confirmRestart(false);
				return;
			case 27 :
				openMainMenu();
				return;
			case 28 :
				resumeOrStart();
				return;
			case 29 :
				setPaused(true);
				return;
			case 30 :
				setPaused(false);
				return;
			case 31 :
			case 32 :
			case 33 :
			case 34 :
			case 35 :
			default :
				return;
			case 36 :
				updateIdle();
		}
	}

	private static final boolean isStageComplete() {
		if (checkKey3 != CheckTable.values[3]) {
			return false;
		}
		boolean complete = false;
		switch (currentLevel) {
			case 0 :
				if (GameObject.killCounts[9] >= 6) {
					complete = true;
				}
				break;
			case 1 :
				if (GameObject.killCounts[6]
						+ GameObject.killCounts[11] >= 5) {
					complete = true;
				}
				break;
			case 2 :
				if (GameObject.killCounts[3] >= 1) {
					complete = true;
				}
				break;
			case 3 :
				if (GameObject.escapeCounts[7] >= 1) {
					complete = true;
				}
				break;
			case 4 :
				// This is true only while elapsedMillis is under 1000, because integer division
				// turns 999 into 0. Level 4 also needs at most 3 kills in slot 10.
				if (elapsedMillis / 1000L <= 0L) {
					if (GameObject.killCounts[10] <= 3) {
						complete = true;
					}
				}
				break;
			case 5 :
				if (GameObject.killCounts[2] >= 1) {
					if (GameObject.killCounts[11] + GameObject.killCounts[6] >= 13) {
						complete = true;
					}
				}
				break;
			case 6 :
				if (GameObject.killCounts[8] >= 1) {
					complete = true;
				}
				break;
			case 7 :
				if (elapsedMillis / 1000L <= 0L) {
					complete = true;
				}
				break;
			case 8 :
				if (GameObject.killCounts[1] >= 1) {
					complete = true;
				}
		}

		return complete;
	}

	/**
	 * Any kill in slot 0 always allows advancing, whatever the level.
	 */
	private static final boolean canAdvance() {
		if (checkKey1 != CheckTable.values[1]) {
			return false;
		}
		boolean allowed = false;
		switch (currentLevel) {
			case 3 :
				if (GameObject.killCounts[0] >= 1 || GameObject.killCounts[7] >= 4) {
					allowed = true;
				}
				break;
			case 4 :
				// On level 4 the clock test is the reverse of isStageComplete: at least one second
				// must remain, and slot 10 needs 4 or more kills, not 3 or fewer.
				if (GameObject.killCounts[0] >= 1 || (elapsedMillis / 1000L > 0L && GameObject.killCounts[10] >= 4)) {
					allowed = true;
				}
				break;
			case 6 :
				if (GameObject.killCounts[0] >= 1 || GameObject.escapeCounts[8] >= 1) {
					allowed = true;
				}
				break;
			default :
				if (GameObject.killCounts[0] >= 1) {
					allowed = true;
				}
		}

		return allowed;
	}

	private static final boolean isEncounterReady() {
		if (checkKey1 != CheckTable.values[1]) {
			return false;
		}
		boolean ready = false;
		switch (gameMode) {
			case 0 :
				if (GameObject.killCounts[4] >= npcCount) {
					ready = true;
				}
				break;
			case 2 :
				// bonusLimit is used as an index into killCounts, so it must be a valid slot.
				if (GameObject.killCounts[bonusLimit] >= 1) {
					ready = true;
				}
		}

		return ready;
	}

	private static final boolean hasKey() {
		if (checkKey6 != CheckTable.values[6]) {
			return false;
		}
		boolean found = false;
		byte slot = 0;
		// This is the same slot 0 test that canAdvance uses by default.
		if (GameObject.killCounts[slot] >= 1) {
			found = true;
		}

		return found;
	}

	// Advances the main state machine by the elapsed time in milliseconds.
	private static final void updateState(long delta) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}
		// Delta is zeroed here so the frame that clears a loss advances no timers.
		if (gameLost) {
			if (exitCode != 1) {
				stopAllEffects();
				gameLost = false;
				delta = 0L;
			}

			if (exitCode == 7) {
				isDemo = true;
			}
		}

		switch (exitCode) {
			case 1 :
				menuOpen2 = true;
				inGameMode = false;
				loadSettings();
				init(6275);
				release();
				System.gc();
				init(2100);
				initTextTable();
				setTextMode(bestTime);
				loadProgressImage();
				loadResources();
				setupScreen();
				setViewport(0, 0, 240, 320);
				AirUnit.targetList = new SlotList(40);
				carList = new SlotList(10);
				bossSprite = new SlotList(40);
				bulletList = new SlotList(10);
				drawList = new SlotList(50);
				effectSprite = new SlotList(25);

				// The five layer lists must exist before the level loads, because state 4 indexes
				// them by sprite.layer.
				for (int layer = 0; layer < 5; ++layer) {
					layers[layer] = new SlotList(40);
				}

				advanceEnabled = true;
				showHint = true;
				menuOpen = true;
				loadLevelData("/i");
				changeLevel(15);
				System.gc();
				setKeyMap(comboTable);
				initInput();
				exitCode = 2;
				hasDouble = true;
				break;
			case 2 :
				menuOpen2 = true;
				if (updateSplash(delta)) {
					exitCode = 6;
					beginFadeOut(10070698);
				}
				break;
			case 3 :
				// The level is loaded only after the transition has finished. Until then this
				// state just waits.
				if (!updateTransition(delta)) {
					stopTrack();
					stopMusic();
					hudImageD = null;
					hudImageE = null;
					hudImage = null;
					hudImageB = null;
					backgroundImage = null;
					backgroundImage2 = null;
					hudImageG = null;
					System.gc();
					resetOptions(false);
					reportProgress(1);
					initTextTable();
					gcDone = false;
					System.gc();
					releaseStageImages();
					reportProgress(2);
					menuOpen2 = true;
					inGameMode = true;
					reportProgress(3);
					switch (gameMode) {
						case 0 :
						case 2 :
							currentMillis = 0L;
							hasTimeLimit = false;
							timerPaused = false;
							break;
						case 1 :
							npcCount = 3;
							currentMillis = 0L;
							hasTimeLimit = false;
							timerPaused = false;
					}

					// Mode 3 loads with step 0, and every other mode uses step 5.
					if (gameMode != 3) {
						loadStep = 5;
					} else {
						loadStep = 0;
					}

					bonusClaimed = false;
					bossActive = false;
					bossDefeated = false;
					bestCombo = 0;
					bestScore = 0;
					bestTime2 = 0;
					exitRequested = false;
					lastInputMillis = 0L;
					inputTimeout = 0L;
					menuHandler = null;
					defaultStyle = -1;
					AirUnit.rangeLimit = -1;
					autoFire = false;
					ladderX = 0;
					carIndex = 0;
					lastWeapon = -1;
					startAnimation(9);

					try {
						DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream("/d"));
						levelData = GameObject.readLevelData(stream);
						stream.close();
						stream = null;
						System.gc();
					} catch (Exception e) {
					}

					advanceAnimationOne();
					reportProgress(5);
					GameObject.levelData = new short[levelData.length][][];

					// Each entry holds its payload length in element 0, and the payload starts at
					// element 2. For example, {3, x, a, b, c} is copied as {a, b, c}. Element 1 is
					// not copied.
					for (int group = 0; group < levelData.length; ++group) {
						GameObject.levelData[group] = new short[levelData[group].length][];
						for (int entry = 0; entry < levelData[group].length; ++entry) {
							short length = levelData[group][entry][0];
							GameObject.levelData[group][entry] = new short[length];
							System.arraycopy(levelData[group][entry], 2, GameObject.levelData[group][entry], 0, length);
						}
					}

					reportProgress(6);
					createAirUnit(1, 32, 160);
					reportProgress(6);
					GroundUnit groundUnit = GroundUnit.create(257);
					groundUnit.release2(true);
					groundUnit = null;
					if (currentLevel == 7 || gameMode != 3) {
						AirUnit.attackMode = true;
					}

					advanceAnimationOne();
					reportProgress(6);
					if (gameMode == 3) {
						// Mode 3 takes its stage from dirDy, indexed by level. The stage then
						// picks defaultStyle: stage 1 gives 2, stage 2 gives 4, and any other
						// gives 3.
						currentStage = dirDy[currentLevel];
					}

					switch (currentStage) {
						case 1 :
							defaultStyle = 2;
							break;
						case 2 :
							defaultStyle = 4;
							break;
						default :
							defaultStyle = 3;
					}

					loadLevel(currentLevel, loadStep, 9);
					reportProgress(7);
					// Map size in columns and rows, times 32. For example, 20 columns gives 640.
					lastScore = mapCols * 32;
					highScore = mapHeight * 32;
					buildLevel();
					reportProgress(8);
					buildSwapTable();
					if (gameMode == 3) {
						autoFire = true;
						waveMillis = 0L;
					}

					release();
					init(6275);
					release();
					init(2100);
					onPause();
					// menuHandler is set to null above and dereferenced here, so one of the calls
					// in between must assign it.
					menuHandler.state = 7;
					// Integer arithmetic truncates: a topSpeed of 250 gives 8250 / 100 = 82.
					menuHandler.cruiseSpeed = menuHandler.topSpeed * 33 / 100;
					menuHandler.enabled = false;
					menuHandler.moving = true;
					menuHandler.wasChasing = menuHandler.chasing;
					menuHandler.evading = true;
					menuHandler.chasing = false;
					menuHandler.pendingDive = true;
					elapsedMillis = currentMillis;
					switch (gameMode) {
						case 0 :
						case 1 :
						case 2 :
							spawnPlayer();
					}

					advanceAnimationOne();
					// Raw and copied level data are dropped once the level is built. This must
					// happen after spawnPlayer and before getPool.
					levelData = (short[][][]) ((short[][][]) null);
					releaseResources();
					GameObject.levelData = (short[][][]) ((short[][][]) null);
					reportProgress(9);
					allSprites = GameObject.getPool();
					setKeyMap(levelRoutes);
					focusCamera(menuHandler.spawnX, menuHandler.spawnY);
					int spriteCount = allSprites.count();
					if (gameMode == 3) {
						if (AirUnit.behavior == 2) {
							AirUnit.targetList.clear();
							allSprites.resetCursor();

							// The target list must be complete before findTarget runs, so it is
							// built in its own pass. An activeSlot of -1 accepts every slot.
							for (int index = 1; index <= spriteCount; ++index) {
								GameObject sprite = allSprites.next();
								if (sprite.ready && sprite.stateCode == ((GameObject) menuHandler).stateCode && (activeSlot == -1 || sprite.slotIndex == activeSlot)) {
									AirUnit.targetList.add(sprite);
								}
							}

							allSprites.resetCursor();

							for (int index = 1; index <= spriteCount; ++index) {
								GameObject sprite = allSprites.next();
								if (sprite.isGuided && sprite.stateCode != ((GameObject) menuHandler).stateCode && ((AirUnit) sprite).strategy != 0 && !((AirUnit) sprite).retreating && sprite.state != 11) {
									((AirUnit) sprite).findTarget();
								}
							}
						}

						if (AirUnit.behavior == 1) {
							// The loop dereferences captured, so findCaptured(1) must return a
							// sprite whenever behavior is 1.
							GameObject captured = AirUnit.findCaptured(1);

							for (GameObject sprite = allSprites.first(); sprite != null; sprite = allSprites.next()) {
								if (sprite.isGuided && sprite.stateCode == captured.stateCode && ((AirUnit) sprite).strategy != 0) {
									((AirUnit) sprite).setLockTarget(captured);
								}
							}
						}
					}

					advanceAnimationOne();
					allSprites.resetCursor();

					// sprite.layer must lie within 0 to 4, the five lists created in state 1.
					for (int index = 1; index <= spriteCount; ++index) {
						GameObject sprite = allSprites.next();
						layers[sprite.layer].add(sprite);
					}

					reportProgress(10);
					canHit[1][2] = true;
					canHit[2][2] = true;
					blockedCells[1][1] = true;
					blockedCells[1][2] = true;
					blockedCells[2][3] = true;
					advanceAnimationOne();
					exitCode = 5;
				}
				hasDouble = true;
				break;
			case 5 :
				exitCode = 4;
				beginFadeIn(bulletCount2 != 0 ? 10070698 : 10070698);
				delta = 0L;
				// No break here on purpose: state 5 falls through into state 4, so the first
				// gameplay frame runs right after the fade-in starts, with delta forced to 0 so no
				// time passes on that frame.
				confirmPending = true;
			case 4 :
				if (canExit) {
					startTutorial();
					canExit = false;
				}

				boolean transitioning = updateTransition(delta);
				if (transitioning) {
					delta = 0L;
				}

				menuOpen2 = transitioning;
				// When timerPaused is set the clock runs down and stops at 0 instead of counting
				// up. The time tests in isStageComplete and canAdvance read this value.
				if (timerPaused) {
					elapsedMillis -= delta;
					if (elapsedMillis <= 0L) {
						elapsedMillis = 0L;
					}
				} else {
					elapsedMillis += delta;
				}

				updateGameplay(delta);
				if (menuHandler.alerted && menuHandler.cooldown) {
					// The flag flips once dropTimer reaches 75 ms, and the timer then restarts
					// from 0, dropping any overshoot. With 40 ms frames it reaches 80 and flips
					// every second frame.
					dropTimer = (int) (dropTimer + delta);
					if (dropTimer >= 75) {
						dropTimer = 0;
						exitRequested2 = !exitRequested2;
					}
				} else {
					dropTimer = 0;
					exitRequested2 = false;
				}

				SlotList sprites = allSprites;
				sprites.count();
				updateEffects(delta);
				AirUnit.updateSlots();
				sprites.update(delta);
				int activeCount = sprites.count();
				drawList.clear();
				bossSprite.clear();
				bulletList.clear();
				carList.clear();
				effectSprite.clear();
				sprites.resetCursor();

				// The lists are rebuilt every frame. Visible sprites are split into guided and
				// unguided. Guided sprites that are off screen and not in states 8 to 11 go to
				// carList.
				for (int index = 1; index <= activeCount; ++index) {
					GameObject sprite = sprites.next();
					if (sprite.isOnScreen()) {
						drawList.add(sprite);
						if (sprite.isGuided) {
							bulletList.add(sprite);
						} else {
							bossSprite.add(sprite);
						}
					} else if (sprite.isGuided && sprite.state != 9 && sprite.state != 11 && sprite.state != 10 && sprite.state != 8) {
						carList.add(sprite);
					}

					// The cast is reached only for ready sprites whose stateCode differs from the
					// player's. Any such sprite that is not a GroundUnit throws
					// ClassCastException.
					if (sprite.ready && sprite.stateCode != ((GameObject) menuHandler).stateCode && ((GroundUnit) sprite).firing) {
						effectSprite.add(sprite);
					}
				}

				for (int layer = 0; layer < 5; ++layer) {
					layers[layer].clear();
				}

				int visibleCount = drawList.count();
				drawList.resetCursor();

				// Layers hold visible sprites only, so drawing and collisions skip anything off
				// screen.
				for (int index = 1; index <= visibleCount; ++index) {
					GameObject sprite = drawList.next();
					layers[sprite.layer].add(sprite);
				}

				// Guided visible sprites are tested against every visible sprite.
				handleCollisions(bulletList, drawList);
				AirUnit.updateSlotPhases(delta);
				GroundUnit.updateEffects(delta);
				if (menuHandler.state != 8) {
					clampCameraPosition();
				}

				applyMarker(delta);
				flushScroll();
				// Once exitCode is 8, neither end handler runs again.
				if (isGoalReached() && exitCode != 8) {
					endStage();
				} else if (isGameOver() && exitCode != 8) {
					if (gameMode != 3) {
						endRound();
					} else if (!bonusClaimed) {
						if (timerPaused) {
							hasTimeLimit = false;
						}

						playEffect(107);
						bonusClaimed = true;
					}
				}

				// Mode 3 on levels 0 to 2 spawns units 100 and 101 on two successive frames once
				// the player's countdown is at most half of countdownMax. carIndex is reset to 0
				// when a level loads, so no more than two are spawned per load. Waves do not
				// advance on those frames.
				if (currentLevel != 0 && currentLevel != 1 && currentLevel != 2 || carIndex > 1 || menuHandler.countdown > menuHandler.countdownMax / 2 || gameMode != 3) {
					if (autoFire && !transitioning) {
						advanceWave(delta);
					}
				} else {
					spawnUnit(100 + carIndex, true);
					++carIndex;
				}
				break;
			case 6 :
				menuOpen2 = true;
				if (updateTransition(delta)) {
					break;
				}
				// A bulletCount of 9 moves to state 7 without loading images or starting a fade.
				if (bulletCount != 9) {
					setKeyMap(comboTable);
					if (bulletCount2 == 1) {
						loadMenuImages();
						if (bulletCount == 21) {
							// This is the stored cellH minus the rows that fit in the list area,
							// minus one, clamped at 0. With s = getCellSize() + 2, it subtracts
							// ((202 - 2s) / s * s - s) / s. For example, a cell size of 14 gives s
							// = 16: 170 / 16 = 10 rows, times 16 is 160, minus 16 is 144, divided
							// by 16 gives 9.
							cellH = countLines(cellH, 144) - ((320 - (64 + (getCellSize() + 2 << 1)) - 54) / (getCellSize() + 2) * (getCellSize() + 2) - (getCellSize() + 2)) / (getCellSize() + 2);
							if (cellH < 0) {
								cellH = 0;
							}
						}

						beginFadeIn(14925948);
					} else {
						loadGameImages();
						beginFadeIn(10070698);
					}
				}

				hasDouble = true;
				exitCode = 7;
				break;
			case 7 :
				boolean fading = updateTransition(delta);
				if (fading) {
					delta = 0L;
					isDemo = true;
				}

				menuOpen2 = fading;
				if (bulletCount == 21 && !allowScroll) {
					// On screen 21 without scrolling, the frame timer result replaces the isDemo
					// value set by the fade.
					isDemo = tickFrameTimer(delta);
				}

				onTimerTick(delta);
				break;
			case 8 :
				menuOpen2 = false;
				frameStartMillis -= delta;
				// After the countdown, play resumes in state 4. If the boss has been defeated, the
				// state becomes 6 and leads to the results screens.
				if (deathTimer > 0 && frameStartMillis <= 0L) {
					frameStartMillis = 0L;
					resetSprites();
					exitCode = 4;
					delta = 0L;
					if (autoFire) {
						advanceWave(delta);
					}

					if (bossActive) {
						bossActive = false;
						onBossDefeat();
					}

					if (bossDefeated) {
						exitCode = 6;
						resetCombo();
						beginFadeOut(10070698);
						stopTrack();
						stopMusic();
						initTextTable();
						System.gc();
						releaseTextures();
						if (gameMode != 3 && gameMode != 1) {
							inGameMode = false;
							exitCode = 6;
							bulletCount2 = 0;
							changeLevel(25);
							beginFadeOut(10070698);
						} else {
							prepareRewards();
							earnedPoints = computeScore();
							lastScore2 += earnedPoints;
							// A rank of -1 means the score did not place, so the game goes to
							// screen 1 instead of screen 17.
							lastHitIndex = findScoreRank(lastScore2, elapsedMillis);
							isLoading = true;
							bulletCount2 = -1;
							if (lastHitIndex != -1) {
								changeLevel(17);
							} else {
								changeLevel(1);
							}

							inGameMode = false;
							beginFadeOut(14925948);
						}
					}
				}
				break;
			case 10 :
				initTextTable();
				menuOpen2 = true;
				release();
				disposeOffscreen();
				System.gc();
				M.shutdown();
				break;
			// State 14 does nothing and stays put until another handler changes exitCode.
			case 14 :
				break;
			case 9 :
			case 11 :
			case 12 :
			case 13 :
			// Unknown states, including 9 and 11 to 13, restart from state 1.
			default :
				exitCode = 1;
				break;
		}

	}

	private static final void checkIntegrityTable() {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}
	}

}
