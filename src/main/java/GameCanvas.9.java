import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends FullCanvas implements Runnable, PlayerListener
{
	private static byte[][] resourceData;
	private static byte[] tempBuffer;
	private static Graphics backBuffer;
	private static boolean screenDirty;
	private static Image[] images;
	public static int resultValue;
	private static boolean loadingDone;
	private static boolean inputEnabled;
	private static int loadStep;
	private static boolean gameStarted;
	private static boolean gameOver;
	private static boolean levelComplete;
	private static short[][] menuData;
	private static int menuType;
	private static int menuParam;
	private static boolean soundOptionSet;
	private static boolean lightsOn;
	private static Player player;
	private static boolean loopingEnabled;
	private static boolean soundOn;
	private static String[] texts;
	private static boolean textLoaded;
	private static boolean touchEnabled;
	private static byte gameVariant;
	private static byte gameMode;
	private static long elapsedTime;
	public static int bonusCountLarge;
	public static int bonusCountMedium;
	public static int bonusCountSmall;
	private static int offsetX;
	private static int offsetY;
	private static int scrollX;
	private static int scrollY;
	public static GameCanvas instance;
	private static Display display;
	private static int screenState;
	private static boolean inGame;
	private static boolean running;
	private static boolean repaintEnabled;
	private static long lastFrameTime;
	private static boolean paused;
	private static Image arrowLeftImage;
	private static Image arrowRightImage;
	private static boolean soundSupported;
	private static boolean musicPlaying;
	private static boolean effectPlaying;
	private static boolean effect0Playing;
	private static boolean effect2Playing;
	private static int currentMusic;
	private static int currentEffect;
	private static boolean menuMusicLoaded;
	private static boolean resumeMusic;
	private static byte unlockedLevels;
	private static byte progressCode;
	private static byte selectedNumber;
	private static byte savedGameState;
	private static boolean firstLaunch;
	private static int optionsValue;
	private static boolean returnToMainMenu;
	public static int totalPoints;
	public static int totalPlayTime;
	private static int cursorX;
	private static int cursorY;
	private static int cellX;
	private static int cellY;
	private static int cellWidth;
	private static int cellHeight;
	private static int popupState;
	public static boolean notFirstRun;
	private static int menuScroll;
	private static int menuIdx;
	private static int entryCount;
	private static byte numberOffset;
	private static String[] highScoreDates;
	private static int[] highScores;
	private static boolean highScoresLoaded;
	private static boolean deviceUnavailable;
	private static boolean playersLoaded;
	public static final Font font;
	public static final int fontHeight;
	// integrity keys, each method returns early when its key differs from CheckTable
	public static int checkKey0 = 11851;
	public static int checkKey1 = 47981;
	public static int checkKey2 = 49818;
	public static int checkKey3 = 57524;
	public static int checkKey4 = 19483;
	public static int checkKey5 = 16130;
	public static int checkKey6 = 8125;
	public static int checkKey7 = 8149;

	// draws the selected menu text with arrows on both sides
	private static final void drawMenuSelector(Graphics graphics, short[] entry)
	{
		if(checkKey2 != CheckTable.keys[2])return;
		int textWidth = font.stringWidth(texts[menuIdx]);
		int leftX;
		int rightX;

		// Text narrower than 196 px gets arrows beside it around center x 120. A width of 100 puts
		// them at 54 and 176. Wider text pins them near the 240 px screen edges.
		if (textWidth < 196)
		{
			leftX = 120 - (textWidth >> 1) - 16;
			rightX = 120 + (textWidth >> 1) + 6;
		}
		else
		{
			leftX = 6;
			rightX = 228;
		}

		int textY;

		if (!inGame && popupState != 0)
		{
			textY = 110;
		}
		else
		{
			textY = 158;
		}

		// fontHeight - 5 >> 1 parses as (fontHeight - 5) >> 1, which centers the arrows on the
		// text line.
		drawArrows(graphics, leftX, rightX, textY + (fontHeight - 5 >> 1));
		drawTextBlock(graphics, menuIdx, 120 - (textWidth >> 1), textY, 132, 320 - textY, 0, 3);
	}

	private static final void drawArrows(Graphics graphics, int leftX, int rightX, int y)
	{
		if(checkKey0 != CheckTable.keys[0])return;
		// Each arrow gets its own 50x50 clip starting 10 px above and left of its position.
		graphics.setClip(leftX - 10, y - 10, 50, 50);
		drawArrowSprite(graphics, leftX - 4, y + 2 - 2, 2, 250, 250, 250);
		graphics.setClip(rightX - 10, y - 10, 50, 50);
		drawArrowSprite(graphics, rightX + 6 - 4, y + 2 - 2, 3, 250, 250, 250);
	}

	private static final void setupMenu(short[] entry)
	{
		if(checkKey3 != CheckTable.keys[3])return;
		if (!inGame && popupState != 0 && menuType != 25)
		{
			screenState = 6;
			popupState = 0;
		}

		entryCount = (entry.length - 2) / 3;//3 parameters on item and 2 for header

		if (menuType == 2 && savedGameState > 0)
		{
			// Menu 2 preselects item 1 when a saved game exists.
			entry[1] = 1;
		}

		// entry[1] holds the selected item; its text index is the first of its three fields, at
		// n*3+2.
		menuIdx = entry[(entry[1] * 3) + 2];
		notFirstRun = true;
	}

	private static final void moveSelection(short[] entry, int dir, int newIdx)
	{
		if(checkKey7 != CheckTable.keys[7])return;
		onSelectionChanged(dir, newIdx);

		if (dir == 0)
		{
			return;
		}

		// The new index is computed before the per-menu item count, and wrapping happens only
		// after that count is known.
		short idx = (short) (entry[1] + dir);
		short itemCount = (short) entryCount;

		switch (menuType)
		{
			case 2:
				itemCount = savedGameState <= 0 ? (short) 1 : (short) 2;
				break;

			case 8:
				// Menu 8 always stays on its first item.
				idx = 0;
				break;

			case 9:
				// item 1 is skipped unless the variant is 3
				if (gameVariant != 3 && idx == 1)
				{
					// The skip follows the direction of travel, so moving down from 0 lands on 2
					// and moving up from 2 lands on 0. If only two items exist, 2 then wraps to 0.
					if (dir == 1)
					{
						idx++;
						break;
					}
					idx--;
				}
				break;

			case 12:
				itemCount = (short) unlockedLevels;
				break;

			case 13:
				// The upper bits of progressCode give the count minus one; progressCode 9 gives 3
				// items.
				itemCount = (short) ((progressCode >> 2) + 1);
				break;

			case 14:
				// The low two bits give 0..3 items; a zero is raised to 1 below.
				itemCount = (short) (progressCode & 3);
				break;

			default:
				break;
		}

		// At least one item is kept so wrapping never yields index -1.
		if (itemCount == 0)
		{
			itemCount++;
		}

		if (idx < 0)//needed to loop the menu
		{
			idx = (short) (itemCount - 1);
		}
		else
		if (idx >= itemCount)
		{
			idx = 0;
		}

		entry[1] = idx;
		menuIdx = entry[(short) ((short) (idx * 3) + 2)];
		notFirstRun = true;
	}

	private static synchronized void runEntryAction(short[] entry)
	{
		if(checkKey3 != CheckTable.keys[3])return;
		// Each item is three shorts after a two-short header: text index, submenu id, command. The
		// command of item n sits at n*3+4, so item 1 reads entry[7].
		int cmdPos = (entry[1] * 3) + 2 + 2;

		if (entry[cmdPos] >= 0)//command
		{
			dispatchCommand(entry[cmdPos]);

			if (menuType == 2)
			{
				// Running any command in menu 2 moves on to menu 21.
				changeMenu(21);
				setFade(14925948);
			}
			else
			if (menuType == 15 && returnToMainMenu)
			{
				returnToMainMenu = false;
				changeMenu(0);
			}
		}
		else//submenu
		{
			// A negative command marks a submenu item, whose menu id is stored one slot before the
			// command.
			cmdPos--;
			changeMenu(entry[cmdPos]);

			if (!inGame && (entry[cmdPos] == 1 || entry[cmdPos] == 6 || entry[cmdPos] == 7))
			{
				setFade(10070698);
			}
		}
	}

	private static final void drawNumberSelector(Graphics graphics, short[] entry)
	{
		if(checkKey3 != CheckTable.keys[3])return;
		// Arrow positions are worked out as if the number were centered in 240 px, 32 px before
		// its start and 24 px past its end.
		int leftX = (240 - font.stringWidth(new StringBuffer().append("").append(selectedNumber + numberOffset).toString())) / 2 - 32;
		int rightX = (240 + font.stringWidth(new StringBuffer().append("").append(selectedNumber + numberOffset).toString())) / 2 + 24;
		drawShadowText(graphics, new StringBuffer().append("").append(selectedNumber + numberOffset).toString(), 120, 155);

		// Arrow images are used when present; otherwise the arrow sprites are drawn.
		if (arrowLeftImage != null)
		{
			graphics.setClip(leftX, 158, 12, 6);
			graphics.drawImage(arrowLeftImage, leftX, 158, 0);
			graphics.setClip(rightX, 158, 12, 6);
			graphics.drawImage(arrowRightImage, rightX, 158, 0);
		}
		else
		{
			drawArrows(graphics, leftX, rightX, 158);
		}
	}

	private static final void initNumberSelector(short[] entry)
	{
		if(checkKey6 != CheckTable.keys[6])return;
		selectedNumber = 1;
		notFirstRun = true;
	}

	// cycles the selected number through 1..9
	private static final void changeNumber(short[] entry, int dir, int newIdx)
	{
		if(checkKey2 != CheckTable.keys[2])return;
		if (dir == 0)
		{
			return;
		}

		// The wrap checks only 10 and 0, so steps of plus or minus one keep the value in 1..9.
		selectedNumber += dir;

		if (selectedNumber == 10)
		{
			selectedNumber = 1;
		}
		else
		if (selectedNumber == 0)
		{
			selectedNumber = 9;
		}

		notFirstRun = true;
	}

	private static final void selectSpecial(short[] entry)
	{
		if(checkKey5 != CheckTable.keys[5])return;
		runSpecialAction();
	}

	private static final int calculateScore()
	{
		if(checkKey2 != CheckTable.keys[2])return 0;
		int score;

		// modes 4 and 7 get no time penalty
		if (gameMode != 4 && gameMode != 7)
		{
			// elapsedTime is in milliseconds and whole seconds cost 10 points each. Two large, one
			// medium, three small in 65.9 s give 4000+1500+3000-650 = 7850.
			score = bonusCountLarge * 2000 + bonusCountMedium * 1500 + bonusCountSmall * 1000 - (int) (elapsedTime / 1000L) * 10;
		}
		else
		{
			score = bonusCountLarge * 2000 + bonusCountMedium * 1500 + bonusCountSmall * 1000;
		}

		// The clamp keeps scores at zero or above, and a zero score never enters the table.
		if (score < 0)
		{
			score = 0;
		}

		return score;
	}

	private static final void loadHighScores()
	{
		if(checkKey7 != CheckTable.keys[7])return;
		if (highScoresLoaded)
		{
			return;
		}

		try
		{
			highScores = new int[10];
			highScoreDates = new String[10];
			ByteArrayInputStream input = openRecord(3);

			// With no stored table, defaults are written at once so later loads read them back.
			if (input == null)
			{
				// default table
				highScores[0] = 75000;
				highScoreDates[0] = "07-01-01 10:10";
				highScores[1] = 40000;
				highScoreDates[1] = "07-02-01 12:10";
				highScores[2] = 10000;
				highScoreDates[2] = "07-03-01 13:10";

				for (int i = 3; i < 10; i++)
				{
					highScores[i] = 0;
					highScoreDates[i] = "07-04-01 10:10";
				}

				saveHighScores();
				openRecord(3).close();
				input = null;
				System.gc();
			}
			else
			{
				DataInputStream data = new DataInputStream(input);

				// The record holds ten pairs of int score and UTF date, in the order
				// saveHighScores writes them; both must change together.
				for (int i = 0; i < 10; i++)
				{
					highScores[i] = data.readInt();
					highScoreDates[i] = data.readUTF();
				}

				data.close();
				input.close();
				data = null;
				input = null;
				System.gc();
			}
		}
		catch (Exception e) {}

		// Read errors are swallowed and the flag is still set, so a failed load is not retried
		// until releaseHighScores.
		highScoresLoaded = true;
	}

	// returns the table position for the score, or -1
	private static final int findHighScoreRank(int score, long time)
	{
		if(checkKey2 != CheckTable.keys[2])return 0;
		if (score <= 0)
		{
			return -1;
		}

		// The table is kept in descending order. An equal score ranks above the entry it ties
		// with.
		for (int i = 0; i < 10; i++)
		{
			if (score >= highScores[i])
			{
				return i;
			}
		}

		return -1;
	}

	private static final void insertHighScore(int rank, String date, int score)
	{
		if(checkKey0 != CheckTable.keys[0])return;
		// Entries shift down from the bottom and the old tenth entry is dropped, so rank must be
		// 0..9.
		int dst = 9;
		int src = dst - 1;

		while (dst > rank)
		{
			highScoreDates[dst] = highScoreDates[src];
			highScores[dst] = highScores[src];
			dst = src;
			src--;
		}

		highScores[rank] = score;
		highScoreDates[rank] = date;
	}

	private static final void releaseHighScores()
	{
		if(checkKey3 != CheckTable.keys[3])return;
		highScores = null;

		for (int i = 0; i < highScoreDates.length; i++)
		{
			highScoreDates[i] = null;
		}

		highScoreDates = null;
		System.gc();
		highScoresLoaded = false;
	}

	private static final void saveHighScores()
	{
		if(checkKey4 != CheckTable.keys[4])return;
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(output);

			for (int i = 0; i < 10; i++)
			{
				data.writeInt(highScores[i]);
				data.writeUTF(highScoreDates[i]);
			}

			data.flush();
			writeRecord(3, output);
			data.close();
			output.close();
			data = null;
			output = null;
			System.gc();
		}
		catch (Exception e) {}
	}

	private static final void loadProgress()
	{
		if(checkKey4 != CheckTable.keys[4])return;
		try
		{
			ByteArrayInputStream input = openRecord(2);

			if (input == null)
			{
				// First launch unlocks one level and saves immediately. totalPoints and
				// totalPlayTime keep their current values.
				firstLaunch = true;
				optionsValue = 0;
				savedGameState = 0;
				unlockedLevels = 1;
				progressCode = 1;
				saveProgress();
			}
			else
			{
				firstLaunch = false;
				DataInputStream data = new DataInputStream(input);
				// The layout is four bytes then two ints, matching saveProgress. writeByte keeps
				// only the low 8 bits of optionsValue.
				optionsValue = data.readByte();
				savedGameState = data.readByte();
				unlockedLevels = data.readByte();
				progressCode = data.readByte();
				totalPoints = data.readInt();
				totalPlayTime = data.readInt();
				data.close();
				input.close();
				data = null;
				input = null;
				System.gc();
			}
		}
		catch (Exception e) {}
	}

	private static final void saveProgress()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(output);
			data.writeByte(optionsValue);
			data.writeByte(savedGameState);
			data.writeByte(unlockedLevels);
			data.writeByte(progressCode);
			data.writeInt(totalPoints);
			data.writeInt(totalPlayTime);
			data.flush();
			writeRecord(2, output);
			data.close();
			output.close();
			data = null;
			output = null;
			System.gc();
		}
		catch (Exception e) {}
	}

	private static final void onOptionChanged(boolean value)
	{
		if(checkKey6 != CheckTable.keys[6])return;
	}

	private static final void onSelectionChanged(int dir, int newIdx)
	{
		if(checkKey5 != CheckTable.keys[5])return;
	}

	private static final void drawOverlay(Graphics graphics)
	{
		if(checkKey3 != CheckTable.keys[3])return;
	}

	private static final void updateEffects()
	{
		if(checkKey6 != CheckTable.keys[6])return;
	}

	private static final void onDeviceAvailable()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		// Music restarts only if it was playing when the device was lost.
		if (soundSupported && deviceUnavailable && resumeMusic)
		{
			startMusic();
		}

		deviceUnavailable = false;
		resumeMusic = false;
	}

	private static final void onDeviceUnavailable()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		// Repeated unavailable events are ignored, so resumeMusic reflects only whether music was
		// playing at the first loss.
		if (!deviceUnavailable)
		{
			deviceUnavailable = true;

			if (musicPlaying)
			{
				resumeMusic = true;
			}

			stopMusic();

			if (inGame)
			{
				stopSounds();
			}
		}
	}

	private static final void playMenuMusic()
	{
		if(checkKey6 != CheckTable.keys[6])return;
		// Repeat calls do nothing while the menu track is loaded; releaseMusic clears the flag.
		if (!menuMusicLoaded)
		{
			releaseMusic();
			createPlayer(0, "/a.mid");
			menuMusicLoaded = true;
			currentMusic = 0;
			startMusic();
		}
	}

	private static final void startMusic()
	{
		if(checkKey2 != CheckTable.keys[2])return;
		if (soundSupported && currentMusic != -1)
		{
			startPlayer(currentMusic);
			musicPlaying = true;
		}
	}

	private static final void stopMusic()
	{
		if(checkKey2 != CheckTable.keys[2])return;
		if (soundSupported && currentMusic != -1)
		{
			stopPlayer(currentMusic);
			musicPlaying = false;
		}
	}

	public static final void releaseMusic()
	{
		if(checkKey2 != CheckTable.keys[2])return;
		try
		{
			// currentMusic -1 means no music player is loaded.
			if (currentMusic != -1)
			{
				player.deallocate();
				releasePlayer(currentMusic);
				currentMusic = -1;
				menuMusicLoaded = false;
			}
		}
		catch (Exception e) {}
	}

	private static final void playSecondaryMusic()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		switchMusic(0, "/k.mid");
	}

	private static final void playGameMusic()
	{
		if(checkKey0 != CheckTable.keys[0])return;
		switchMusic(0, "/j.mid");
	}

	private static final void switchMusic(int musicId, String path)
	{
		if(checkKey5 != CheckTable.keys[5])return;
		// Effects stop and all players are released before the new track is loaded into its slot.
		stopSounds();
		releaseAllPlayers();
		releaseMusic();
		loadPlayer(musicId, path, false);
		currentMusic = musicId;
		startMusic();
	}

	private static final void releaseAllPlayers()
	{
		if(checkKey7 != CheckTable.keys[7])return;
		releasePlayer(0);
		releasePlayer(2);
		releasePlayer(1);
		releasePlayer(3);
		playersLoaded = false;
	}

	public static final void playSound0()
	{
		if(checkKey6 != CheckTable.keys[6])return;
		// Only one effect plays at a time. A new one starts only when none is flagged as playing.
		if (soundSupported && !effectPlaying && !effect0Playing)
		{
			playFromStart(0);
			currentEffect = 0;
			effectPlaying = true;
			effect0Playing = true;
		}
	}

	public static final void playSound2()
	{
		if(checkKey5 != CheckTable.keys[5])return;
		if (soundSupported)
		{
			// Sound 2 takes over from sound 0 by clearing its flags first.
			if (effect0Playing)
			{
				clearSoundFlags();
			}

			if (!effectPlaying && !effect2Playing)
			{
				playFromStart(2);
				currentEffect = 2;
				effectPlaying = true;
				effect2Playing = true;
			}
		}
	}

	public static final void playSound3()
	{
		if(checkKey3 != CheckTable.keys[3])return;
		if (soundSupported && !effectPlaying)
		{
			resetPlayer(3);
			stopPlayer(3);
			startPlayer(3);
			currentEffect = 3;
			effectPlaying = true;
		}
	}

	public static final void playSound1()
	{
		if(checkKey5 != CheckTable.keys[5])return;
		if (soundSupported && !effectPlaying)
		{
			resetPlayer(3);
			stopPlayer(1);
			startPlayer(1);
			currentEffect = 1;
			effectPlaying = true;
		}
	}

	private static final void handlePlayerEvent(Player source, String event, Object eventData)
	{
		if(checkKey2 != CheckTable.keys[2])return;
		if (event.equals("deviceAvailable"))
		{
			onDeviceAvailable();
		}
		else
		if (event.equals("deviceUnavailable"))
		{
			onDeviceUnavailable();
		}
		else
		if (event.equals("endOfMedia"))
		{
			if (musicPlaying)
			{
				musicPlaying = false;
			}

			// restart the music when looping is on and the game is not paused
			if (currentMusic != -1 && loopingEnabled && !paused)
			{
				playFromStart(currentMusic);
				musicPlaying = true;
			}

			// With looping on, the effect restarts too; otherwise its end frees the effect slot
			// for the next sound.
			if (currentEffect != -1 && loopingEnabled)
			{
				playFromStart(currentEffect);
			}
			else
			if (currentEffect != -1)
			{
				effectPlaying = false;
				currentEffect = -1;
			}
		}
	}

	public static final void clearSoundFlags()
	{
		if(checkKey0 != CheckTable.keys[0])return;
		if (effect0Playing)
		{
			effectPlaying = false;
			effect0Playing = false;
			currentEffect = -1;
		}

		if (effect2Playing)
		{
			effectPlaying = false;
			effect2Playing = false;
			currentEffect = -1;
		}
	}

	public static final void stopSounds()
	{
		if(checkKey6 != CheckTable.keys[6])return;
		if (soundSupported)
		{
			effectPlaying = false;

			if (currentEffect != -1)
			{
				resetPlayer(currentEffect);
				stopPlayer(currentEffect);
				currentEffect = -1;
			}

			clearSoundFlags();
		}
	}

	private static final void updateIdle()
	{
		if(checkKey3 != CheckTable.keys[3])return;
	}

	public GameCanvas(Display currentDisplay)
	{
		instance = this;
		display = currentDisplay;
		running = true;
	}

	public static final void resetTimer()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		lastFrameTime = System.currentTimeMillis();
	}

	public void run()
	{
		if(checkKey5 != CheckTable.keys[5])return;
		while (running)
		{
			while (paused)
			{
				try
				{
					Thread.sleep(100L);
				}
				catch (Exception e) {}

				// The frame clock is refreshed while paused so the pause is not counted as one
				// long frame on resume.
				lastFrameTime = System.currentTimeMillis();
			}

			long now = System.currentTimeMillis();

			// The first frame gets a frame time of 0.
			if (lastFrameTime == 0L)
			{
				lastFrameTime = now;
			}

			long frameTime = now - lastFrameTime;
			lastFrameTime = now;
			update(frameTime);

			if (running && repaintEnabled)
			{
				repaint();
				serviceRepaints();
			}

			// keep at least 20 ms per frame
			if (frameTime < 20L)
			{
				synchronized (this)
				{
					try
					{
						wait(20L - frameTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// A short frame waits out the rest of its 20 ms and skips the yield; an 8 ms
					// frame waits 12 ms.
					continue;
				}
			}

			Thread thread = GameMidlet.gameThread;
			Thread.yield();
		}
	}

	private static final void forceRepaint()
	{
		if(checkKey3 != CheckTable.keys[3])return;
		if (paused)
		{
			return;
		}

		GameMidlet.canvas.repaint();
		GameMidlet.canvas.serviceRepaints();
	}

	public static final void stopGame()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		running = false;
		releaseResources();
	}

	public void showNotify()
	{
		if(checkKey1 != CheckTable.keys[1])return;
		// The paused flag changes only on a real transition, so repeated show or hide
		// notifications are ignored.
		if (paused)
		{
			resumeGame();
			paused = false;
		}
	}

	public void hideNotify()
	{
		if(checkKey4 != CheckTable.keys[4])return;
		if (!paused)
		{
			pauseGame();
			paused = true;
		}
	}

	public void paint(Graphics graphics)
	{
		if(checkKey2 != CheckTable.keys[2])return;
		if (running && !paused)
		{
			drawFrame(graphics);
		}
	}

	// draws white text with a dark outline
	public static void drawShadowText(Graphics graphics, String text, int x, int y)
	{
		if(checkKey7 != CheckTable.keys[7])return;
		graphics.setClip(0, 0, 240, 320);
		// The clip is first reset to the full 240x320 screen, then narrowed to the text box plus 1
		// px on each side. Anchor 20 is TOP|LEFT, so x and y are the top-left corner.
		graphics.setClip(x - 1, y - 1, graphics.getFont().stringWidth(text) + 2, graphics.getFont().getHeight() + 2);
		// The outline is drawn as offset copies, grey up and left and black down and right, before
		// the main text goes on top.
		graphics.setColor(5592405);
		graphics.drawString(text, x - 1, y, 20);
		graphics.drawString(text, x, y - 1, 20);
		graphics.setColor(0);
		graphics.drawString(text, x + 1, y, 20);
		graphics.drawString(text, x, y + 1, 20);
		graphics.setColor(16777215);
		graphics.drawString(text, x, y, 20);
	}
}
