import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas whose game state is all static, so every instance shares it. Each method
 * starts with a key check and does nothing when the key differs.
 */
public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

	private static byte[][] byteArrays;
	private static byte[] byteData;
	private static int counter;
	public static byte[] sharedData;
	private static int stepCount;
	private static int offset;
	private static short shortValue;
	private static boolean flag;
	private static int timer;
	private static short[][] shortTables;
	private static Image[] images;
	public static int sharedValue;
	private static boolean updating;
	private static boolean drawing;
	private static int rangeLow;
	private static int rangeHigh;
	private static boolean ready;
	private static short bonusCount;
	private static short[] comboSequence;
	private static short[][] scriptTables;
	private static int bulletCount;
	private static boolean pending;
	private static int phase;
	private static String[] labels;
	private static int clampCamera;
	private static int frameCounter;
	private static boolean fireHeld;
	private static boolean active;
	private static byte difficulty;
	public static int gameMode;
	private static byte burstCount;
	public static int currentLevel;
	private static byte musicVolume;
	public static int currentStage;
	private static int[] difficultyTable;
	private static int npcCount;
	private static int bonusIndex;
	private static int bonusLimit;
	public static boolean optionFlag;
	private static int savedIndex;
	private static int savedCount;
	private static long elapsedMillis;
	private static int tickTotal;
	private static int tickLimit;
	private static int lastTick;
	private static int nextTick;
	private static int delayTicks;
	private static int exitCode;
	private static boolean inGameMode;
	private static boolean gameLost;
	private static Image backgroundImage;
	private static Image hudImageB;
	private static Image hudImage;
	private static Image gemImage;
	private static Image hudImageE;
	private static boolean musicPlaying;
	private static byte hudFrame;
	private static byte flagBits;
	private static byte hudRow;
	private static byte attempts;
	private static boolean isLoading;
	private static int deviceState;
	public static int earnedPoints;
	public static int bestScore2;
	public static int bestScore3;
	private static int trackIndex;
	private static int[][] comboTable;
	private static int[][] levelRoutes;
	private static int[] animTable;
	private static int trackCount;
	private static int trackVolume;
	private static int lastIndex;
	public static boolean isDemo;
	private static boolean inMenu;
	private static Image hudImageG;
	private static int animationStep;
	private static int cellW;
	private static int cellH;
	private static boolean itemVisible;
	private static int[] damageTable;
	private static boolean allowScroll;
	private static String lastMessage;
	private static byte titleState;
	private static byte titleStep;
	private static int colorIndex;
	private static byte[] colorCodes;
	private static byte maxDigit;
	private static byte healthA;
	private static byte healthB;
	private static byte minDigit;
	private static String[] entryNames;
	private static int[] entryScores;
	private static int lastHitIndex;
	public static final Font labelFont;

	// Integrity keys: each method returns early when its key does not match CheckTable.values
	public static int checkKey0 = 11851;
	public static int checkKey1 = 47981;
	public static int checkKey2 = 49818;
	public static int checkKey3 = 57524;
	public static int checkKey4 = 19483;
	public static int checkKey5 = 16130;
	public static int checkKey6 = 8125;
	public static int checkKey7 = 8149;

	private static final void drawSelectionBox(Graphics graphics, int index, int x, int y, int width, int height) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		// One more line than countLines reports. Each line is tileSize high, with a 2-pixel gap
		// between lines and none after the last: 3 lines at tileSize 12 give 3*12 + 2*3 - 2 = 40.
		int lineCount = countLines(index, width - 8) + 1;
		int textHeight = lineCount * tileSize() + 2 * lineCount - 2;

		// Centres the text in the box. textY is fixed here, so moving the box top below does not
		// move the text.
		int textY = y + (height >> 1) - (textHeight >> 1);
		// Text taller than the box would start above it, so the box top moves to 4 pixels above
		// the text.
		if (textY < y) {
			y = textY - 4;
		}

		// Grows the box so the text keeps a 4-pixel margin.
		if (textHeight >= height - 4) {
			height = textHeight + 4;
		}

		drawFramedRect(graphics, x, y, width, height);

		drawTextBlock(graphics, index, x + 4, textY, width - 8, textHeight, 0, 17);
	}

	private static final void drawCrossMarker(Graphics graphics, int x, int y, int scale) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		// Scale is at least 1, so the marker is never drawn at zero size.
		if (scale < 1) {
			scale = 1;
		}

		// The clip is the 16*scale square centred on the point, so only the marker can be painted.
		graphics.setClip(x - 8 * scale, y - 8 * scale, 16 * scale, 16 * scale);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(x - 2 * scale, y - 5 * scale, 4 * scale, 10 * scale);
		graphics.fillRect(x - 5 * scale, y - 2 * scale, 10 * scale, 4 * scale);
		graphics.fillRect(x - 3 * scale, y - 8 * scale, 6 * scale, 3 * scale);
		graphics.fillRect(x + 5 * scale, y - 3 * scale, 3 * scale, 6 * scale);
		graphics.fillRect(x - 3 * scale, y + 5 * scale, 6 * scale, 3 * scale);
		graphics.fillRect(x - 8 * scale, y - 3 * scale, 3 * scale, 6 * scale);
		// The red cross is drawn over the white one, leaving a white outline one scale unit wide.
		graphics.setColor(255, 0, 0);
		graphics.fillRect(x - scale, y - 6 * scale, 2 * scale, 12 * scale);
		graphics.fillRect(x - 6 * scale, y - scale, 12 * scale, 2 * scale);
		graphics.fillRect(x - 2 * scale, y - 7 * scale, 4 * scale, scale);
		graphics.fillRect(x + 6 * scale, y - 2 * scale, scale, 4 * scale);
		graphics.fillRect(x - 2 * scale, y + 6 * scale, 4 * scale, scale);
		graphics.fillRect(x - 7 * scale, y - 2 * scale, scale, 4 * scale);
	}

	private static final void drawTargetCircle(Graphics graphics, int x, int y, int radius) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		// Resets the clip to the full 240x320 screen before drawing three discs with diameters 16,
		// 8 and 2 times radius.
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(28, 154, 4);
		graphics.fillArc(x - 8 * radius, y - 8 * radius, 16 * radius, 16 * radius, 0, 360);
		graphics.setColor(255, 255, 255);
		graphics.fillArc(x - 4 * radius, y - 4 * radius, 8 * radius, 8 * radius, 0, 360);
		graphics.setColor(28, 154, 4);
		graphics.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
	}

	private static final void openMainMenu() {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}

		gameLost = true;
		exitCode = 4;
		requestRedraw();
		setKeyMap(levelRoutes);
		resetOptions(false);
	}

	private static final void startNewGame() {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}

		attempts = 0;
		burstCount = 0;
		currentLevel = 0;
		difficulty = 3;
		gameMode = 3;
		musicVolume = 0;
		currentStage = 0;
		bestScore2 = 0;
		saveSettings();
		resetOptions(false);
		inMenu = true;
		changeLevel(21);
		beginFadeOut(10070698);
	}

	private static final void loadSavedGame() {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}

		loadSettings();
		// attempts is capped at 8, and at the cap the running total comes from bestScore3, which
		// initScoreScreen fills when attempts is 8.
		if (attempts >= 8) {
			attempts = 8;
			bestScore2 = bestScore3;
		}
		currentLevel = burstCount = attempts;
		difficulty = 3;
		gameMode = 3;
		currentStage = musicVolume;
		resetOptions(false);
		inMenu = true;
	}

	private static final void resumeOrStart() {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}

		if (attempts > 0) {
			changeLevel(3);
		} else {
			startNewGame();
		}
	}

	public static final void enterLevel() {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		bestScore2 = 0;
		earnedPoints = 0;
		currentLevel = burstCount;
		gameMode = difficulty;
		currentStage = musicVolume;

		if (difficulty == 2) {
			npcCount = 0;
			bonusIndex = hudRow;
			// difficultyTable is indexed from hudRow - 3, so in difficulty 2 hudRow must be at
			// least 3.
			bonusLimit = difficultyTable[hudRow - 3];
		} else {
			npcCount = hudRow;
			bonusIndex = -1;
		}

		exitCode = 3;
		// The background image is dropped before System.gc so its memory can be reclaimed before
		// the fade.
		backgroundImage = null;
		System.gc();
		beginFadeOut(10070698);
	}

	private static final void setPaused(boolean paused) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}

		// comboSequence needs at least 8 entries. A preceding 8 steps bonusCount back by two, and
		// at 0 it wraps to 6 when entry 7 is 8.
		if (bonusCount > 0 && comboSequence[bonusCount - 1] == 8) {
			bonusCount -= 2;
			changeLevel(8);
		} else if (bonusCount == 0 && comboSequence[7] == 8) {
			bonusCount = 6;
			changeLevel(8);
		}
		// The music flag is always updated, but the track is only stopped or started outside game
		// mode.
		if (!paused) {
			if (!inGameMode) {
				stopTrack();
			}
			musicPlaying = false;
		} else {
			musicPlaying = true;
			if (!inGameMode) {
				startTrack();
			}
		}
	}

	private static final void confirmExit(boolean confirmed) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (confirmed) {
			leaveGame();

			exitCode = 10;
		} else {
			changeLevel(-1);
		}
	}

	private static final void confirmRestart(boolean confirmed) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		if (confirmed) {
			leaveGame();
			stopAllEffects();
			stopAllTracks();
			initTextTable();
			System.gc();
			lastIndex = -1;
			inGameMode = false;
			exitCode = 6;
			beginFadeOut(10070698);
			changeLevel(0);
		} else {
			changeLevel(9);
		}
	}

	private static final void confirmMenuReturn(boolean confirmed) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		if (confirmed) {
			leaveGame();
			stopAllEffects();
			stopAllTracks();
			exitCode = 3;
			backgroundImage = null;
			System.gc();
			beginFadeOut(10070698);
		} else {
			changeLevel(9);
		}
	}

	public static final void returnToTitle() {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		leaveGame();
		exitCode = 3;
		backgroundImage = null;
		startAnimation(2);
		System.gc();
		beginFadeOut(10070698);
	}

	public static final void startTutorial() {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		handleDeviceUnavailable();
		setKeyMap(comboTable);
		exitCode = 7;
		changeLevel(9);
	}

	private static final void setDifficulty(int level) {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}

		difficulty = (byte) level;
		changeLevel(12);
	}

	private static final void setSoundLevel(int level) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		burstCount = (byte) level;
		changeLevel(13);
	}

	private static final void setStage(int stage) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		musicVolume = (byte) stage;
		// Difficulty 0 goes to level 24, 2 to level 14 and 1 straight into the level. Any other
		// value leaves the level unchanged.
		switch (difficulty) {
		case 0:
			changeLevel(24);
			break;
		case 2:
			changeLevel(14);
			break;
		default:
			break;
		}
		if (difficulty == 1) {
			enterLevel();
		}
	}

	private static final void setStartLevel(int level) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		hudRow = (byte) level;
		enterLevel();
	}

	private static final void advanceLevel2() {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		if (attempts > hudFrame) {
			damageTable[0] = 6;
			switch (attempts) {
			case 5:
			case 8:
				// Adds 1 to the bits above bit 1 and keeps the low two bits: 5 becomes (1+1)<<2 |
				// 1 = 9. The + binds before <<.
				flagBits = (byte) (((flagBits >> 2) + 1 << 2) | (flagBits & 3));
				damageTable[1] = 2;
				damageTable[2] = attempts != 5 ? 8 : 7;
				// -1 ends the list of entries in damageTable.
				damageTable[3] = -1;
				break;
			case 6:
			case 9:
				// Adds 1 to the low two bits and keeps the rest: 5 becomes 4 | 2 = 6. A low pair
				// of 3 gives 4, which adds into bit 2.
				flagBits = (byte) ((flagBits & ~3) | ((flagBits & 3) + 1));
				damageTable[1] = 2;
				damageTable[2] = 9;
				damageTable[3] = -1;
				break;
			default:
				damageTable[1] = -1;
				break;
			}
			changeLevel(5);
			// hudFrame only advances once attempts is above 1.
			if (attempts > 1)
				hudFrame++;
		} else if (attempts == 9) {
			changeLevel(4);
		} else {
			changeLevel(23);
		}
	}

	private static final void drawScoreList(Graphics graphics, short[] data) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		// Text starts two rows below 64 and spans the whole rows that fit before 54 pixels from
		// the bottom. With tileSize 12 a row is 14: startX 92, width 174/14 = 12 rows = 168.
		int startX = 64 + ((tileSize() + 2) << 1);
		int width = ((320 - (64 + ((tileSize() + 2) << 1)) - 54) / (tileSize() + 2)) * (tileSize() + 2);

		if (inGameMode) {
			startX = 83 + (tileSize() + 2);
			// In game mode, with tileSize 12: startX 83 + 14 = 97, width (11 - 3) * 14 = 112.
			width = ((160 / (tileSize() + 2) - 3)) * (tileSize() + 2);
		}

		if (bulletCount == 6) {
			drawShadowText(graphics, "V" + lastMessage, 22, 64);
		}

		int rowY = 208;

		if (bulletCount == 21) {
			// Moves up two rows and ends up one row taller than the default width.
			startX -= (tileSize() + 2) << 1;
			width = ((320 - (64 + ((tileSize() + 2) << 1)) - 54) / (tileSize() + 2)) * (tileSize() + 2)
					- (tileSize() + 2) + ((tileSize() + 2) << 1);

			itemVisible = drawTextArrayWrapped(graphics, damageTable, 18, startX, rowY, width, cellW, 20, 1);

			if (itemVisible) {
				allowScroll = true;
			}

			// Until the whole text has been shown once, holding fire scrolls one pixel per call.
			if (!allowScroll && fireHeld) {
				isDemo = true;
				cellW++;
			}
		} else if (bulletCount == 5) {
			itemVisible = drawTextArray(graphics, damageTable, 18, startX, rowY, width, cellW, 20);
		} else if (bulletCount == 7) {
			itemVisible = drawTextArray(graphics, animTable, 18, startX, rowY, width, cellW, 17);
		} else if (bulletCount == 23) {
			drawLabelDelayed(graphics, String.valueOf(earnedPoints), 18, startX, 20);
		} else {
			itemVisible = drawTextBlock(graphics, damageTable[0], 18, startX, rowY, width, cellW, 3);
		}

		if (bulletCount != 23) {
			graphics.setClip(0, 0, 240, 320);

			int arrowX = 229;
			int topY = startX;

			int bottomY = startX + width;

			// The down arrow sits 7 pixels below the text area.
			bottomY += 7;

			// The up arrow appears once scrolled (cellW non-zero). For 21 it also waits until
			// scrolling is allowed.
			if ((bulletCount != 21 || (bulletCount == 21 && allowScroll)) && cellW != 0) {
				drawBlockShape(graphics, arrowX - 4, topY - 4, 0, 250, 250, 250);
			}

			if ((bulletCount == 21 && allowScroll && !itemVisible) || (bulletCount != 21 && !itemVisible)) {
				drawBlockShape(graphics, arrowX - 4, bottomY - 4, 1, 250, 250, 250);
			}
		}
	}

	private static final void initScoreScreen(short[] data) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		if (bulletCount == 6) {
			// MIDlet-Version is the version attribute from the application descriptor. It is shown
			// with a "V" prefix.
			lastMessage = GameMidlet.instance.getAppProperty("MIDlet-Version");
		}

		if (bulletCount == 6) {
			allowScroll = false;
		}

		if (inGameMode == false) {
			if (lastIndex != 1) {
				exitCode = 6;
				lastIndex = 1;
			}
		}

		// cellW is the scroll offset and always restarts at 0 on entry.
		cellH = data[2];
		cellW = 0;

		switch (bulletCount) {
		case 5:
			break;
		case 21:
			// The table depends on attempts: with attempts 3 it holds 74, 1, 75, 2, 22, 1, 16.
			damageTable[0] = 68 + attempts * 2;
			damageTable[1] = 1;
			damageTable[2] = 69 + attempts * 2;
			damageTable[3] = 2;
			damageTable[4] = 22;
			damageTable[5] = 1;
			damageTable[6] = 13 + attempts;
			resetCounter();
			break;
		case 22:
			damageTable[0] = 13 + attempts;
			break;
		case 23:
			earnedPoints = computeScore();
			// Points accumulate across levels. In mode 3 the total is saved, and at attempts 8 it
			// is also kept in bestScore3 for loadSavedGame.
			bestScore2 += earnedPoints;
			if (gameMode == 3) {
				if (attempts == 8) {
					bestScore3 = bestScore2;
				}
				saveSettings();
			}
			break;
		default:
			damageTable[0] = data[2];
			break;
		}

		isDemo = bulletCount != 21;
	}

	private static final void scrollItems(short[] data, int offset, int direction) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		if (bulletCount == 21 && !allowScroll) {
			return;
		}

		// Forward scrolling only works while more text remains, backward only while the offset is
		// positive. One step is one row.
		if ((direction > 0 && !itemVisible) || (direction < 0 && cellW > 0)) {
			cellW += direction * (tileSize() + 2);
			isDemo = true;
		}

		if (frameCounter > clampCamera) {
			isDemo = true;
		}
	}

	private static final void handleCommand(short[] data) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}

		switch (bulletCount) {
		case 4:
			loadHighScores();
			changeLevel(23);
			break;
		case 5:
			if (gameMode != 3) {
				loadHighScores();
			}
			if (attempts == 9) {
				changeLevel(4);
				break;
			}
			changeLevel(23);
			break;
		case 6:
			changeLevel(0);
			beginFadeOut(14925948);
			break;
		case 7:
			changeLevel(-1);
			if (bulletCount == 0) {
				beginFadeOut(14925948);
			}
			break;
		case 21:
			exitCode = 3;
			currentLevel = burstCount = attempts;
			difficulty = 3;
			gameMode = 3;
			musicVolume = 0;
			currentStage = 0;
			hudImageG = null;
			hudImageE = null;
			gemImage = null;
			hudImage = null;
			hudImageB = null;
			backgroundImage = null;
			System.gc();
			beginFadeOut(14925948);
			startAnimation(2);
			release();
			init(6275);
			release();
			init(2100);
			break;
		case 22:
			changeLevel(-1);
			break;
		case 23:
			// Mode 3 before attempt 9 goes to level 21. Other modes except 1 go to level 25. Mode
			// 1 or the final mode-3 attempt is checked for a high-score rank.
			if (gameMode == 3 && attempts < 9) {
				changeLevel(21);
				break;
			}
			if (gameMode != 1 && (gameMode != 3 || attempts != 9)) {
				isLoading = false;
				changeLevel(25);
				break;
			}
			loadHighScores();
			lastHitIndex = findScoreRank(bestScore2, elapsedMillis);
			if (lastHitIndex != -1) {
				changeLevel(17);
				break;
			}
			// No rank reached. finishScoreEntry reads this flag to subtract earnedPoints and go to
			// level 25.
			isLoading = true;
			changeLevel(1);
			break;
		default:
			break;
		}
	}

	private static final void drawEntries(Graphics graphics, short[] data) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}

		// cellW is the y of the first entry. Rows above the list top are skipped but still advance
		// y. The loop stops at the first non-positive score or at y 240.
		int drawX = cellW;
		int index;
		for (index = 0; index < entryScores.length; index++) {
			if (entryScores[index] <= 0) {
				break;
			}

			if (drawX < 64 + ((tileSize() + 2) << 1)) {
				drawX += tileSize() + 2;
				continue;
			}
			if (drawX >= 240) {
				break;
			}

			drawLabelDelayed(graphics, String.valueOf(index + 1) + " : " + entryNames[index], 20, drawX, 20);
			drawX += tileSize() + 2;

			drawLabelDelayed(graphics, String.valueOf(entryScores[index]), 180, drawX, 24);
			drawX += tileSize() + 2;
		}
		// Number of entries reached, compared with titleStep to decide on the down arrow.
		titleState = (byte) index;

		int arrowX = 238;
		int upperY;
		int lowerY = 252;
		if (backgroundImage == null) {
			upperY = 64 + ((tileSize() + 2) << 1) + 13;
		} else {
			upperY = 64 + ((tileSize() + 2) << 1) + 12;
		}

		graphics.setClip(0, 0, 240, 320);

		if (cellW < 64 + ((tileSize() + 2) << 1)) {
			drawBlockShape(graphics, arrowX - 4, upperY - 4, 0, 250, 250, 250);
		}

		if (titleState != titleStep) {
			drawBlockShape(graphics, arrowX - 4, lowerY - 4, 1, 250, 250, 250);
		}
	}

	private static final void scrollEntries(short[] data, int offset, int direction) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}

		if (direction == 0) {
			return;
		}

		// Down stops once the last entry is reached, and up stops at the starting offset.
		// Direction 1 moves the list up.
		if ((direction == 1 && titleState == titleStep)
				|| (direction == -1 && cellW == 64 + ((tileSize() + 2) << 1))) {
			return;
		}

		cellW -= direction * (tileSize() + 2);
		isDemo = true;
	}

	private static final void enterNameEntry(short[] data) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (lastIndex != 1) {
			exitCode = 6;
			lastIndex = 1;
		}
		loadHighScores();

		// The list starts two rows below 64, the same value scrollEntries treats as the top.
		cellW = 64 + ((tileSize() + 2) << 1);
		cellH *= 12;

		int index;
		for (index = 0; index < entryScores.length; index++) {
			if (entryScores[index] <= 0) {
				break;
			}
		}

		// titleStep counts the entries before the first non-positive score.
		titleStep = (byte) index;

		isDemo = true;
	}

	private static final void finishScoreEntry(short[] data) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}

		clearHighScores();

		if (isLoading) {
			bestScore2 -= earnedPoints;
			changeLevel(25);
			isLoading = false;
		} else {
			changeLevel(0);
			beginFadeOut(14925948);
		}
	}

	private static final void drawHeader(Graphics graphics, short[] data) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		int x = 70;
		int y = 158;
	}

	public static String formatTimestamp(long time) {
		if (checkKey5 != CheckTable.values[5]) {
			return null;
		}

		String prefix = "";
		// Always uses the fixed GMT+8 zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		if (calendar == null) {
			return "";
		}
		calendar.setTime(new Date(time));

		try {
			// Calendar months start at 0, hence +1. Hours and minutes are not zero-padded, so 7
			// minutes prints as "7".
			return prefix + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		} catch (Exception e) {
			return "";
		}
	}

	private static final void enterTextEntry(short[] data) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (lastIndex != 1) {
			exitCode = 6;
			lastIndex = 1;
		}
		colorCodes = new byte[3];
		colorIndex = 0;

		isDemo = true;
	}

	private static final void changeLetter(short[] data, int charOffset, int direction) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (charOffset != 0) {
			// Cycles over the three positions: past the end wraps to 0, below 0 wraps to 2.
			colorIndex += charOffset;
			if (colorIndex == 3) {
				colorIndex = 0;
			} else if (colorIndex < 0) {
				colorIndex = 3;
				colorIndex--;
			}
		}

		byte letter = colorCodes[colorIndex];

		if (direction != 0) {
			// Direction 1 steps the code down, except that healthB jumps to healthA and maxDigit
			// to minDigit. The other direction reverses this.
			if (direction == 1) {
				if (letter == healthB) {
					letter = healthA;
				} else if (letter == maxDigit) {
					letter = minDigit;
				} else {
					letter--;
				}
			} else {
				if (letter == minDigit) {
					letter = maxDigit;
				} else if (letter == healthA) {
					letter = healthB;
				} else {
					letter++;
				}
			}
		}

		colorCodes[colorIndex] = letter;

		isDemo = true;
	}

	private static final void saveScore(short[] data) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		// Inserts at the rank found by findScoreRank, stamped with the current time.
		insertScore(lastHitIndex, formatTimestamp(System.currentTimeMillis()), bestScore2);
		saveHighScores();
		changeLevel(1);
	}

	private static final void updateIdle() {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}
	}

	private static final void drawLabel(Graphics graphics, short[] data) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		int top = 100;
		if (inGameMode) {

			if (bulletCount == 7) {
				return;
			}
			if (bulletCount == 22) {
				return;
			}

			top = 100 + 10;
		} else {
			if (lastIndex == 1) {
				top = 64;
			} else {
				// Centres a row of text on y 103.
				top = 103 - tileSize() / 2;
			}
		}

		int strWidth = labelFont.stringWidth(labels[animationStep]);

		// Centres the label horizontally on the 240-pixel screen.
		drawTextBlock(graphics, animationStep, 120 - (strWidth >> 1), top, 132, 120, 0, 17);
	}

	private static final void setSelectedItem(short[] data) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		// data[2] selects the entry of labels that drawLabel shows.
		animationStep = data[2];
	}

}
