/*
 * Runs a game of air and ground units on one full-screen canvas whose state is entirely static.
 * The run loop times each frame and passes the elapsed milliseconds to updateState, which drives a
 * numbered gameState machine covering loading, splash, menus, play and message boxes; it then
 * repaints through drawFrame, which draws the matching state. Key events become action codes in a
 * two-slot queue: menus consume it once per frame, while play reads it as keys currently held.
 * Sprites and tiles are rebuilt in memory as PNG files from packed resource entries, the map
 * scrolls through a circular back buffer, and progress and high scores are stored in records 2 and
 * 3.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that owns input, screen navigation, record storage, music, splash screens and wrapped
 * text; all state is static, so only one instance is meaningful.
 * Every method first compares one of checkKey0..checkKey7 with the entry at the same index in
 * CheckTable.values. On a mismatch it does nothing and returns 0, false or void.
 */
public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

    /**
     * One byte array per palette read from resource /e. Each holds RGB triples followed by the
     * 4-byte CRC of the PLTE chunk, which is why loadImages treats the palette as length minus 4
     * and copies the 4 extra bytes when no swap is applied.
     */
    private static byte[][] palettes;
    /**
     * Colour swap groups from resource /f, indexed [group][variant]. Variant 0 lists the base
     * colours that applySwaps searches for, and every other variant lists, triple by triple, the
     * colours that replace them.
     */
    private static byte[][][] paletteSwaps;
    /**
     * Scratch area in which loadImages assembles one complete PNG file. allocateBuffer makes it
     * 861 bytes larger than buffer, leaving room for the header, palette, transparency and footer
     * chunks around the pixel data.
     */
    private static byte[] pngBuffer;
    /**
     * Raw sprite entry as read from a resource. Byte 0 is the width, byte 1 the height and byte 2
     * the palette index; pixel indices start at offset 4, and 8 more bytes follow the pixels.
     */
    private static byte[] buffer;
    /**
     * Next write position in pngBuffer. writeInt and loadImages advance it, and its final value is
     * the PNG length handed to Image.createImage.
     */
    private static int pngLength;
    /**
     * Offset of the current chunk's type field in pngBuffer. A PNG chunk CRC covers the type and
     * the data, so computeCrc starts counting here.
     */
    private static int chunkStart;
    private static int[] crcTable;

    // PNG signature followed by the IHDR chunk (8-bit indexed colour); width and height are patched in
    public static byte[] pngHeader = new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47, 0xD, 0xA, (byte) 0x1A, 0xA, 0x0,
            0x0, 0x0, 0xD, 0x49, 0x48, 0x44, 0x52, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x8, 0x3, 0x0, 0x0, 0x0 };

    // empty IEND chunk
    public static byte[] pngFooter = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE,
            0x42, 0x60, (byte) 0x82 };

    /**
     * Palette index that overrides the caller: an image whose byte 2 names this palette keeps it,
     * with no swaps. -1 turns the override off.
     */
    public static short unswappedPalette = -1;

    /**
     * RGB colour used to clear each map area before its tiles are drawn; readMap builds it from
     * three bytes.
     */
    private static int backgroundColor;
    private static int scrollCounter;
    private static boolean flag1;
    /**
     * Off-screen image of the map around the view. It works as a circular buffer: scrolling shifts
     * bufferOffsetX/Y and repaints only the exposed strip, and the contents are never moved.
     */
    private static Image backBuffer;
    private static Graphics backBufferGraphics;
    private static short[][] table1;
    private static byte byteValue1;
    /**
     * Size of backBuffer as created; createBackBuffer sets both values and releaseBackBuffer
     * zeroes them.
     */
    private static short bufferWidth;
    private static short bufferHeight;
    /**
     * Position inside backBuffer that maps to the view's top-left corner. scrollBackBuffer keeps
     * it within 0..bufferWidth and 0..bufferHeight.
     */
    private static short bufferOffsetX;
    private static short bufferOffsetY;
    /**
     * Set by requestFullRedraw. updateScroll clears it and repaints the whole buffer, which also
     * resets the buffer offsets to 0.
     */
    private static boolean redrawRequested;
    /**
     * Camera movement accumulated by scrollBy since the last updateScroll, which applies it and
     * sets both values back to 0.
     */
    private static int pendingScrollX;
    private static int pendingScrollY;
    private static long timestamp;
    private static int tileImageCount;
    /**
     * Per tile image: [0] is the entry number in resource /0, [1] the orientation code for
     * getTransform, and [2] and [3] the colour swap group and variant, where 255 means no swap.
     */
    private static short[][] tileImageInfo;
    /**
     * Loaded tile images, indexed like tileImageInfo; loadTiles sets the entries no tile uses to
     * null.
     */
    private static Image[] tileImages;
    /**
     * Per tile: [0] is the base image index (255 for none), and [1] and [2] hold two counts read
     * from the tile record.
     */
    private static short[][] tileBases;
    /**
     * Per tile: overlay images as triples of image index (255 for none), x offset and y offset,
     * drawn over the base image in order.
     */
    private static short[][] tileLayers;
    private static int tileCount;
    private static int extraTileCount;
    /**
     * Map grid as [row][column][4], where entry [0] is the tile index. readMap flips the rows, so
     * the first row in the file becomes the last row here.
     */
    private static short[][][] mapCells;
    private static byte mapRows;
    private static byte mapColumns;
    /**
     * Camera offset, equal to the negated field position of the view's top-left corner: a field x
     * is drawn at screen x + cameraX. focusCamera shows the derivation.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Screen position of the view; setViewport sets it and drawBackBuffer clips to the view
     * rectangle there.
     */
    public static int viewX;
    public static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Screen position where drawBackBuffer draws backBuffer, equal to viewX/Y minus the buffer
     * offsets.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Screen position of the wrapped copies of backBuffer, one view width to the right of drawX
     * and one view height below drawY.
     */
    private static int wrapX;
    private static int wrapY;
    /**
     * Palette index passed to loadImages for tile images. updateState picks it from the stage
     * before each level load; -1 lets each image use its own palette.
     */
    private static byte tilePalette;
    private static boolean soundOn;
    private static boolean drawingMap;
    /**
     * Loading progress counter: -1 means no loading bar is shown, otherwise it counts up towards
     * loadTotal.
     */
    private static int loadProgress;
    private static int loadTotal;
    /**
     * Active key table. Each row starts with an action code followed by the key codes that produce
     * it; setKeyMap switches between menuKeyMap and gameKeyMap.
     */
    public static int[][] keyMap;
    /**
     * Actions whose keys are currently held, at most two: handleKeyDown adds an action and
     * handleKeyUp removes it.
     */
    private static int[] actionQueue;
    private static int actionCount;
    /**
     * While true, key presses and releases empty the queue instead of changing it. updateState
     * sets it during loading, splash screens and fades.
     */
    private static boolean inputBlocked;
    /**
     * ignoreNextKey and dismissNextKey each make handleKeyDown drop exactly one following press.
     */
    private static boolean ignoreNextKey;
    private static boolean dismissNextKey;
    /**
     * Menu screens from resource /i as [screen][item][]. Item slot 0 is the item type, slot 1
     * holds item state such as a menu's chosen option, and later slots hold the item's data.
     */
    private static short[][][] screens;
    /**
     * Current slot in screenHistory, or -1 when there is no history.
     */
    private static short historyIndex;
    /**
     * Ring of the last eight opened screens; openScreen(-1) walks back through it, and -1 marks an
     * empty slot.
     */
    private static short[] screenHistory;
    /**
     * For each screen, the screen openNextScreen goes to: -1 goes back and values below -1 return
     * to play.
     */
    private static short[] nextScreen;
    /**
     * Items of the open screen. This is the same array as one row of screens, so changes to an
     * item's slot 1 remain for later visits.
     */
    private static short[][] screenItems;
    private static int currentScreen;
    private static int selectedItem;
    private static boolean selectEnabled;
    private static boolean canAdvance;
    /**
     * Item index where cycleSelection began its current search, or -1 when no search is running.
     */
    private static int selectionStart;
    /**
     * Track ids passed to loadMusicTrack, in load order; releaseMusicTrack resets the matching one
     * to -1.
     */
    private static int firstTrack;
    private static int secondTrack;
    /**
     * The single media Player. Every track id shares it, and playerRefs counts how many opens it
     * is serving.
     */
    private static Player player;
    private static boolean loopingEnabled;
    /**
     * Number of openPlayer calls not yet matched by releaseMusicTrack; the player is closed when
     * the count drops to 0.
     */
    private static byte playerRefs;
    private static int playingTrack;
    private static boolean playing;
    /**
     * Time the current splash image has been shown; updateSplash moves on after 2000 ms.
     */
    private static long splashTimer;
    private static Image splashImage;
    /**
     * Index into splashFiles of the image on screen: -1 before the first image and after the last.
     */
    private static short splashIndex;
    private static String[] splashFiles;
    private static char[] punctuation;
    /**
     * String table filled by loadTextBlock at the indices stored in each block. initTextTable
     * replaces it with an empty table.
     */
    private static String[] texts;
    private static byte textMode;
    /**
     * textLineOffset, textTicks and textTimer pace screen 21: tickTextTimer adds one tick per 80
     * ms, and scrollTextPage compares the ticks with textLineOffset.
     */
    private static int textLineOffset;
    private static int textTicks;
    /**
     * Set by drawTextArrayWrapped when the text ran past the bottom of its box.
     */
    private static boolean textOverflow;
    private static boolean textFinished;
    private static long textTimer;
    /**
     * Collision rules indexed by the collisionClass of mover and target: canHit enables box tests
     * and canHitSector enables detection sector tests. updateState fills them after each level
     * load.
     */
    private static boolean[][] canHit;
    private static boolean[][] canHitSector;
    /**
     * One-element array passed to the collision tests and to handleContact as extra data.
     */
    private static short[] collisionBuffer;
    /**
     * Indexed by menu item type: type 0 items (labels) cannot be selected, while types 1 to 5 can.
     */
    private static byte[] itemTypeSelectable;
    /**
     * Stage for each of the nine campaign levels, read when gameMode is 3.
     */
    private static byte[] levelStages;
    /**
     * Time left before a key can close the message box: openMessageBox sets 700 ms and state 8
     * counts it down.
     */
    private static long messageDelayMillis;
    /**
     * Number of low-countdown warnings (messages 100 and 101) shown since the level loaded.
     */
    private static int countdownWarningCount;
    /**
     * Slot whose allied sprites go into AirUnit.targetList on campaign levels; -1 allows every
     * slot.
     */
    public static short enemyTargetSlot;
    /**
     * followUpMessagePending and resultsPending chain the failure messages. When the first message
     * closes, the second is shown; when the second closes, the game leaves for the results
     * screens.
     */
    private static boolean followUpMessagePending;
    private static boolean resultsPending;
    /**
     * Transition kind: 0 for none, 1 for fade-in, 2 for fade-out.
     */
    private static byte transitionState;
    /**
     * Milliseconds left in the current fade, counted down from 500.
     */
    private static int transitionMillis;
    /**
     * Height of the colour strip drawn in each 16-pixel band, from 0 to 16.
     */
    private static int fadeStripHeight;
    /**
     * Set when transitionMillis first reaches 0, so the fully covered or fully clear frame is
     * shown once more before the transition ends.
     */
    private static boolean transitionExpired;
    /**
     * fromColor is the fade-in colour and fadeOutColor the fade-out colour; fadeOutColor also
     * fills the loading screen through getToColor.
     */
    private static int fromColor;
    private static int fadeOutColor;
    /**
     * When set after beginFadeOut, a finished fade-out turns straight into a fade-in.
     */
    private static boolean chainFadeIn;
    private static Image progressBarImage;
    /**
     * barSegmentCount, barWidth, barHeight and barX describe the image-based loading bar;
     * loadProgressImage derives them from the image size.
     */
    private static int barSegmentCount;
    private static int barWidth;
    private static int barHeight;
    private static int barX;
    /**
     * For each map tile index below its length, the tile that remapTile swaps it for, or -1.
     */
    private static short[] replacementTiles;
    /**
     * Image indices that stop a tile from being swapped; the final -1 is not compared.
     */
    private static short[] swapBlockingImages;
    /**
     * Raw unit data from resource /d as [group][entry][]: group 0 holds air units and group 1
     * ground units, read by createAirUnit and createGroundUnit.
     */
    public static short[][][] levelData;
    /**
     * Text shown in the message box while gameState is 8; -1 shows no box.
     */
    private static int messageTextIndex;
    /**
     * Turns on advanceHints for campaign levels; tutorialDelayMillis and tutorialStep are its
     * timer and its position.
     */
    private static boolean hintsEnabled;
    /**
     * When true, drawScene also draws the status bar under the message box.
     */
    private static boolean hudUnderMessage;
    /**
     * Time until the next hint message; -1 means the hint waits for awaitedAction instead of a
     * timer.
     */
    private static long tutorialDelayMillis;
    private static int tutorialStep;
    /**
     * Action code that ends a hint wait, or -1.
     */
    private static int awaitedAction;
    /**
     * Choices made in the menus (selectedMode, selectedLevel, selectedStage); enterLevel copies
     * them into gameMode, currentLevel and currentStage.
     */
    private static byte selectedMode;
    /**
     * 3 runs the campaign with its map units, hints and timers; 0, 1 and 2 are the modes set by
     * commands 18 to 20, which spawn random enemies instead.
     */
    public static int gameMode;
    private static byte selectedLevel;
    public static int currentLevel;
    private static byte selectedStage;
    public static int currentStage;
    /**
     * Passed to loadUnitRecord as dataLength: 5 makes it read and discard every placed unit's
     * record, and 0 creates the units. updateState uses 0 only in gameMode 3.
     */
    private static int unitLoadMode;
    /**
     * Kill-count slots for gameMode 2, chosen by selectedNumber 3 to 5 through indices 0 to 2.
     */
    private static int[] opponentSlots;
    /**
     * Number of random enemies spawned outside the campaign.
     */
    private static int npcCount;
    /**
     * Extra unit type spawned in gameMode 2, or -1 for none.
     */
    private static int opponentType;
    /**
     * Kill-count slot whose first kill completes a gameMode 2 round.
     */
    private static int opponentSlot;
    /**
     * Set when a campaign level's objective is met; the level then continues until a later message
     * ends it.
     */
    public static boolean objectiveComplete;
    private static Image healthIcon;
    private static Image fuelIcon;
    private static Image heatIcon;
    private static Image killsIcon;
    private static Image ammoIcon;
    /**
     * Last direction chosen by drawOffscreenArrows; it carries over from one arrow to the next.
     */
    private static int markerDirection;
    /**
     * Height of the HUD bars, taken from heatIcon's height.
     */
    private static int hudBarHeight;
    /**
     * Round clock in milliseconds. It counts up, or down from timeLimitMillis when clockCountsDown
     * is set.
     */
    private static long clockMillis;
    /**
     * Starting clock value for timed campaign levels; 0 means the level is untimed.
     */
    private static long timeLimitMillis;
    /**
     * Kill tallies used by calculateScore, worth 2000, 1500 and 1000 points each.
     */
    public static int armedAirKills;
    public static int armedGroundKills;
    public static int unarmedKills;
    public static boolean showClock;
    public static boolean clockCountsDown;
    /**
     * Milliseconds since overheatWarningShown last flipped.
     */
    private static int overheatBlinkTimer;
    private static boolean overheatWarningShown;
    public static int value47;
    /**
     * When true, updateGameplay ignores queued actions except pause.
     */
    public static boolean controlsLocked;
    private static long lastInputMillis;
    private static long inputTimeout;
    /**
     * Fractions of the screen width and height at which clampCamera keeps the player; 1/2 on each
     * axis is the centre.
     */
    private static int cameraAnchorXNumerator;
    private static int cameraAnchorXDenominator;
    private static int cameraAnchorYNumerator;
    private static int cameraAnchorYDenominator;
    public static AirUnit playerPlane;
    public static int fieldWidth;
    public static int fieldHeight;
    /**
     * Five draw lists indexed by sprite layer, painted from 0 to 4 so that higher layers cover
     * lower ones.
     */
    private static SlotList[] layers;
    /**
     * All live game objects, taken from GameObject.getObjectList after a level loads.
     */
    public static SlotList allSprites;
    /**
     * Rebuilt each frame in state 4 from allSprites: on-screen sprites split into air and ground,
     * off-screen air units for the arrows, and enemy units that are firing.
     */
    public static SlotList visibleGroundUnits;
    public static SlotList visibleAirUnits;
    public static SlotList drawList;
    public static SlotList offscreenAirUnits;
    public static SlotList armedEnemyTurrets;
    private static Random random;
    /**
     * Set by the constructor; openPlayer registers it as the media listener.
     */
    public static GameCanvas instance;
    private static Display display;
    /**
     * Main state: 1 start-up, 2 splash, 3 level load, 4 play, 5 start of play, 6 menu image load,
     * 7 menu, 8 message box, 10 shutdown, 14 idle. Any other value restarts at state 1.
     */
    private static int gameState;
    /**
     * True while the menus are shown over a running level rather than over a menu background.
     */
    private static boolean inGameMode;
    /**
     * Clearing running stops the run loop; repaintEnabled lets run request a repaint each frame.
     */
    private static boolean running;
    private static boolean repaintEnabled;
    /**
     * System time of the previous frame; 0 makes run treat the next frame as having zero length.
     */
    private static long lastFrameTime;
    public static long time11;
    public static long time12;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, run sleeps and paint draws
     * nothing.
     */
    private static boolean paused;
    /**
     * Set when play should resume; the next updateState outside state 1 restarts music and drops
     * that frame's elapsed time.
     */
    private static boolean resumePending;
    private static boolean flag30;
    /**
     * Prepared 240x320 menu background; paintScreen draws it when not in game mode.
     */
    private static Image backgroundImage;
    /**
     * 24x24 copies of the bottom-right corner of backgroundImage. cornerIconMarked carries an
     * extra marker and is shown when the screen can advance.
     */
    private static Image cornerIconMarked;
    private static Image cornerIcon;
    private static Image arrowLeftImage;
    private static Image arrowRightImage;
    /**
     * The user's sound setting; every music and effect call does nothing while it is false.
     */
    private static boolean soundEnabled;
    /**
     * musicPlaying, effectPlaying and the gun and overheat flags allow one effect at a time and
     * record whether music should resume.
     */
    private static boolean musicPlaying;
    private static boolean effectPlaying;
    private static boolean gunSoundPlaying;
    private static boolean overheatSoundPlaying;
    /**
     * Track id of the loaded music, or -1.
     */
    private static int currentMusic;
    /**
     * Id of the effect playing, or -1.
     */
    private static int currentEffect;
    private static boolean menuMusicLoaded;
    /**
     * Set when music was playing as the device became unavailable, so that onDeviceAvailable
     * restarts it.
     */
    private static boolean resumeMusic;
    /**
     * Number of quick-play levels offered on screen 12; it grows as campaign missions are
     * completed.
     */
    private static byte unlockedLevels;
    /**
     * Two counts packed in one byte: bits 2 and up hold the stage count minus one for screen 13,
     * and the low two bits hold the option count for screen 14.
     */
    private static byte packedUnlockCounts;
    /**
     * Number picked on a number selector, 1 to 9; it also holds the opponent choice 3 to 5.
     */
    private static byte selectedNumber;
    /**
     * Campaign missions finished, 0 to 9. It is saved in record 2 and used as the next campaign
     * level.
     */
    private static byte missionsCompleted;
    /**
     * After the score screens, subtract earnedPoints and show screen 25 instead of returning to
     * the main menu.
     */
    private static boolean retryAfterScores;
    private static boolean firstLaunch;
    /**
     * Byte saved first in record 2 and passed to setTextMode at start-up.
     */
    private static int optionsValue;
    /**
     * Lets screen 15 open screen 0 once, on the first command run there.
     */
    private static boolean returnToMainMenu;
    public static int latestLaunchSlot;
    /**
     * Inset from the field edges, used for the outline in drawScene and for random spawn
     * positions; loadStageSettings reads it per level.
     */
    public static int fieldMargin;
    /**
     * Points from the last round. totalScore is the running sum, and scoreBeforeFinalMission the
     * sum recorded when missionsCompleted is 8.
     */
    public static int earnedPoints;
    public static int totalScore;
    public static int scoreBeforeFinalMission;
    /**
     * Set by pauseOnHide in states 3, 4 and 5; state 4 opens the pause menu on its next update.
     */
    private static boolean pauseMenuPending;
    private static boolean showMenu;
    private static int value63;
    private static boolean showMenu2;
    private static int value64;
    private static short[] cosineTable;
    /**
     * Key tables for menus and for play; their rows are explained where the static initialiser
     * fills them.
     */
    private static int[][] menuKeyMap;
    private static int[][] gameKeyMap;
    private static int[] screenSevenTexts;
    private static long time13;
    /**
     * Three sprites that drift across the field; effectMotion holds each one's motion state.
     */
    private static AnimatedSprite[] effectSprites;
    /**
     * Per effect: [0] and [1] are the position and [4] and [5] the end position, in 16.16 fixed
     * point; [2] and [3] are the velocity per second; [6] is the phase (0 waiting, 1 moving, 2
     * relaunch); [7] is the wait in ms.
     */
    private static int[][] effectMotion;
    /**
     * Bounds of the area the effects cross; initEffects sets it to the whole field.
     */
    private static int effectAreaLeft;
    private static int effectAreaTop;
    private static int effectAreaRight;
    /**
     * Menu background kind: 1 makes state 6 call loadMenuImages, 0 makes it call loadGameImages
     * and shows the corner icon, and -1 makes the next screen choose again.
     */
    private static int backgroundKind;
    private static int popupState;
    /**
     * Set whenever a menu item changes. State 7 and drawFrame read it, and drawFrame clears it
     * after painting.
     */
    public static boolean menuRedrawNeeded;
    /**
     * Set once loadMenuTexts has loaded its blocks; cleared when the text table is replaced for a
     * level.
     */
    private static boolean menuTextsLoaded;
    /**
     * Asks loadMenuImages to reload text blocks 0, 4 and 2.
     */
    private static boolean textReloadPending;
    private static boolean flag47;
    private static boolean flag48;
    private static boolean flag49;
    private static byte loadAttempts;
    private static Image titleImage;
    /**
     * Source image from which drawBackgroundTiles and drawOverlayTiles cut their pieces.
     */
    private static Image backgroundSheet;
    /**
     * Text index shown by the label item of the open screen.
     */
    private static int labelTextIndex;
    /**
     * cellW and cellH are reused by each item type: scroll position for text pages and score
     * lists, text index of the selected option for menus, and a line count for screen 21.
     */
    private static int cellW;
    private static int cellH;
    private static int effectAreaBottom;
    /**
     * False when the last text page drawing overflowed its box; it controls the down arrow and
     * whether scrolling down is allowed.
     */
    private static boolean textEndVisible;
    /**
     * Text pairs (text index, line spacing) for the text page screens, ended by -1.
     */
    private static int[] pageTexts;
    /**
     * Lets the player scroll screen 21; set once all of its text has been drawn.
     */
    private static boolean allowScroll;
    private static String versionText;
    /**
     * Number of score entries reached while drawing; when it equals scoreEntryCount the bottom of
     * the list is visible.
     */
    private static byte scoreEntriesReached;
    private static byte scoreEntryCount;
    /**
     * letterPosition and nameLetters hold the three-letter entry that changeLetter edits.
     */
    private static int letterPosition;
    private static byte[] nameLetters;
    private static byte lowestLetterCode;
    private static byte letterBeforeGap;
    private static byte letterAfterGap;
    private static byte highestLetterCode;
    private static int value75;
    private static byte numberOffset;
    /**
     * Ten high score dates and scores, loaded from record 3.
     */
    private static String[] highScoreDates;
    private static int[] highScores;
    /**
     * Table position the current total reaches, or -1.
     */
    private static int highScoreRank;
    /**
     * Stops loadHighScores from rereading record 3 until releaseHighScores clears it.
     */
    private static boolean highScoresLoaded;
    /**
     * Set while the media device is lost, so onDeviceUnavailable acts once per loss.
     */
    private static boolean deviceUnavailable;
    private static boolean playersLoaded;
    private static boolean hasDouble;
    private static boolean flag56;
    private static boolean flag57;
    private static int value77;
    /**
     * Font used for all text; digitWidth and fontHeight are fixed from it when the class loads.
     */
    public static final Font font;
    public static final int digitWidth;
    public static final int fontHeight;
    public static int checkKey0 = 11851;
    public static int checkKey1 = 47981;
    public static int checkKey2 = 49818;
    public static int checkKey3 = 57524;
    public static int checkKey4 = 19483;
    public static int checkKey5 = 16130;
    public static int checkKey6 = 8125;
    public static int checkKey7 = 8149;

    static {
        scrollCounter = 0;
        flag1 = false;
        table1 = new short[50][4];
        byteValue1 = 0;
        viewX = 0;
        viewY = 0;
        // The view starts as the full 240x320 screen.
        viewWidth = 240;
        viewHeight = 320;
        drawX = 0;
        drawY = 0;
        wrapX = 240;
        wrapY = 320;
        // No forced tile palette until updateState chooses one for a level.
        tilePalette = -1;
        loadProgress = -1;
        loadTotal = 1;
        // Room for two held actions; queueAction drops a third.
        actionQueue = new int[2];
        inputBlocked = false;
        ignoreNextKey = false;
        dismissNextKey = false;
        selectionStart = -1;
        firstTrack = -1;
        secondTrack = -1;
        playingTrack = -1;
        playing = false;
        splashTimer = 0L;
        splashImage = null;
        splashIndex = -1;
        // Shown in this order by updateSplash, each for 2 seconds.
        splashFiles = new String[]{"/x.png", "/w.png", "/v.png", "/u.png"};
        punctuation = new char[]{'.', ',', ';', ':', '?', '!'};
        canHit = new boolean[6][6];
        canHitSector = new boolean[6][6];
        collisionBuffer = new short[1];
        itemTypeSelectable = new byte[]{0, 1, 1, 1, 1, 1};
        levelStages = new byte[]{0, 0, 0, 0, 2, 0, 0, 1, 1};
        countdownWarningCount = 0;
        enemyTargetSlot = -1;
        transitionState = 0;
        // White, 0xFFFFFF.
        fadeOutColor = 16777215;
        progressBarImage = null;
        swapBlockingImages = new short[]{35, 36, 47, 63, 64, 71, 88, 87, 89, 90, 92, 80, 82, 83, 129, 130, 131, 132, 133, 134, 135,
                136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 97, 98, 99, -1};
        gameMode = 3;
        currentLevel = 0;
        currentStage = 0;
        unitLoadMode = 5;
        // enterLevel picks opponentSlot as opponentSlots[selectedNumber - 3].
        opponentSlots = new int[]{1, 2, 3};
        opponentType = -1;
        opponentSlot = -1;
        armedAirKills = 0;
        armedGroundKills = 0;
        unarmedKills = 0;
        value47 = 60;
        // Both camera anchors are 1/2, so clampCamera keeps the player at the screen centre.
        cameraAnchorXNumerator = 1;
        cameraAnchorXDenominator = 2;
        cameraAnchorYNumerator = 1;
        cameraAnchorYDenominator = 2;
        layers = new SlotList[5];
        random = new Random();
        running = true;
        repaintEnabled = true;
        time11 = 0L;
        time12 = 0L;
        paused = false;
        resumePending = false;
        flag30 = false;
        backgroundImage = null;
        cornerIconMarked = null;
        cornerIcon = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        soundEnabled = false;
        musicPlaying = false;
        effectPlaying = false;
        gunSoundPlaying = false;
        overheatSoundPlaying = false;
        currentMusic = -1;
        currentEffect = -1;
        menuMusicLoaded = false;
        unlockedLevels = 1;
        packedUnlockCounts = 1;
        missionsCompleted = 0;
        retryAfterScores = false;
        optionsValue = 0;
        returnToMainMenu = true;
        latestLaunchSlot = -1;
        fieldMargin = 20;
        pauseMenuPending = false;
        showMenu = false;
        value63 = 0;
        showMenu2 = false;
        value64 = -1;
        // cosine scaled by 1000, in steps of two degrees from 0 to 90
        cosineTable = new short[]{1000, 999, 997, 994, 990, 984, 978, 970, 961, 951, 939, 927, 913, 898, 882, 866, 848, 829,
                809, 788, 766, 743, 719, 694, 669, 642, 615, 587, 559, 529, 500, 469, 438, 406, 374, 342, 309, 275, 241,
                207, 173, 139, 104, 69, 34, 0};
        // Menu keys: action 2 (left) from key 52 or code -3, 3 (right) from 54 or -4, 0 (up) from
        // 50 or -1, 1 (down) from 56 or -2, 6 (use) from 49, -6, 53 or -5, and 7 (next screen)
        // from 51 or -7. Codes -1 to -7 come from mapKeyCode.
        menuKeyMap = new int[][]{{2, 52, -3}, {3, 54, -4}, {0, 50, -1}, {1, 56, -2}, {6, 49, -6, 53, 53, -5}, {7, 51, -7}};
        // Play keys: actions 1 and 2 turn, 16 fires, 21 (keys 42, -6 and -7) opens the pause menu,
        // and 19, 15, 17, 18 and 25 go to performAction, as handled in updateGameplay.
        gameKeyMap = new int[][]{{1, 52, -3}, {2, 54, -4}, {19, 50, -1}, {15, 51}, {17, 55}, {18, 57}, {25, 56, -2},
                {16, 49, 53, 53, -5}, {21, 42, -6, -7}};
        // Text pairs for screen 7, each a text index followed by its line spacing. The array has
        // no -1 terminator, so drawTextArrayWrapped stops at its length.
        screenSevenTexts = new int[]{35, 0, 48, 0, 53, 2, 36, 0, 49, 0, 55, 2, 37, 0, 51, 0, 46, 2, 42, 0, 52, 2, 41, 0, 56, 2, 40,
                0, 58, 2, 38, 0, 57, 0, 47, 2, 43, 0, 50, 0, 54, 0, 62, 2, 39, 0, 60, 0, 45, 0, 44, 2, 33, 0, 50, 0, 45,
                0, 54, 0, 62, 2, 34, 0, 52, 0, 44};
        time13 = 0L;
        effectSprites = new AnimatedSprite[3];
        effectMotion = new int[3][8];
        flag47 = true;
        flag48 = false;
        flag49 = false;
        labelTextIndex = 0;
        cellW = 0;
        pageTexts = new int[7];
        numberOffset = 0;
        highScoreRank = -1;
        highScoresLoaded = false;
        deviceUnavailable = false;
        playersLoaded = false;
        hasDouble = false;
        flag56 = false;
        flag57 = false;
        value77 = 0;
        // 64, 0 and 8 are Font.FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(64, 0, 8);
        // Width of the one-character string plus 2, used as the width of one digit cell in the HUD
        // layout.
        digitWidth = font.stringWidth("\u8861") + 2;
        fontHeight = font.getHeight();
    }

    // builds the CRC-32 lookup table used for the PNG chunk checksums
    private static final void initCrcTable() {
        // Does nothing unless checkKey0 equals CheckTable.values[0]; each method below has
        // the same guard and returns null, false or 0 when it fails.
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        // Built only once; dispose sets it back to null, so the next allocateBuffer rebuilds it.
        if (crcTable != null) {
            return;
        }
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            int bit = 8;
            // Eight shifts per byte value, folding in the reflected polynomial 0xEDB88320 whenever
            // the low bit is set. This is the table form of the CRC-32 that PNG uses.
            while (--bit >= 0) {
                if ((c & 1) != 0) {
                    c = 0xedb88320 ^ c >>> 1;
                    continue;
                }
                c >>>= 1;
            }
            crcTable[n] = c;
        }
    }

    private static final void loadPalettes() {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        // Loaded only once; dispose clears it.
        if (palettes != null) {
            return;
        }
        try {
            // Layout: one byte giving the palette count, then for each palette a short length
            // followed by that many bytes.
            DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream("/e"));
            int count = is.read();
            palettes = new byte[count][];
            for (int i = 0; i < count; i++) {
                short length = is.readShort();
                palettes[i] = new byte[length];
                int offset = 0;
                // read may return fewer bytes than requested, so this repeats, subtracting what
                // arrived, until one read delivers everything still missing.
                for (int remaining = length; (offset = is.read(palettes[i], length - remaining, remaining)) < remaining; remaining -= offset) {}
            }
            is.close();
            is = null;
        } catch (Exception ioexception) {
        }
    }

    private static final void loadPaletteSwaps() {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        if (paletteSwaps != null) {
            return;
        }
        try {
            // Layout: a group count byte, then for each group a variant count byte and one length
            // byte shared by all its variants, followed by each variant's bytes.
            DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream("/f"));
            int count = is.read();
            paletteSwaps = new byte[count][][];
            for (int i = 0; i < count; i++) {
                int variants = is.read();
                paletteSwaps[i] = new byte[variants][];
                int length = is.read();
                for (int j = 0; j < variants; j++) {
                    int offset = 0;
                    int remaining = length;
                    paletteSwaps[i][j] = new byte[remaining];
                    for (; (offset = is.read(paletteSwaps[i][j], length - remaining, remaining)) < remaining; remaining -= offset) {}
                }
            }
            is.close();
            is = null;
        } catch (Exception ioexception) {
        }
    }

    // copies a palette (without its CRC) and replaces every colour of each swap's base set by the matching variant colour
    private static byte[] applySwaps(byte paletteIndex, short[] swaps) {
        if (checkKey6 != CheckTable.values[6]) {
            return null;
        }
        byte[] data = new byte[palettes[paletteIndex].length - 4];
        System.arraycopy(palettes[paletteIndex], 0, data, 0, data.length);
        for (int i = 0; i < swaps.length; i++) {
            // Each swap packs the group in the high byte and the variant in the low byte: 0x0102
            // is group 1, variant 2.
            int swapGroup = (swaps[i] >>> 8) & 0xff;
            int swapVariant = swaps[i] & 0xff;
            byte[] baseColors = paletteSwaps[swapGroup][0];
            byte[] variantColors = paletteSwaps[swapGroup][swapVariant];

            for (int l = 0; l < baseColors.length; l += 3) {

                // Every palette triple equal to the base colour is replaced, so two palette
                // entries with the same colour both change.
                for (int p = 0; p < data.length; p += 3) {

                    if (data[p] == baseColors[l] && data[p + 1] == baseColors[l + 1]
                            && data[p + 2] == baseColors[l + 2]) {
                        System.arraycopy(variantColors, l, data, p, 3);
                    }
                }
            }
        }

        // The result has no 4 CRC bytes, so loadImages computes a new PLTE CRC for it.
        return data;
    }

    private static final void writeInt(long value) {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
        // Big-endian order, as PNG stores every length, type and CRC; only the low 32 bits of
        // value are written.
        pngBuffer[pngLength++] = (byte) ((value >>> 24) & 0xff);
        pngBuffer[pngLength++] = (byte) ((value >>> 16) & 0xff);
        pngBuffer[pngLength++] = (byte) ((value >>> 8) & 0xff);
        pngBuffer[pngLength++] = (byte) (value & 0xff);
    }

    // CRC-32 of length bytes starting at startIndex
    private static long computeCrc(byte[] in, int startIndex, int length) {
        if (checkKey6 != CheckTable.values[6]) {
            return 0;
        }
        // Starts from all ones and inverts at the end, the standard CRC-32 steps; the mask returns
        // the unsigned result in a long. crcTable must already be built.
        int crc = -1;

        while (--length >= 0) {
            crc = crcTable[(crc ^ in[startIndex++]) & 0xff]
                    ^ (crc >>> 8);
        }

        return ~crc & 0xffffffffL;
    }

    // assembles an indexed PNG from the pixel data in buffer and the chosen palette
    private static final Image loadImages(byte paletteIndex, short[] colorSwaps) {
        if (checkKey3 != CheckTable.values[3]) {
            return null;
        }

        // Width and height are single bytes, so a sprite is at most 255 pixels on each side.
        int imageWidth = buffer[0] & 0xff;
        int imageHeight = buffer[1] & 0xff;

        // -1 lets the sprite use the palette stored in its own byte 2.
        if (paletteIndex == -1) {
            paletteIndex = buffer[2];
        }

        // When unswappedPalette is set and the image's own palette index equals it, that palette is used
        // unswapped, overriding both arguments.
        if (unswappedPalette != -1 && buffer[2] == unswappedPalette) {
            paletteIndex = buffer[2];
            colorSwaps = null;
        }

        int transparentIndex = 0;

        // Pixel rows begin after the four header bytes of the entry.
        int pixelOffset = 4;
        int paletteSize = palettes[paletteIndex].length - 4;

        System.arraycopy(pngHeader, 0, pngBuffer, 0, pngHeader.length);
        // Offsets 19 and 23 are the low bytes of the IHDR width and height fields, which begin at
        // 16 and 20; the high bytes stay 0 from pngHeader.
        pngBuffer[19] = (byte) imageWidth;
        pngBuffer[23] = (byte) imageHeight;

        // 29 bytes: the 8-byte signature, the IHDR length and type, and 13 bytes of IHDR data.
        pngLength = 29;

        // The IHDR CRC covers its type and data, 17 bytes starting at offset 12.
        writeInt(computeCrc(pngBuffer, 12, 17));

        // The PLTE data length is the palette without its stored CRC.
        writeInt(paletteSize);
        chunkStart = pngLength;
        writeInt(1347179589L); // "PLTE"

        if (colorSwaps == null) {
            // An unchanged palette is copied with its stored CRC, so no CRC needs computing.
            System.arraycopy(palettes[paletteIndex], 0, pngBuffer, pngLength, paletteSize + 4);
            pngLength += paletteSize + 4;
        } else {
            System.arraycopy(applySwaps(paletteIndex, colorSwaps), 0, pngBuffer, pngLength, paletteSize);
            pngLength += paletteSize;
            // A swapped palette needs its CRC computed over the PLTE type and the new data.
            writeInt(computeCrc(pngBuffer, chunkStart, pngLength - chunkStart));
        }

        if (transparentIndex != -1) {
            // The tRNS length is one alpha byte for each index up to and including
            // transparentIndex.
            writeInt(transparentIndex + 1);
            chunkStart = pngLength;
            writeInt(1951551059L); // "tRNS"

            // With transparentIndex at 0 the chunk is the single byte 0. Palette index 0 becomes fully
            // transparent and every later index stays opaque.
            for (int i = 0; i < transparentIndex; i++) {
                pngBuffer[pngLength++] = -1;
            }

            pngBuffer[pngLength++] = 0;
            writeInt(computeCrc(pngBuffer, chunkStart, pngLength - chunkStart));
        }

        // Each row gains a leading filter byte.
        int dataLength = (imageWidth + 1) * imageHeight;

        // The IDAT data is 2 zlib header bytes, 5 stored-block header bytes, the rows and a 4-byte
        // Adler-32 checksum, hence 11 bytes beyond the rows.
        writeInt(dataLength + 11);
        chunkStart = pngLength;
        writeInt(1229209940L); // "IDAT"
        // zlib header followed by a single stored deflate block
        pngBuffer[pngLength++] = 120;
        pngBuffer[pngLength++] = -38;
        // 1 sets the final-block bit with block type 0, a stored block with no compression.
        pngBuffer[pngLength++] = 1;
        // LEN is little-endian and a stored block holds at most 65535 bytes, so (width + 1) *
        // height must stay within that. For 16x16, dataLength is 17 * 16 = 272, giving LEN 0x10 0x01
        // and NLEN 0xEF 0xFE.
        pngBuffer[pngLength++] = (byte) (dataLength & 0xff);
        pngBuffer[pngLength++] = (byte) (dataLength >>> 8 & 0xff);
        // NLEN is the ones' complement of LEN; pngLength - 2 points at the LEN byte written two
        // steps earlier.
        pngBuffer[pngLength] = (byte) ~pngBuffer[pngLength - 2];
        pngLength++;
        pngBuffer[pngLength] = (byte) ~pngBuffer[pngLength - 2];
        pngLength++;

        int readOffset = pixelOffset;

        for (int i = 0; i < imageHeight; i++) {
            // Filter byte 0 (no filter) in front of each row.
            pngBuffer[pngLength++] = 0;
            System.arraycopy(buffer, readOffset, pngBuffer, pngLength, imageWidth);

            pngLength += imageWidth;
            readOffset += imageWidth;
        }

        // The 8 stored bytes after the pixels are copied unchanged. By the chunk length, the first
        // 4 finish the zlib stream as its Adler-32 and the last 4 are the IDAT CRC, so every entry
        // must supply both.
        System.arraycopy(buffer, readOffset, pngBuffer, pngLength, 8);
        pngLength += 8;

        // IEND ends the file; its fixed CRC is already part of pngFooter.
        System.arraycopy(pngFooter, 0, pngBuffer, pngLength, pngFooter.length);
        pngLength += pngFooter.length;

        // Image.createImage decodes the assembled bytes into a new image.
        return Image.createImage(pngBuffer, 0, pngLength);
    }

    private static final boolean arraysEqual(short[] a, short[] b) {
        if (checkKey3 != CheckTable.values[3]) {
            return false;
        }
        // Two null arrays count as equal, so images without swaps match each other; null never
        // equals a non-null array.
        if (a == null && b == null) {
            return true;
        }
        if (a != null && b != null) {
            if (a.length != b.length) {
                return false;
            }
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static short[] copyArray(short[] a) {
        if (checkKey5 != CheckTable.values[5]) {
            return null;
        }
        if (a == null) {
            return null;
        }
        // loadImages keeps this copy as loadedSwaps, so later changes to the caller's array cannot
        // alter the comparison for the next image.
        short[] copy = new short[a.length];
        System.arraycopy(a, 0, copy, 0, a.length);
        return copy;
    }

    public static final void allocateBuffer(int bufferLength) {
        if (checkKey6 != CheckTable.values[6]) {
            return;
        }
        // The palette tables load first; each loader returns at once if its table already exists.
        loadPalettes();
        loadPaletteSwaps();
        // Buffers are allocated only when null, so a new size takes effect only after dispose.
        // This is why callers run dispose before calling allocateBuffer with another length.
        if (pngBuffer == null) {
            pngBuffer = new byte[bufferLength + 861];
        }
        if (buffer == null) {
            buffer = new byte[bufferLength];
        }
        initCrcTable();
    }

    public static final void dispose() {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        // After this, loadImages and loadSprite need allocateBuffer again, because they write into
        // pngBuffer and buffer and read the palette and CRC tables.
        palettes = null;
        paletteSwaps = null;
        pngBuffer = null;
        buffer = null;
        crcTable = null;
    }

    public static final Image loadSprite(short entryId, byte paletteIndex, short[] swaps) {
        if (checkKey2 != CheckTable.values[2]) {
            return null;
        }

        // The high byte of entryId selects the file and the low byte the entry: 0x0305 reads entry 5
        // of "/03". Only 1 to 9 are zero-padded, so 0 maps to "/0" and 10 to "/10".
        int fileIndex = (entryId >>> 8) & 0xff;
        int entryIndex = entryId & 0xff;

        try {
            String name;

            if (fileIndex > 0 && fileIndex < 10) {
                name = "/0" + fileIndex + "";
            } else {
                name = "/" + fileIndex + "";
            }

            DataInputStream is = new DataInputStream(Class.forName(
                    "M").getResourceAsStream(name)
            );

            // Skips the leading byte and entryIndex 2-byte entries to reach entry entryIndex's absolute position.
            // position counts bytes consumed so the next skip lands exactly there.
            int position = (int) is.skip(1 + 2 * entryIndex);

            short entryOffset = is.readShort();
            position += 2;
            is.skip(entryOffset - position);

            // At that offset the entry is a short byte count followed by the sprite bytes, which
            // are read into buffer.
            short size = is.readShort();
            int read = 0;

            for (int remaining = size; (read = is.read(buffer, size - remaining, remaining)) < remaining; remaining -= read) {}

            is.close();
            is = null;

        } catch (Exception ioexception) {
        }

        // loadImages runs even if reading failed, using whatever buffer holds.
        return loadImages(paletteIndex, swaps);
    }

    public static Image[] loadImages(byte fileIndex, Image[] images, short[] imageIds, short[][] imageInfo, byte paletteIndex, short[] commonSwaps)
    {
        if (checkKey4 != CheckTable.values[4]) {
            return null;
        }

        try {
            String name;

            if (fileIndex > 0 && fileIndex < 10) {
                name = "/0" + fileIndex + "";
            } else {
                name = "/" + fileIndex + "";
            }

            onTimerStep(201);
            DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream(name));
            onTimerStep(202);

            // File layout: one byte, then a short giving the length of a leading block that
            // includes these 3 bytes, then entries that are each a short length followed by that
            // many bytes.
            is.skip(1);
            int spriteLength = is.readShort();
            is.skip(spriteLength - 3);
            // index counts the entries already passed. The stream only moves forward, so the pngId
            // values met along imageIds must not decrease.
            int index = 0;
            // loadedId, loadedImage and loadedSwaps remember the last decoded entry, so that
            // consecutive slots with the same entry and swaps share one Image.
            short loadedId = (short) 0xffff;
            Image loadedImage = null;
            short[] loadedSwaps = null;

            for (short s : imageIds) {
                if (s == -1) {
                    continue;
                }

                // Slots that already hold an image and -1 entries in imageIds are left untouched;
                // the same array is returned.
                if (images[s]  != null) {
                    continue;
                }

                short pngId = imageInfo[s][0];

                // commonSwaps, when given, applies to every image. Otherwise each image uses its
                // own group and variant from imageInfo slots 2 and 3, where 255 means none.
                short[] imageSwaps = commonSwaps;
                if (commonSwaps == null) {
                    if (imageInfo[s][2] != 255 && imageInfo[s][3] != 255) {
                        // Group in the high byte and variant in the low byte: group 1 and variant
                        // 2 give 0x0102.
                        imageSwaps = new short[]{(short) ((imageInfo[s][2] << 8) + imageInfo[s][3])};
                    }
                }

                // Same entry with the same swaps: the Image just made is reused.
                if (pngId == loadedId && arraysEqual(imageSwaps, loadedSwaps)) {
                    images[s] = loadedImage;
                } else if (pngId == loadedId && arraysEqual(imageSwaps, loadedSwaps) == false) {
                    // Same entry with different swaps: buffer still holds the entry's bytes, so
                    // only the PNG is rebuilt.
                    images[s] = loadImages(paletteIndex, imageSwaps);
                    loadedImage = images[s];
                    loadedSwaps = copyArray(imageSwaps);
                } else if (pngId != loadedId) {
                    loadedId = pngId;

                    // Skips whole entries, each a short length and its bytes, until pngId is
                    // reached.
                    while (index != pngId) {
                        is.skip(is.readShort());
                        index++;
                    }

                    spriteLength = is.readShort();
                    int read = 0;
                    for (int remaining = spriteLength; (read = is.read(buffer, spriteLength - remaining, remaining)) < remaining; remaining -= read) {}

                    // The entry just read now counts as passed.
                    index++;
                    images[s] = loadImages(paletteIndex, imageSwaps);
                    loadedImage = images[s];
                    loadedSwaps = copyArray(imageSwaps);
                }

            }

            is.close();
            is = null;

        } catch (Exception ioexception) {

        }

        return images;
    }


	// DirectGraphics transform flags for a sprite orientation code
	public static final int getTransform(int orientation) {
		if (checkKey0 != CheckTable.values[0]) {
			return 0;
		}
		// Codes not listed, including 0, give 0, meaning no transform. 8192 and 16384 are the
		// DirectGraphics flip flags and 90, 180 and 270 its rotations; 16654 is 16384 + 270 and
		// 8462 is 8192 + 270, each a flip combined with a 270-degree rotation. Codes 6 and 17
		// share a result, as do 5 and 18.
		int transform = 0;
		if (orientation == 1) {
			transform = 16384;
		} else if (orientation == 2) {
			transform = 8192;
		} else if (orientation == 4) {
			transform = 270;
		} else if (orientation != 8 && orientation != 3) {
			if (orientation == 16) {
				transform = 90;
			} else if (orientation == 6) {
				transform = 16654;
			} else if (orientation == 17) {
				transform = 16654;
			} else if (orientation == 5) {
				transform = 8462;
			} else if (orientation == 18) {
				transform = 8462;
			}
		} else {
			transform = 180;
		}
		return transform;
	}

	private static final void drawOverlay(Graphics graphics) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}
	}

	private static final void resetTimestamp() {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}
		timestamp = -2L;
	}

	private static final void setViewport(int x, int y, int width, int height) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		// The back buffer is recreated at the new view size, discarding its old contents.
		createBackBuffer(viewWidth, viewHeight);
	}

	private static final void updateTime(long time) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}
		updateBackdrop(time);
	}

	private static final void paintView(Graphics graphics) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}
		drawBackBuffer(graphics);
		drawOverlay(graphics);
	}

	private static final void freeView() {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}
		releaseBackBuffer();
	}

	private static final void createBackBuffer(int width, int height) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}
		backBuffer = null;
		// retry until memory allows the buffer
		while (backBuffer == null) {
			try {
				backBuffer = Image.createImage(width, height);
			} catch (Exception e) {}
		}
		backBufferGraphics = backBuffer.getGraphics();
		bufferWidth = (short) width;
		bufferHeight = (short) height;
	}

	private static final void releaseBackBuffer() {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}
		backBufferGraphics = null;
		backBuffer = null;
		bufferWidth = 0;
		bufferHeight = 0;
	}

	private static final void drawBackBuffer(Graphics graphics) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}
		short offsetX = bufferOffsetX;
		short offsetY = bufferOffsetY;
		int width = viewWidth;
		int height = viewHeight;
		resetBackdrop();
		// Clipping to the view keeps the wrapped copies from drawing outside it.
		graphics.setClip(viewX, viewY, width, height);
		int right = offsetX + width;
		// drawX is viewX minus bufferOffsetX, so buffer column bufferOffsetX lands on the view's
		// left edge; anchor 20 is TOP|LEFT.
		graphics.drawImage(backBuffer, drawX, drawY, 20);
		// the buffer wraps around, so up to four copies cover the view
		if (bufferOffsetX != 0 || bufferOffsetY != 0) {
			// Example: with a 240-wide buffer at offset 100, the first copy fills screen x 0..139
			// from buffer columns 100..239, and the copy at wrapX (140) fills the rest from
			// columns 0..99.
			if (right > bufferWidth) {
				graphics.drawImage(backBuffer, wrapX, drawY, 20);
			}
			if (offsetY + height > bufferHeight) {
				graphics.drawImage(backBuffer, drawX, wrapY, 20);
				if (right > bufferWidth) {
					graphics.drawImage(backBuffer, wrapX, wrapY, 20);
				}
			}
		}
	}

	private static final void requestFullRedraw() {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}
		redrawRequested = true;
	}

	private static final void redrawBackBuffer() {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}
		// The offsets return to 0 so the buffer matches the view one to one, and then the whole
		// buffer is repainted for the current camera.
		bufferOffsetX = 0;
		bufferOffsetY = 0;
		drawX = viewX;
		drawY = viewY;
		wrapX = drawX + viewWidth;
		wrapY = drawY + viewHeight;
		drawMapArea(backBufferGraphics, 0, 0, bufferWidth, bufferHeight, 0, 0);
	}

	/**
	 * Keeps the back buffer circular. bufferOffsetX/Y is where the view's top-left sits inside the
	 * buffer, and only the newly exposed strip is repainted. A positive dx lowers cameraX by
	 * dx.
	 */
	private static final void scrollBackBuffer(int dx, int dy) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}
		scrollCounter = 0;
		if (dx != 0) {
			// A move past the buffer's right end is split: the first part scrolls up to the end,
			// the offset wraps to 0, and the remainder continues. Example: width 240, offset 200
			// and dx 60 scroll 40, wrap, then move 20.
			if (bufferOffsetX + dx > bufferWidth) {
				dx = bufferOffsetX + dx - bufferWidth;
				scrollBackBuffer(bufferWidth - bufferOffsetX, 0);
				bufferOffsetX = 0;
			} else if (bufferOffsetX + dx < 0) {
				dx += bufferOffsetX;
				scrollBackBuffer(-bufferOffsetX, 0);
				bufferOffsetX = bufferWidth;
			}
			short oldOffsetX = bufferOffsetX;
			bufferOffsetX += dx;
			short stripX;
			int stripWidth;
			int mapX;
			// Moving left exposes the strip that begins at the new offset; moving right exposes
			// the strip between the old and new offsets.
			if (dx < 0) {
				stripX = bufferOffsetX;
				stripWidth = -dx;
				mapX = bufferOffsetX;
			} else {
				stripX = oldOffsetX;
				stripWidth = dx;
				// mapX aligns map drawing with the buffer. For a rightward move it is minus the
				// distance from the new offset to the buffer end: width 240 and new offset 40 give
				// -200.
				mapX = -((bufferWidth - bufferOffsetX) % bufferWidth);
			}
			// The camera changes before drawing, so the strip shows the map at its new position.
			cameraX -= dx;
			drawMapArea(backBufferGraphics, stripX, bufferOffsetY, stripWidth, bufferHeight - bufferOffsetY, mapX, bufferOffsetY);
			// With a vertical offset as well, the strip is drawn in two parts: from bufferOffsetY
			// downwards, then the wrapped rows above it.
			if (bufferOffsetY != 0) {
				drawMapArea(backBufferGraphics, stripX, 0, stripWidth, bufferOffsetY, mapX, bufferOffsetY - bufferHeight);
			}
		}
		// Vertical scrolling mirrors the horizontal case, with rows in place of columns.
		if (dy != 0) {
			if (bufferOffsetY + dy > bufferHeight) {
				dy = bufferOffsetY + dy - bufferHeight;
				scrollBackBuffer(0, bufferHeight - bufferOffsetY);
				bufferOffsetY = 0;
			} else if (bufferOffsetY + dy < 0) {
				dy += bufferOffsetY;
				scrollBackBuffer(0, -bufferOffsetY);
				bufferOffsetY = bufferHeight;
			}
			short oldOffsetY = bufferOffsetY;
			bufferOffsetY += dy;
			short stripY;
			int stripHeight;
			int mapY;
			if (dy < 0) {
				stripY = bufferOffsetY;
				stripHeight = -dy;
				mapY = bufferOffsetY;
			} else {
				stripY = oldOffsetY;
				stripHeight = dy;
				mapY = -((bufferHeight - bufferOffsetY) % bufferHeight);
			}
			cameraY -= dy;
			drawMapArea(backBufferGraphics, bufferOffsetX, stripY, bufferWidth - bufferOffsetX, stripHeight, bufferOffsetX, mapY);
			if (bufferOffsetX != 0) {
				drawMapArea(backBufferGraphics, 0, stripY, bufferOffsetX, stripHeight, bufferOffsetX - bufferWidth, mapY);
			}
		}
	}

	private static final void updateScroll() {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}
		if (pendingScrollX != 0 || pendingScrollY != 0) {
			if (!redrawRequested) {
				// A move as large as the buffer would expose the whole buffer anyway, so it
				// becomes a full redraw instead of strips.
				if (Math.abs(pendingScrollX) < bufferWidth && Math.abs(pendingScrollY) < bufferHeight) {
					scrollBackBuffer(pendingScrollX, pendingScrollY);
				} else {
					cameraX -= pendingScrollX;
					cameraY -= pendingScrollY;
					requestFullRedraw();
				}
				// drawX, drawY, wrapX and wrapY are recomputed from the new offsets for
				// drawBackBuffer.
				drawX = viewX - bufferOffsetX;
				drawY = viewY - bufferOffsetY;
				wrapX = drawX + viewWidth;
				wrapY = drawY + viewHeight;
			} else {
				// With a full redraw already queued, only the camera moves; the redraw below
				// repaints everything for it.
				cameraX -= pendingScrollX;
				cameraY -= pendingScrollY;
			}
			pendingScrollX = 0;
			pendingScrollY = 0;
		}
		// performFullRedraw resets the offsets and repaints the whole buffer.
		if (redrawRequested) {
			redrawRequested = false;
			performFullRedraw();
		}
	}

	private static final void performFullRedraw() {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}
		redrawBackBuffer();
		onScrollChanged();
	}

	private static final void onScrollChanged() {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}
	}

	private static final void scrollBy(int dx, int dy) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}
		// Positive values move the view right or down, because updateScroll subtracts them from
		// cameraX and cameraY.
		pendingScrollX += dx;
		pendingScrollY += dy;
		onScrollChanged();
	}

	private static final int loadTiles(DataInputStream[] streams, int[] headers, int[] counts) {
		if (checkKey1 != CheckTable.values[1]) {
			return 0;
		}
		int total = 0;
		try {
			// Records which tile images any tile uses; only those images are loaded.
			boolean[] usedImages = new boolean[tileImageCount];
			if (counts == null) {
				counts = new int[streams.length];
			}
			for (int index = 0; index < streams.length; index++) {
				// Each stream starts with its tile count, and the total sizes the tile tables.
				counts[index] = streams[index].readUnsignedByte();
				total += counts[index];
			}
			// The tables are allocated only when null, so freeTiles must run before a level with
			// more tiles is loaded.
			if (tileBases == null) {
				tileBases = new short[total][];
			}
			if (tileLayers == null) {
				tileLayers = new short[total][];
			}
			int first = 0;
			// Tiles from later streams follow those of earlier ones; first is the index of each
			// stream's first tile.
			for (int index = 0; index < streams.length; index++) {
				readTiles(streams[index], headers[index], first, counts[index], usedImages);
				first += counts[index];
			}
			syncFlags(usedImages);
			if (tileImages == null) {
				tileImages = new Image[tileImageCount];
			}
			int usedCount = 0;
			for (int image = 0; image < tileImageCount; image++) {
				if (usedImages[image]) {
					usedCount++;
				} else {
					// Unused images are dropped, while used images that are already loaded stay,
					// since loadImages skips filled slots.
					tileImages[image] = null;
				}
			}
			// usedIds lists the used image indices in ascending order, which loadImages needs
			// because it reads the resource forward.
			short[] usedIds = new short[usedCount];
			short next = 0;
			for (short image = 0; image < tileImageCount; image++) {
				if (usedImages[image]) {
					usedIds[next] = image;
					next++;
				}
			}
			// Tile images come from resource /0, using tilePalette unless it is -1.
			loadImages((byte) 0, tileImages, usedIds, tileImageInfo, tilePalette, null);
		} catch (IOException e) {}
		return total;
	}

	private static final void readTiles(DataInputStream stream, int header, int first, int count, boolean[] usedImages) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}
		try {
			for (int tile = first; tile < first + count; tile++) {
				// Tile record: a base image byte (255 for none), two count bytes, a layer count
				// byte, then three bytes per layer.
				short image = (short) stream.readUnsignedByte();
				if (image != 255) {
					usedImages[image] = true;
				}
				short extraA = (short) stream.readUnsignedByte();
				short extraB = (short) stream.readUnsignedByte();
				tileBases[tile] = new short[3 + extraA + extraB];
				tileBases[tile][0] = image;
				tileBases[tile][1] = extraA;
				tileBases[tile][2] = extraB;
				int layerCount = stream.readUnsignedByte();
				tileLayers[tile] = new short[layerCount * 3];
				// each layer: image index, x offset, y offset
				for (int layer = 0; layer < 3 * layerCount; layer += 3) {
					tileLayers[tile][layer] = (short) stream.readUnsignedByte();
					if (tileLayers[tile][layer] != 255) {
						usedImages[tileLayers[tile][layer]] = true;
					}
					tileLayers[tile][layer + 1] = (short) stream.readUnsignedByte();
					tileLayers[tile][layer + 2] = (short) stream.readUnsignedByte();
				}
			}
		} catch (IOException e) {}
	}

	private static final void freeTiles() {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		tileImages = null;
		tileBases = null;
		tileLayers = null;
	}

	private static final void drawTile(int x, int y, int tile, int clipX, int clipY, int clipWidth, int clipHeight, Graphics graphics) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}
		short[] base = tileBases[tile];
		// 255 marks no image; the base is drawn first and each layer over it in order.
		if (base[0] != 255) {
			Image image = tileImages[base[0]];
			// Each image's orientation code from tileImageInfo slot 1 becomes a DirectGraphics
			// transform; anchor 20 is TOP|LEFT.
			DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, 20, getTransform(tileImageInfo[base[0]][1]));
		}
		short[] layers = tileLayers[tile];
		for (int layer = 0; layer < layers.length; layer += 3) {
			if (layers[layer] != 255) {
				Image image = tileImages[layers[layer]];
				DirectUtils.getDirectGraphics(graphics)
						.drawImage(image, x + layers[layer + 1], y + layers[layer + 2], 20, getTransform(tileImageInfo[layers[layer]][1]));
			}
		}
	}

	private static final void loadTileImageInfo() {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}
		try {
			// Layout of /h: one skipped byte and an image count byte, then for each image an entry
			// byte, an orientation byte, a byte count of swap pairs followed by the pairs, and a
			// short count followed by that many shorts.
			DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream("/h"));
			stream.readByte();
			tileImageCount = stream.readUnsignedByte();
			tileImageInfo = new short[tileImageCount][4];
			short[][] imageData = new short[tileImageCount][];
			for (int image = 0; image < tileImageCount; image++) {
				tileImageInfo[image][0] = (short) stream.readUnsignedByte();
				tileImageInfo[image][1] = (short) stream.readUnsignedByte();
				byte pairBytes = stream.readByte();
				// Only the last pair read stays in slots 2 and 3.
				for (int index = 0; index < pairBytes; index += 2) {
					tileImageInfo[image][2] = (short) stream.readUnsignedByte();
					tileImageInfo[image][3] = (short) stream.readUnsignedByte();
				}
				imageData[image] = new short[stream.readShort()];
				for (int index = 0; index < imageData[image].length; index++) {
					imageData[image][index] = stream.readShort();
				}
			}
			stream.close();
			// Runs after closing the stream to free memory before loadWaveTable.
			System.gc();
			loadWaveTable(imageData);
		} catch (ClassNotFoundException | IOException e) {}
	}

	/**
	 * Tiles are 32 px. Map column c lands at x offsetX + cameraX + 32c.
	 */
	private static final void drawMapArea(Graphics graphics, int x, int y, int width, int height, int offsetX, int offsetY) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}
		int columnOffset = 0;
		int rowOffset = 0;
		// Tiles that start up to 32 pixels left of or above the area can still overlap it, so they
		// are drawn too.
		int minX = x - 32;
		int minY = y - 32;
		int maxX = x + width;
		int maxY = y + height;
		drawingMap = true;
		graphics.setColor(backgroundColor);
		// Clipping keeps tiles that overhang the area from painting outside it.
		graphics.setClip(x, y, width, height);
		graphics.fillRect(x, y, width, height);
		// The 32 subtracted here is added back before the first tile, because each loop pass adds
		// 32 first.
		int baseX = offsetX + cameraX - 32;
		int baseY = offsetY + cameraY - 32;
		int skippedX = 0;
		int skippedY = 0;
		int lastColumn = mapColumns - 1;
		int lastRow = mapRows - 1;
		// Example: cameraX -70 gives first column 2, drawn at offsetX - 6. Positive scroll
		// values clamp to column 0.
		int firstColumn = -cameraX / 32;
		int firstRow = -cameraY / 32;
		// Nine columns and twelve rows from the first visible ones cover a 240x320 view, with
		// partial tiles at both ends.
		int endColumn = 7 + firstColumn + 1;
		int endRow = 10 + firstRow + 1;
		if (firstColumn < 0) {
			firstColumn = 0;
		}
		if (firstRow < 0) {
			firstRow = 0;
		}
		// Both ends are clamped to the map, so areas beyond it keep the background colour.
		if (endColumn >= mapColumns) {
			endColumn = mapColumns - 1;
		}
		if (endRow >= mapRows) {
			endRow = mapRows - 1;
		}
		int tileX = baseX + 32 * firstColumn;
		int startY = baseY + 32 * firstRow;
		for (int column = firstColumn; column <= endColumn; column++) {
			tileX += 32;
			int tileY = startY;
			for (int row = firstRow; row <= endRow; row++) {
				tileY += 32;
				if (tileX > maxX) {
					// Past the right edge: setting both loop counters beyond their limits ends
					// both loops.
					row = mapRows;
					column = mapColumns;
				} else if (tileY > maxY) {
					// Below the bottom edge: only the rest of this column is skipped.
					row = mapRows;
				} else if (tileX >= minX && tileY >= minY) {
					drawTile(tileX, tileY, mapCells[row][column][0], x, y, width, height, graphics);
				}
			}
		}
		drawingMap = false;
	}

	private static final void loadLevel(int levelId, int objectMode, int extraTileset) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}
		try {
			loadTileImageInfo();
			onTimerStep(101);
			// Tile definitions come from resource /6 followed by levelId (level 3 reads /63); the
			// map and its units come from /5 followed by levelId.
			String tilesPath = new StringBuffer().append("/6").append(levelId).append("").toString();
			DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream(tilesPath));
			onTimerStep(102);
			byte header = stream.readByte();
			DataInputStream extraStream = null;
			DataInputStream[] streams;
			int[] headers;
			int[] counts;
			// A second tile file adds its tiles after the level's own; updateState passes 9, which
			// reads /69.
			if (extraTileset != -1) {
				String extraPath = new StringBuffer().append("/6").append(extraTileset).append("").toString();
				extraStream = new DataInputStream(Class.forName("M").getResourceAsStream(extraPath));
				byte extraHeader = extraStream.readByte();
				streams = new DataInputStream[]{stream, extraStream};
				headers = new int[]{header, extraHeader};
				counts = new int[2];
			} else {
				streams = new DataInputStream[]{stream};
				headers = new int[]{header};
				counts = new int[1];
			}
			onTimerStep(103);
			// loadLevel supplies 4 of the 9 progress steps that updateState starts: 1 here, 1
			// after the map and 2 after the objects.
			tileCount = loadTiles(streams, headers, counts);
			advanceProgress(1);
			onTimerStep(104);
			extraTileCount = extraTileset == -1 ? 0 : counts[1];
			stream.close();
			onTimerStep(105);
			if (extraTileset != -1) {
				extraStream.close();
			}
			String mapPath = new StringBuffer().append("/5").append(levelId).append("").toString();
			DataInputStream mapStream = new DataInputStream(Class.forName("M").getResourceAsStream(mapPath));
			mapStream.readByte();
			onTimerStep(106);
			// The map must be read before the objects, because loadUnitRecord flips rows using
			// mapRows.
			readMap(mapStream);
			advanceProgress(1);
			onTimerStep(107);
			readObjects(mapStream, objectMode);
			advanceProgress(2);
			onTimerStep(108);
			// The map file ends with a byte count and that many shorts of stage settings.
			short[] levelData = new short[mapStream.readUnsignedByte()];
			for (int index = 0; index < levelData.length; index++) {
				levelData[index] = mapStream.readShort();
			}
			loadStageSettings(levelData);
			mapStream.close();
			onTimerStep(109);
			requestFullRedraw();
			onTimerStep(110);
		} catch (IOException e) {} catch (Exception e) {}
		onTimerStep(111);
	}

	private static final void unloadLevel() {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		// A zero map size makes drawMapArea draw no tiles until the next level is read.
		mapRows = 0;
		mapColumns = 0;
		backgroundColor = 0;
		freeTiles();
		tileImageInfo = null;
		mapCells = null;
		resetBackdrop();
	}

	private static final void readObjects(DataInputStream stream, int mode) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}
		try {
			int objectCount = stream.readUnsignedByte();
			for (int index = 0; index < objectCount; index++) {
				short position = stream.readShort();
				// The high and low bytes of the short are passed separately. loadUnitRecord must
				// read exactly the rest of its record, or later objects are misread.
				loadUnitRecord(position >> 8 & 0xff, position & 0xff, (short) stream.readByte(), (short) stream.readByte(), stream,
						mode);
			}
		} catch (IOException e) {}
	}

	private static final void readMap(DataInputStream stream) {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}
		try {
			// Columns come before rows in the file.
			mapColumns = stream.readByte();
			mapRows = stream.readByte();
			backgroundColor = 0;
			// three bytes of RGB
			for (int index = 0; index < 3; index++) {
				backgroundColor <<= 8;
				backgroundColor += stream.readByte() & 0xff;
			}
			mapCells = new short[mapRows][mapColumns][4];
			// Cells are stored column by column, bottom row first, and each cell's second byte is
			// skipped. With mapRows 10 the first cell read lands in row 9.
			for (int column = 0; column < mapColumns; column++) {
				for (int row = 0; row < mapRows; row++) {
					mapCells[mapRows - row - 1][column][0] = (short) stream.readUnsignedByte();
					stream.readByte();
				}
			}
		} catch (IOException e) {}
	}

	private static final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}
		// x and y are the top-left corner; anchor is not applied.
		drawShadowText(graphics, text, x, y);
		// Any text drawn through here sets hudUnderMessage, which drawScene reads while a message
		// box is shown.
		hudUnderMessage = true;
	}

	private static final void drawLabel(Graphics graphics, String text, int x, int y, int anchor) {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}
		drawText(graphics, text, x, y, anchor);
	}

	private static final void drawNumber(Graphics graphics, int value, int x, int y, int anchor) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		if (value == 0) {
			(new byte[1])[0] = 0;
		} else {
			int digitCount = 0;
			for (int rest = value; rest > 0; rest /= 10) {
				digitCount++;
			}
			byte[] digits = new byte[digitCount];
			int rest = value;
			for (int index = digitCount - 1; index >= 0; index--) {
				digits[index] = (byte) (rest % 10);
				rest /= 10;
			}
		}
		// The value is drawn as its decimal string, from the top-left like all drawLabel text.
		drawLabel(graphics, new StringBuffer().append("").append(value).toString(), x, y, anchor);
	}

	private static final int getFontHeight() {
		if (checkKey4 != CheckTable.values[4]) {
			return 0;
		}
		return fontHeight;
	}

	private static final void drawProgressBar(Graphics graphics, boolean horizontal, int value, int max, int x, int y, int width, int height, short style) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		// A max of 0 or less draws nothing, and a value above max is capped to a full bar.
		if (max > 0) {
			int fillWidth = width;
			int fillHeight = height;
			int fillX = x;
			int fillY = y;
			graphics.setStrokeStyle(0);
			// Style 2 draws no frame; any other style draws a black frame and fills one pixel
			// inside it.
			if (style != 2) {
				graphics.setColor(0);
				graphics.drawRect(x, y, width, height);
				x++;
				y++;
				width--;
				height--;
				fillX = x;
				fillY = y;
				fillWidth = width;
				fillHeight = height;
			}
			if (horizontal) {
				width--;
				// Example from drawPlainProgressBar: width 180 is inset to 178, so value 2 of 4 fills 89
				// px. A max of 0 or less draws nothing.
				fillWidth = value * width / max;
				if (fillWidth > width) {
					fillWidth = width;
				}
			} else {
				height--;
				fillHeight = value * height / max;
				if (fillHeight > height) {
					fillHeight = height;
				}
				// Vertical bars fill from the bottom upwards.
				fillY = y + height - fillHeight;
			}
			if (horizontal) {
				for (int step = 0; step < fillWidth; step++) {
					// The horizontal fill is a grey ramp from black at the left towards white at
					// the full width.
					graphics.setColor(255 * step / width, 255 * step / width, 255 * step / width);
					graphics.fillRect(x + step, fillY, 1, fillHeight);
				}
			} else {
				for (int step = 0; step < fillHeight; step++) {
					// The vertical fill runs from red at the bottom towards yellow at the top.
					graphics.setColor(255, 255 * step / height, 0);
					graphics.fillRect(fillX, y + height - step, fillWidth, 1);
				}
			}
		}
	}

	private static final void startProgress(int total) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		loadTotal = total;
		loadProgress = 0;
		// Repaints at once so the empty bar shows before the blocking load that follows.
		forceRepaint();
	}

	private static final boolean stepProgress() {
		if (checkKey5 != CheckTable.values[5]) {
			return false;
		}
		return advanceProgress(1);
	}

	// returns true once the progress reaches its total; -1 means no loading is running
	public static final boolean advanceProgress(int amount) {
		if (checkKey1 != CheckTable.values[1]) {
			return false;
		}
		boolean finished = false;
		if (loadProgress != -1) {
			loadProgress += amount;
			// Loading runs on the game thread, so each step forces a repaint to show the bar
			// advancing.
			forceRepaint();
			if (loadProgress >= loadTotal) {
				// Reaching the total hides the bar again.
				loadProgress = -1;
				finished = true;
			}
		}
		return finished;
	}

	private static final void drawPlainProgressBar(Graphics graphics) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}
		if (loadProgress != -1) {
			// 180 pixels wide at x 30, centred on the 240-pixel screen.
			drawProgressBar(graphics, true, loadProgress, loadTotal, 30, 157, 180, 7, (short) 1);
		}
	}

  // Guard values; each method only runs while its value matches the CheckTable entry.
  
  private static final void queueAction(int actionCode) {
	    if (checkKey1 != CheckTable.values[1]) return;
	    // When the queue is full the new action is dropped, and an action already held is not
	    // added twice.
	    if (actionCount < 2) {
	      boolean alreadyQueued = false;
	      for (int index = 0; (index < actionCount) && (!alreadyQueued); index++)if (actionQueue[index] == actionCode) alreadyQueued = true;
	      if (!alreadyQueued) {
	        actionQueue[actionCount] = actionCode;
	        actionCount += 1;
	      }
	    }
	  }

	  private static final void removeAction(int actionCode) {
	    if (checkKey0 != CheckTable.values[0]) return;
	    int index = 0;
	    // Removes every copy of the action; stepping index back rechecks the slot that the shift just
	    // filled, e.g. [3,3] with action 3 leaves an empty queue.
	    while (index < actionCount) {
	      if (actionQueue[index] == actionCode)
	      {
	        int tailLength = actionCount - 1 - index;
	        System.arraycopy(actionQueue, index + 1, actionQueue, index, tailLength);
	        if (actionCount > 0) {
	          actionCount -= 1;
	        }
	        index--;
	      }
	      index++;
	    }
	  }
	  
	  private int mapKeyCode(int keyCode) { if (checkKey1 != CheckTable.values[1]) return 0;
	    // Soft keys -6 and -7 pass through before getGameAction, so they keep their own codes.
	    if (keyCode == -6)
	      return -6;
	    if (keyCode == -7)
	      return -7;
	    int gameAction = -1;
	    // getGameAction can throw for key codes the device does not recognise; the key then goes
	    // to the digit table below.
	    try {
	      gameAction = getGameAction(keyCode);
	    }
	    catch (Exception error) {
	    }
	    // Game actions UP, DOWN, LEFT, RIGHT and FIRE (Canvas constants 1, 6, 2, 5 and 8) become
	    // -1 to -5, the codes used in the key tables. A digit key that the device reports as a
	    // game action returns that code instead of the digit.
	    if (gameAction == 1) return -1;
	    if (gameAction == 6) return -2;
	    if (gameAction == 2) return -3;
	    if (gameAction == 5) return -4;
	    if (gameAction == 8) return -5;
	    switch (keyCode) {
	    case 35:
	      return 35;
	    case 48:
	      // Key 0 (48) becomes 58, which no key table lists, so it triggers nothing.
	      return 58;
	    case 49:
	      return 49;
	    case 50:
	      return 50;
	    case 51:
	      return 51;
	    case 52:
	      return 52;
	    case 53:
	      return 53;
	    case 54:
	      return 54;
	    case 55:
	      return 55;
	    case 56:
	      return 56;
	    case 57:
	      return 57;
	    case 42:
	      return 42; }
	    // Other codes pass through unchanged.
	    return keyCode;
	  }

	  public void keyPressed(int keyCode)
	  {
	    if (checkKey1 != CheckTable.values[1]) return;
	    handleKeyDown(mapKeyCode(keyCode));
	  }

	  public void handleKeyDown(int keyCode) { if (checkKey1 != CheckTable.values[1]) return;
	    // dismissNextKey is checked first, so when both flags are set one press clears only that
	    // flag.
	    if (dismissNextKey)
	    {
	      dismissNextKey = false;
	      return;
	    }
	    if (ignoreNextKey)
	    {
	      ignoreNextKey = false;
	      return;
	    }
	    if (inputBlocked)
	    {
	      clearQueue();
	      return;
	    }

	    boolean found = false;
	    int actionCode = -1;
	    if (keyMap == null) return;
	    // Rows are searched in order and the first row listing the key wins; column 0 holds its
	    // action.
	    for (int rowIndex = 0; rowIndex < keyMap.length; rowIndex++) {
	      for (int keyIndex = 1; keyIndex < keyMap[rowIndex].length; keyIndex++) {
	        if (keyCode == keyMap[rowIndex][keyIndex]) {
	          found = true;
	          actionCode = keyMap[rowIndex][0];
	          break;
	        }
	      }
	      if (found) {
	        break;
	      }
	    }
	    if (actionCode != -1)
	      queueAction(actionCode);
	  }
	  
	  public void keyReleased(int keyCode)
	  {
	    if (checkKey2 != CheckTable.values[2]) return;
	    handleKeyUp(mapKeyCode(keyCode));
	  }

	  public void handleKeyUp(int keyCode) {
	    if (checkKey3 != CheckTable.values[3]) return;
	    // Releases are not filtered by dismissNextKey or ignoreNextKey.
	    if (inputBlocked) {
	      clearQueue();
	      return;
	    }

	    boolean found = false;
	    int actionCode = -1;
	    if (keyMap == null) return;
	    for (int rowIndex = 0; rowIndex < keyMap.length; rowIndex++) {
	      for (int keyIndex = 1; keyIndex < keyMap[rowIndex].length; keyIndex++) {
	        if (keyCode == keyMap[rowIndex][keyIndex]) {
	          found = true;
	          actionCode = keyMap[rowIndex][0];
	          break;
	        }
	      }
	      if (found) {
	        break;
	      }
	    }
	    // Releasing removes the action. Play reads the queue without clearing it, so an action
	    // stays active for as long as its key is held.
	    if (actionCode != -1)
	      removeAction(actionCode);
	  }
	  
	  private static final void clearQueue()
	  {
	    if (checkKey6 != CheckTable.values[6]) return;
	    actionCount = 0;
	  }

	  private static final void setKeyMap(int[][] map) {
	    if (checkKey4 != CheckTable.values[4]) return;
	    keyMap = map;
	  }

	  private static final void emptyHook()
	  {
	    if (checkKey0 != CheckTable.values[0]) return;
	  }
	  
	  // Moves the selection by amount, skipping disabled items.
	  private static final void cycleSelection(int amount) {
	    if (checkKey4 != CheckTable.values[4]) return;
	    if (selectionStart == -1) {
	      selectionStart = selectedItem;
	    }
	    selectedItem += amount;
	    // Wraps in both directions: with 4 items, -1 becomes 3.
	    selectedItem %= screenItems.length;
	    if (selectedItem < 0) {
	      selectedItem += screenItems.length;
	    }

	    // itemTypeSelectable is indexed by item type, so every type must be 0 to 5.
	    if (itemTypeSelectable[screenItems[selectedItem][0]] == 0) {
	      // Back at the start of the search, one more pass with amount 0 ends it. When nothing can
	      // be selected, selectedItem is left on that unselectable item.
	      if (selectionStart == selectedItem) {
	        if (amount == 0) {
	          selectionStart = -1;
	          return;
	        }
	        amount = 0;
	      }
	      cycleSelection(amount);
	    }
	    else {
	      selectionStart = -1;
	    }
	  }

	  private static final void loadScreens(String path)
	  {
	    if (checkKey5 != CheckTable.values[5]) return;
	    try
	    {
	      DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream(path));
	      // Layout: a screen count, then for each screen its next screen, its item count and its
	      // items, each given as an item type, a data length and that many values; all values are
	      // shorts.
	      short screenCount = stream.readShort();

	      screens = new short[screenCount][][];

	      nextScreen = new short[screenCount];

	      // Loading the screens also clears the navigation history.
	      historyIndex = -1;
	      screenHistory = new short[8];
	      for (int screenIndex = 0; screenIndex < 8; screenIndex++)
	        screenHistory[screenIndex] = -1;
	      for (int screenIndex = 0; screenIndex < screenCount; screenIndex++) {
	        nextScreen[screenIndex] = stream.readShort();
	        short itemCount = stream.readShort();
	        screens[screenIndex] = new short[itemCount][];
	        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
	          short itemId = stream.readShort();
	          short dataLength = stream.readShort();

	          // Two slots go in front of the data: the type and a state slot starting at 0.
	          screens[screenIndex][itemIndex] = new short[dataLength + 2];
	          screens[screenIndex][itemIndex][0] = itemId;
	          screens[screenIndex][itemIndex][1] = 0;

	          for (int position = 2; position < dataLength + 2; position++)
	            screens[screenIndex][itemIndex][position] = stream.readShort();
	        }
	      }
	      stream.close();
	      stream = null;
	    } catch (Exception readError) {
	    }
	  }
	  
	  private static final void onTimerTick(long delta) {
	    if (checkKey7 != CheckTable.values[7]) return;
	    // Each menu frame handles the actions queued since the previous frame.
	    processQueue();
	  }
	  
	  private static final void paintMenuScreen(Graphics graphics) { if (checkKey5 != CheckTable.values[5]) return;
	    paintScreen(graphics);

	    // Every item is drawn, selected or not; each type's drawer decides what it shows.
	    for (int itemIndex = 0; itemIndex < screenItems.length; itemIndex++) {
	      drawScreenItem(graphics, screenItems[itemIndex]);
	    }

	    drawEmpty(graphics);
	  }

	  // A value of -1 goes back in the screen history; other negative values request state 4.
	  private static final void openScreen(int screenNumber) {
	    if (checkKey1 != CheckTable.values[1]) return;
	    int itemIndex;
	    if (screenNumber < 0)
	    {
	      if (screenNumber == -1) {
	        if (historyIndex < 0) return;
	        // Going back clears the current slot and steps to the previous one, wrapping from 0 to
	        // 7. Example: history 0, 3, 5 at index 2 opens screen 3 without adding it again.
	        screenHistory[historyIndex] = -1;
	        if (historyIndex == 0)
	          historyIndex = 7;
	        else
	          historyIndex -= 1;
	        // An empty previous slot means the history is used up: it is reset and no screen
	        // opens.
	        if (screenHistory[historyIndex] == -1) {
	          historyIndex = -1;
	          return;
	        }
	        screenNumber = screenHistory[historyIndex];
	      }
	      else
	      {
	        gameState = 4;
	        return;
	      }

	    }
	    else
	    {
	      // Screen 0 restarts the history at slot 0. Other screens go in the next slot,
	      // overwriting the oldest after eight.
	      if (screenNumber == 0) {
	        historyIndex = 0;
	      }
	      else {
	        historyIndex += 1;
	        if (historyIndex == screenHistory.length) {
	          historyIndex = 0;
	        }
	      }
	      screenHistory[historyIndex] = (short)screenNumber;
	    }
	    // Every item's init handler runs each time the screen opens, not only the first time.
	    screenItems = screens[screenNumber];
	    currentScreen = screenNumber;

	    // selectedItem is set to each index so initScreenItem sees the item being updated as
	    // selected.
	    for (itemIndex = 0; itemIndex < screenItems.length; itemIndex++) {
	      selectedItem = itemIndex;
	      initScreenItem(screenItems[itemIndex]);
	    }

	    // Starting from -1, cycleSelection(1) lands on the first selectable item.
	    selectedItem = -1;

	    cycleSelection(1);
	  }
	  
	  private static final void processQueue() {
	    if (checkKey5 != CheckTable.values[5]) return;

	    for (int index = 0; index < actionCount; index++) {
	      int actionCode = actionQueue[index];
	      // Actions 0 to 3 are up, down, left and right, passed to the selected item as (dx, dy).
	      if (actionCode == 0)
	        applyDirection(0, -1);
	      if (actionCode == 1)
	        applyDirection(0, 1);
	      if (actionCode == 2)
	        applyDirection(-1, 0);
	      if (actionCode == 3)
	        applyDirection(1, 0);
	      if (actionCode == 6) {
	        useItem();
	        // Setting the count to 0 ends the loop, because using an item or changing screen can
	        // replace screenItems.
	        actionCount = 0;
	      }
	      if (actionCode == 7) {
	        openNextScreen();
	        actionCount = 0;
	      }
	    }
	    // The queue is emptied every menu frame, so each press acts once.
	    actionCount = 0;
	  }

	  private static final void applyDirection(int dx, int dy) {
	    if (checkKey6 != CheckTable.values[6]) return;
	    adjustScreenItem(screenItems[selectedItem], dx, dy);
	    System.gc();
	  }

	  private static final void useItem() {
	    if (checkKey6 != CheckTable.values[6]) return;
	    // selectEnabled turns activation off without blocking navigation.
	    if (selectEnabled) {
	      activateScreenItem(screenItems[selectedItem]);
	    }
	    System.gc();
	  }

	  private static final void openNextScreen() {
	    if (checkKey6 != CheckTable.values[6]) return;
	    // paintScreen and the background builders set canAdvance for each screen, so the
	    // next-screen key works only where they allow it.
	    if (canAdvance == false) {
	      return;
	    }
	    // Values below -1 leave the menu and resume play; -1 goes back through openScreen.
	    if (nextScreen[currentScreen] < -1) {
	      historyIndex = -1;
	      returnToPlay();
	    } else {
	      openScreen(nextScreen[currentScreen]);
	    }
	    System.gc();
	  }
	  
	  private static final ByteArrayInputStream loadRecord(int recordId) { if (checkKey1 != CheckTable.values[1]) return null;
	    ByteArrayInputStream input = null;
	    String[] storeNames = null;
	    try {
	      // Listing the stores first avoids calling openRecordStore with createIfNecessary false,
	      // which throws when the store does not exist.
	      storeNames = RecordStore.listRecordStores();
	    }
	    catch (Exception listError) {
	    }
	    if (storeNames != null) {
	      try {
	        for (int index = 0; index < storeNames.length; index++) {
	          if ("RedBaronRMS".compareTo(storeNames[index]) == 0) {
	            RecordStore recordStore = RecordStore.openRecordStore("RedBaronRMS", false);

	            // getRecord returns null for a record with no data, such as the empty ones
	            // saveRecord adds, and the caller then gets null.
	            byte[] bytes = recordStore.getRecord(recordId);
	            if (bytes != null) {
	              input = new ByteArrayInputStream(bytes);
	            }

	            recordStore.closeRecordStore();
	            return input;
	          }
	        }
	        return input;
	      }
	      catch (Exception readError) {
	      }
	    }
	    // null means there is no store, no data, or a read error occurred.
	    return input;
	  }

	  private static final boolean saveRecord(int recordId, ByteArrayOutputStream output) { if (checkKey4 != CheckTable.values[4]) return false;
	    boolean saved = true;
	    RecordStore recordStore = null;
	    try {
	      byte[] bytes = output.toByteArray();
	      recordStore = RecordStore.openRecordStore("RedBaronRMS", true);

	      // A new store gets four empty records first.
	      if (recordStore.getNextRecordID() == 1) {
	        recordStore.addRecord(null, 0, 0);
	        recordStore.addRecord(null, 0, 0);
	        recordStore.addRecord(null, 0, 0);
	        recordStore.addRecord(null, 0, 0);
	      }

	      // setRecord replaces an existing record; the four empty records added above make sure
	      // ids 1 to 4 exist.
	      recordStore.setRecord(recordId, bytes, 0, bytes.length);

	      recordStore.closeRecordStore();
	    } catch (Exception writeError) {
	      saved = false;
	      // A failed write still closes the store it opened.
	      try {
	        recordStore.closeRecordStore();
	      } catch (Exception closeError) {
	      }
	    }
	    // false when opening, writing or closing the store failed.
	    return saved;
	  }
	  
	  private static final void startMusic(int trackId, String path) { if (checkKey0 != CheckTable.values[0]) return;
	    loadMusicTrack(trackId, path, true);
	  }

	  private static final void loadMusicTrack(int trackId, String path, boolean looping) {
	    if (checkKey6 != CheckTable.values[6]) return;
	    // MIDI tracks are opened on the shared player.
	    openPlayer(trackId, path, "audio/midi", looping);
	    if (firstTrack == -1)
	      firstTrack = trackId;
	    else if (secondTrack == -1)
	      secondTrack = trackId;
	  }

	  private static final void releaseMusicTrack(int trackId)
	  {
	    if (checkKey2 != CheckTable.values[2]) return;
	    // Counts down only while references remain; with playerRefs at 0 it does nothing, not even
	    // reset the track id.
	    if (playerRefs > 0) {
	      playerRefs -= 1;
	      if (playerRefs == 0) {
	        try {
	          player.close();
	          player = null;
	        } catch (Exception error) {
	        }
	        loopingEnabled = false;
	      }
	      if (trackId == firstTrack) {
	        firstTrack = -1;
	      } else if (secondTrack == trackId) {
	        secondTrack = -1;
	      }
	    }
	  }

	  private static final void resumePlayback(int trackId) {
	    if (checkKey1 != CheckTable.values[1]) return;
	    try {
	      if ((trackId == -1) || (trackId == playingTrack) || (player == null))
	        return;
	      // Player state 400 is STARTED, so start is called only on a player that is not already
	      // playing.
	      if (player.getState() != 400) {
	        try {
	          player.start();
	        }
	        catch (Exception startError)
	        {
	        }
	      }
	      playing = true;
	    } catch (Exception error) {
	    }
	  }

	  private static final void rewindPlayer(int trackId) { if (checkKey4 != CheckTable.values[4]) return;
	    try {
	      // Works on the single shared player; trackId does not choose one.
	      player.setMediaTime(0L);
	    }
	    catch (Exception error)
	    {
	    }
	  }

	  private static final void startPlayer(int trackId) {
	    if (checkKey0 != CheckTable.values[0]) return;
	    try {
	      player.start();
	    }
	    catch (Exception error)
	    {
	    }
	  }

	  private static final void stopPlayer(int trackId) {
	    if (checkKey6 != CheckTable.values[6]) return;
	    closePlayer(trackId, false);
	  }

	  private static final void closePlayer(int trackId, boolean freeResources) {
	    if (checkKey7 != CheckTable.values[7]) return;
	    try {
	      if (player != null)
	        player.stop();
	      // deallocate releases the player's acquired resources and is called only when asked for.
	      if (freeResources)
	        player.deallocate();
	    }
	    catch (Exception error)
	    {
	    }
	    playingTrack = -1;
	    playing = false;
	  }

	  private static final void openPlayer(int trackId, String path, String contentType, boolean looping)
	  {
	    if (checkKey0 != CheckTable.values[0]) return;
	    try {
	      // Only the first open creates the player. Later opens just add a reference whatever
	      // their path, so the first track stays loaded.
	      if (playerRefs == 0) {
	        loopingEnabled = looping;

	        Class midletClass = Class.forName("M");
	        player = Manager.createPlayer(midletClass.getClass().getResourceAsStream(path), contentType);
	        player.realize();
	        // Waits until the state is 200, REALIZED, before asking for controls.
	        while (player.getState() != 200)
	        {
	          Thread.yield();
	        }
	        ((VolumeControl)player.getControl("VolumeControl")).setLevel(100);

	        // Registering the canvas makes media events arrive at playerUpdate.
	        player.addPlayerListener(instance);
	      }
	      playerRefs += 1;
	    } catch (Exception error) {
	    }
	  }

	  private static final boolean updateSplash(long delta) { if (checkKey5 != CheckTable.values[5]) return false;
	    boolean finished = false;

	    splashTimer += delta;
	    // splashIndex -1 means the sequence has not started, so the first image loads at once
	    // without waiting 2 seconds.
	    if ((splashTimer >= 2000L) || (splashIndex == -1))
	    {
	      splashTimer = 0L;

	      splashIndex = (short)(splashIndex + 1);

	      if (splashIndex < splashFiles.length) {
	        splashImage = null;
	        try {
	          splashImage = Image.createImage(splashFiles[splashIndex]);
	        } catch (Exception loadError) {
	          System.out.println("updateSplashScreens has error: " + splashIndex + " : " + loadError);
	        }
	        if (splashImage == null)
	        {
	          // A missing image is skipped: calling again with 2000 ms moves straight on to the
	          // next one.
	          return updateSplash(2000L);
	        }
	      } else {
	        // After the last image the index returns to -1 and true is returned once.
	        splashIndex = -1;
	        splashImage = null;
	        finished = true;
	      }

	    }

	    return finished;
	  }

	  private static final void paintSplash(Graphics graphics) { if (checkKey7 != CheckTable.values[7]) return;
	    if (splashIndex >= 0) {
	      graphics.setClip(0, 0, 240, SCREEN_HEIGHT);

	      // One RGB background per splash image, chosen at splashIndex * 3.
	      int[] splashColors = { 255, 255, 255, 255, 255, 255, 250, 250, 250, 4, 36, 56 };

	      graphics.setColor(splashColors[(splashIndex * 3 + 0)], splashColors[(splashIndex * 3 + 1)], splashColors[(splashIndex * 3 + 2)]);

	      graphics.fillRect(0, 0, 240, SCREEN_HEIGHT);

	      // Anchor 3 is HCENTER|VCENTER, so the image is centred on (120, 160).
	      graphics.drawImage(splashImage, 120, 160, 3);
	    }
	  }
	  
	  private static final void initTextTable() { if (checkKey0 != CheckTable.values[0]) return;
	    // Every string is dropped, so loadTextBlock must run again before any text index is drawn.
	    texts = new String[133];
	  }

	  private static final String readString(DataInputStream stream) {
	    if (checkKey4 != CheckTable.values[4]) return null;
	    String text = null;
	    try {
	      text = stream.readUTF();
	    }
	    catch (IOException error)
	    {
	    }
	    return text;
	  }

	  private static final void loadTextBlock(int blockNumber) {
	    if (checkKey7 != CheckTable.values[7]) return;
	    try {
	      DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream("/70"));
	      // /70 starts with one short per block, each giving the distance from the end of that
	      // short to its block.
	      stream.skip(2 * blockNumber);

	      int blockOffset = stream.readShort();
	      stream.skip(blockOffset);

	      short stringCount = 0;
	      int textIndex = 0;
	      try {
	        // Block header: the first text index and the string count, with the strings filling
	        // consecutive indices. Header values 40 and 3 fill texts 40 to 42.
	        textIndex = stream.readShort();
	        stringCount = stream.readShort();
	      } catch (IOException headerError) {
	      }
	      for (int stringIndex = 0; stringIndex < stringCount; stringIndex++) {
	        texts[textIndex] = readString(stream);
	        textIndex++;
	      }

	      stream.close();
	      stream = null;
	      System.gc();
	    } catch (Exception error) {
	    }
	  }

	  private static final void setTextMode(int mode) {
	    if (checkKey6 != CheckTable.values[6]) return;
	    textMode = (byte)mode;
	  }
	  
	  private static final int countLines(int textIndex, int width) { if (checkKey3 != CheckTable.values[3]) return 0;
	    String content = texts[textIndex];
	    int lineStart = 0;
	    int lineEnd = 1;
	    int lineCount = 1;

	    // Grows the line one character at a time; when it stops fitting, a new line starts at the
	    // character that overflowed, so lines break anywhere, not at spaces. Ten 8-pixel
	    // characters in width 40 give 2 lines, and empty text counts as 1. width must be at least
	    // the widest single character.
	    while (lineEnd <= content.length()) {
	      if (font.stringWidth(content.substring(lineStart, lineEnd)) > width) {
	        lineCount++;
	        lineStart = lineEnd - 1;
	      }
	      else {
	        lineEnd++;
	      }
	    }
	    return lineCount;
	  }

	  private static final void resetTextTicks() {
	    if (checkKey4 != CheckTable.values[4]) return;
	    textTicks = 0;
	  }
	  
	  // Counts the 80 ms steps that have passed.
	  private static final boolean tickTextTimer(long delta) { if (checkKey3 != CheckTable.values[3]) return false;
	    // Example: 30 ms left and a 200 ms step give a tick at 0 and two more at 80 ms intervals,
	    // leaving 70 ms until the next.
	    textTimer -= delta;
	    if (textTimer <= 0L) {
	      textTicks += 1;

	      while (textTimer + 80L <= 0L) {
	        textTicks += 1;
	        textTimer += 80L;
	      }textTimer += 80L;
	      return true;
	    }

	    return false;
	  }

	  private static final void drawTextLine(Graphics graphics, int textIndex, int startIndex, int endIndex, int x, int y, int anchor, int paramInt7) { if (checkKey0 != CheckTable.values[0]) return;
	    String content = texts[textIndex];

	    // Empty or out-of-range spans draw nothing instead of throwing.
	    if (startIndex >= endIndex) return;
	    if (startIndex < 0) return;
	    if (endIndex > content.length()) return;

	    // anchor and the last parameter are not applied; the text is drawn from its top-left
	    // corner.
	    drawShadowText(graphics, content.substring(startIndex, endIndex), x, y);
	  }
	  
	  private static final boolean drawTextBlock(Graphics graphics, int textIndex, int x, int boxTop, int width, int height, int scroll, int anchor) { if (checkKey5 != CheckTable.values[5]) return false;
	    return drawWrappedText(graphics, textIndex, x, boxTop, width, height, scroll, anchor, 0);
	  }

	  // Returns false when the text does not fit into the given height.
	  private static final boolean drawWrappedText(Graphics graphics, int textIndex, int x, int boxTop, int width, int height, int scroll, int anchor, int paramInt8) { if (checkKey7 != CheckTable.values[7]) return false;
	    textLineOffset = 0;
	    // Each draw restarts the 80 ms text timer.
	    textTimer = 80L;

	    // scroll scrolls the text up. Lines above the top edge are skipped, and each line
	    // advances fontHeight + 2, e.g. 14 px for a 12 px font.
	    int lineY = boxTop - scroll;
	    int lineHeight = fontHeight + 2;
	    String content = texts[textIndex];

	    // Empty text draws nothing and counts as fitting.
	    if (content.length() <= 0) return true;

	    int lineStart = 0;
	    int lineEnd = 1;

	    while (lineEnd <= content.length()) {
	      if (font.stringWidth(content.substring(lineStart, lineEnd)) > width) {
	        // Lines above the box are measured and skipped but still advance lineY.
	        if (lineY >= boxTop)
	          drawTextLine(graphics, textIndex, lineStart, lineEnd - 1, x, lineY, anchor, paramInt8);
	        lineStart = lineEnd - 1;
	        lineY += lineHeight;
	        // Stops as soon as the next line would reach the bottom edge, reporting that the text
	        // did not fit.
	        if (lineY + lineHeight >= boxTop + height) {
	          return false;
	        }
	      }
	      else {
	        lineEnd++;
	      }
	    }
	    // After the loop, the final partial line is drawn if it lies at or below the box top.
	    if ((lineEnd != lineStart) && (lineEnd > content.length()) && (lineY >= boxTop)) {
	      drawTextLine(graphics, textIndex, lineStart, lineEnd - 1, x, lineY, anchor, paramInt8);
	    }
	    return true;
	  }

	  private static final boolean drawTextArray(Graphics graphics, int[] textPairs, int x, int boxTop, int width, int height, int scroll, int anchor) {
	    if (checkKey6 != CheckTable.values[6]) return false;
	    return drawTextArrayWrapped(graphics, textPairs, x, boxTop, width, height, scroll, anchor, 0);
	  }

	  // textPairs holds pairs of text index and line spacing, ended by -1.
	  private static final boolean drawTextArrayWrapped(Graphics graphics, int[] textPairs, int x, int boxTop, int width, int height, int scroll, int anchor, int paramInt7)
	  {
	    if (checkKey6 != CheckTable.values[6]) return false;
	    textOverflow = false;
	    drawingMap = false;
	    textFinished = false;
	    textLineOffset = 0;

	    int lineX = x;
	    int lineHeight = fontHeight + 2;
	    int lineY = boxTop - scroll;

	    for (int pairIndex = 0; (pairIndex < textPairs.length) && (textPairs[pairIndex] != -1); pairIndex += 2) {
	      int lineStart = 0;
	      int lineEnd = 1;

	      String content = texts[textPairs[pairIndex]];

	      if (pairIndex > 0) {
	        if (textPairs[(pairIndex - 1)] == -1) return true;
	        // The previous pair's spacing is the number of lines to advance before this text, with
	        // 0 or less counting as 1. A spacing of 2 leaves one blank line.
	        lineY += lineHeight * (textPairs[(pairIndex - 1)] > 0 ? textPairs[(pairIndex - 1)] : 1);
	      }

	      // A text that would start below the box reports overflow.
	      if (lineY >= boxTop + height) {
	        textOverflow = true;
	        return false;
	      }

	      while (lineEnd <= content.length()) {
	        if (font.stringWidth(content.substring(lineStart, lineEnd)) > width)
	        {
	          // Lines at or below the top are drawn and checked against the bottom edge; lines
	          // above it only advance lineY.
	          if (lineY >= boxTop) {
	            drawTextLine(graphics, textPairs[pairIndex], lineStart, lineEnd - 1, lineX, lineY, anchor, paramInt7);

	            lineStart = lineEnd - 1;
	            lineY += lineHeight;

	            if (lineY >= boxTop + height)
	            {
	              textOverflow = true;
	              return false;
	            }
	          }
	          else {
	            drawTextLine(graphics, textPairs[pairIndex], lineStart, lineEnd - 1, lineX, lineY, anchor, 2);

	            lineStart = lineEnd - 1;
	            lineY += lineHeight;
	          }
	        }
	        else
	        {
	          lineEnd++;
	        }
	      }
	      // The final partial line is drawn only when it lies at or below the top.
	      if ((lineEnd == lineStart) || (lineY < boxTop) || (lineEnd <= content.length()) || (textPairs[pairIndex] == -1))
	      {
	        continue;
	      }
	      drawTextLine(graphics, textPairs[pairIndex], lineStart, lineEnd - 1, lineX, lineY, anchor, paramInt7);

	      if (lineY >= boxTop + height) {
	        textOverflow = true;
	        return ((pairIndex + 1 != textPairs.length) && (textPairs[(pairIndex + 1)] != -1)) ? false : textFinished;
	      }

	    }

	    return true;
	  }

	// Each guarded method returns early unless its key matches the entry in CheckTable.values.

	private static final void handleCollisions(SlotList movers, SlotList targets) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		// Both counts are taken once before the loops, and each list is walked with its own
		// cursor.
		int moverCount = movers.count();
		int targetCount = targets.count();
		movers.resetCursor();

		for (int moverIndex = 1; moverIndex <= moverCount; ++moverIndex) {
			GameObject mover;
			// Disabled movers are skipped, and the target != mover test means a sprite is never
			// tested against itself.
			if ((mover = movers.next()).enabled) {
				targets.resetCursor();

				for (int targetIndex = 1; targetIndex <= targetCount; ++targetIndex) {
					GameObject target = targets.next();
					if (target != mover && target.enabled) {
						// Both tables are indexed by collisionClass, so every collisionClass must lie within
						// the table bounds. They are filled once after each level load and are
						// never cleared in this class.
						boolean hittable = canHit[mover.collisionClass][target.collisionClass];
						if (hittable && collideBoxes(mover, target, collisionBuffer)) {
							handleContact(mover, target, 0, collisionBuffer);
						}

						// Only sector 0 is tested. Sector hits are passed to handleContact as sector
						// + 1, so 0 always means a box hit. A single pair can get both calls in
						// the same frame.
						short sectorCount = 1;

						for (int sector = 0; sector < sectorCount; ++sector) {
							if (target.detectionSectors[sector][0] == 1 && canHitSector[mover.collisionClass][target.detectionSectors[sector][1]] && inSector(mover, target, (short) sector, collisionBuffer)) {
								handleContact(mover, target, sector + 1, collisionBuffer);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * data[0] selects the handler, and values outside 0 to 5 are ignored. The same codes are used
	 * by initScreenItem, activateScreenItem and adjustScreenItem.
	 */
	private static final void drawScreenItem(Graphics g, short[] data) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}
		switch (data[0]) {
			case 0 :
				drawLabel(g, data);
				return;
			case 1 :
				drawMenuSelector(g, data);
				return;
			case 2 :
				drawTextPage(g, data);
				return;
			case 3 :
				drawTextEntry(g, data);
				return;
			case 4 :
				drawEntries(g, data);
				return;
			case 5 :
				drawNumberSelector(g, data);
				return;
			default :
		}
	}

	private static final void initScreenItem(short[] data) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}
		switch (data[0]) {
			case 0 :
				initLabel(data);
				return;
			case 1 :
				setupMenu(data);
				return;
			case 2 :
				initTextPage(data);
				return;
			case 3 :
				enterTextEntry(data);
				return;
			case 4 :
				initHighScoreList(data);
				return;
			case 5 :
				initNumberSelector(data);
				return;
			default :
		}
	}

	private static final void activateScreenItem(short[] data) {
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
				confirmTextPage(data);
				return;
			case 3 :
				saveScore(data);
				return;
			case 4 :
				closeHighScoreList(data);
				return;
			case 5 :
				confirmNumber(data);
				return;
			default :
		}
	}

	private static final void adjustScreenItem(short[] data, int dx, int dy) {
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
				scrollTextPage(data, dx, dy);
				return;
			case 3 :
				changeLetter(data, dx, dy);
				return;
			case 4 :
				scrollEntries(data, dx, dy);
				return;
			case 5 :
				changeNumber(data, dx, dy);
				return;
			default :
		}
	}

	/**
	 * Commands 3 to 5 set the opponent choice 5 down to 3. Commands 9 to 17 set the quick-play level
	 * command - 9, and 18 to 20 set selectedMode command - 18. Commands 31 to 35 and unknown values are
	 * ignored.
	 */
	private static final void dispatchCommand(int command) {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}
		switch (command) {
			// runEntryAction sends only values of 0 or above here, taken from a menu option's
			// triple.
			case 0 :
				retryLevel();
				return;
			case 1 :
				loadSavedGame();
				return;
			case 2 :
				startNewGame();
				return;
			case 3 :
				setOpponentChoice(5);
				return;
			case 4 :
				setOpponentChoice(4);
				return;
			case 5 :
				setOpponentChoice(3);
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
				setQuickPlayLevel(0);
				return;
			case 10 :
				setQuickPlayLevel(1);
				return;
			case 11 :
				setQuickPlayLevel(2);
				return;
			case 12 :
				setQuickPlayLevel(3);
				return;
			case 13 :
				setQuickPlayLevel(4);
				return;
			case 14 :
				setQuickPlayLevel(5);
				return;
			case 15 :
				setQuickPlayLevel(6);
				return;
			case 16 :
				setQuickPlayLevel(7);
				return;
			case 17 :
				setQuickPlayLevel(8);
				return;
			case 18 :
				setQuickPlayMode(0);
				return;
			case 19 :
				setQuickPlayMode(1);
				return;
			case 20 :
				setQuickPlayMode(2);
				return;
			case 21 :
				confirmExit(true);
				return;
			case 22 :
				confirmExit(false);
				return;
			case 23 :
				confirmRestartLevel(true);
				return;
			case 24 :
				confirmRestartLevel(false);
				return;
			case 25 :
				confirmQuitToMainMenu(true);
				return;
			case 26 :
				confirmQuitToMainMenu(false);
				return;
			case 27 :
				resumeGame();
				return;
			case 28 :
				resumeOrStart();
				return;
			case 29 :
				setSoundEnabled(true);
				return;
			case 30 :
				setSoundEnabled(false);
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

	private static final boolean isLevelComplete() {
		if (checkKey3 != CheckTable.values[3]) {
			return false;
		}
		boolean complete = false;
		// Each campaign level has its own objective, checked against GameObject kill and escape
		// counts by slot.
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
				// Level 3 is won by one slot-7 unit escaping rather than by a kill.
				if (GameObject.escapeCounts[7] >= 1) {
					complete = true;
				}
				break;
			case 4 :
				// This is true only while clockMillis is under 1000, because integer division
				// turns 999 into 0. Level 4 also needs at most 3 kills in slot 10.
				if (clockMillis / 1000L <= 0L) {
					if (GameObject.killCounts[10] <= 3) {
						complete = true;
					}
				}
				break;
			case 5 :
				if (GameObject.killCounts[2] >= 1) {
					// Level 5 needs the slot-2 kill plus 13 kills across slots 11 and 6 together.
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
				// Level 7 completes once the clock is under 1000 ms; with a countdown this means
				// lasting until it runs out.
				if (clockMillis / 1000L <= 0L) {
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

	private static final boolean isLevelFailed() {
		if (checkKey1 != CheckTable.values[1]) {
			return false;
		}
		boolean allowed = false;
		switch (currentLevel) {
			case 3 :
				// A kill in slot 0 fails every level; level 3 also fails at four slot-7 kills.
				if (GameObject.killCounts[0] >= 1 || GameObject.killCounts[7] >= 4) {
					allowed = true;
				}
				break;
			case 4 :
				// On level 4 the clock test is the reverse of isLevelComplete: at least one second
				// must remain, and slot 10 needs 4 or more kills, not 3 or fewer.
				if (GameObject.killCounts[0] >= 1 || (clockMillis / 1000L > 0L && GameObject.killCounts[10] >= 4)) {
					allowed = true;
				}
				break;
			case 6 :
				// Level 6 also fails when one slot-8 unit escapes.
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

	private static final boolean isQuickPlayComplete() {
		if (checkKey1 != CheckTable.values[1]) {
			return false;
		}
		boolean ready = false;
		switch (gameMode) {
			case 0 :
				// Mode 0 needs as many slot-4 kills as enemies spawned. Mode 1 has no completion
				// here and ends only by failure.
				if (GameObject.killCounts[4] >= npcCount) {
					ready = true;
				}
				break;
			case 2 :
				// opponentSlot is used as an index into killCounts, so it must be a valid slot.
				if (GameObject.killCounts[opponentSlot] >= 1) {
					ready = true;
				}
		}

		return ready;
	}

	private static final boolean isQuickPlayFailed() {
		if (checkKey6 != CheckTable.values[6]) {
			return false;
		}
		boolean found = false;
		// This is the same slot 0 test that isLevelFailed uses by default.
		if (GameObject.killCounts[0] >= 1) {
			found = true;
		}

		return found;
	}

	// Advances the main state machine by the elapsed time in milliseconds.
	private static final void updateState(long delta) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}
		if (resumePending) {
			if (gameState != 1) {
				// Returning from a hidden state restarts music if needed and drops the elapsed
				// time, so time spent away is not simulated.
				onDeviceAvailable();
				resumePending = false;
				delta = 0L;
			}

			if (gameState == 7) {
				// The menu must be repainted after resuming.
				menuRedrawNeeded = true;
			}
		}

		switch (gameState) {
			case 1 :
				// State 1 prepares everything the game needs once, then moves to the splash
				// screens.
				inputBlocked = true;
				inGameMode = false;
				loadProgress();
				// After dispose, the second allocateBuffer reloads the palette tables and leaves
				// buffer at 2100 bytes.
				allocateBuffer(6275);
				dispose();
				System.gc();
				allocateBuffer(2100);
				initTextTable();
				setTextMode(optionsValue);
				loadProgressImage();
				loadIcons();
				setupScreen();
				setViewport(0, 0, 240, SCREEN_HEIGHT);
				AirUnit.targetList = new SlotList(40);
				offscreenAirUnits = new SlotList(10);
				visibleGroundUnits = new SlotList(40);
				visibleAirUnits = new SlotList(10);
				drawList = new SlotList(50);
				armedEnemyTurrets = new SlotList(25);

				for (int layer = 0; layer < 5; ++layer) {
					layers[layer] = new SlotList(40);
				}

				canAdvance = true;
				selectEnabled = true;
				returnToMainMenu = true;
				loadScreens("/i");
				openScreen(15);
				System.gc();
				setKeyMap(menuKeyMap);
				emptyHook();
				gameState = 2;
				hasDouble = true;
				break;
			case 2 :
				inputBlocked = true;
				// The splash screens block input; once the last one ends, state 6 loads the menu
				// images behind a fade-out.
				if (updateSplash(delta)) {
					gameState = 6;
					beginFadeOut(10070698);
				}
				break;
			case 3 :
				// State 3 loads a level, but only after the running fade-out has finished.
				if (!updateTransition(delta)) {
					stopMusic();
					releaseMusic();
					arrowRightImage = null;
					arrowLeftImage = null;
					cornerIcon = null;
					cornerIconMarked = null;
					backgroundImage = null;
					titleImage = null;
					backgroundSheet = null;
					System.gc();
					onOptionChanged(false);
					onTimerStep(1);
					initTextTable();
					menuTextsLoaded = false;
					System.gc();
					// Level texts replace the menu texts, which must be reloaded when the menu
					// returns.
					loadLevelTexts();
					onTimerStep(2);
					inputBlocked = true;
					inGameMode = true;
					onTimerStep(3);
					// Quick-play modes run untimed, and mode 1 always spawns 3 enemies whatever
					// number was picked.
					switch (gameMode) {
						case 0 :
						case 2 :
							timeLimitMillis = 0L;
							showClock = false;
							clockCountsDown = false;
							break;
						case 1 :
							npcCount = 3;
							timeLimitMillis = 0L;
							showClock = false;
							clockCountsDown = false;
					}

					// Only the campaign creates the units placed in the map.
					if (gameMode != 3) {
						unitLoadMode = 5;
					} else {
						unitLoadMode = 0;
					}

					objectiveComplete = false;
					followUpMessagePending = false;
					resultsPending = false;
					unarmedKills = 0;
					armedAirKills = 0;
					armedGroundKills = 0;
					controlsLocked = false;
					lastInputMillis = 0L;
					inputTimeout = 0L;
					playerPlane = null;
					tilePalette = -1;
					AirUnit.rangeLimit = -1;
					hintsEnabled = false;
					tutorialStep = 0;
					countdownWarningCount = 0;
					awaitedAction = -1;
					// Nine progress steps: one for each stepProgress below and four inside
					// loadLevel.
					startProgress(9);

					try {
						// Resource /d holds the unit data for all levels.
						DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream("/d"));
						levelData = GameObject.readLevelData(stream);
						stream.close();
						stream = null;
						System.gc();
					} catch (Exception e) {
					}

					stepProgress();
					onTimerStep(5);
					GameObject.levelData = new short[levelData.length][][];

					for (int group = 0; group < levelData.length; ++group) {
						GameObject.levelData[group] = new short[levelData[group].length][];
						for (int entry = 0; entry < levelData[group].length; ++entry) {
							// GameObject gets a copy of each entry without its first two values;
							// entry[0] gives the copied length.
							short length = levelData[group][entry][0];
							GameObject.levelData[group][entry] = new short[length];
							System.arraycopy(levelData[group][entry], 2, GameObject.levelData[group][entry], 0, length);
						}
					}

					onTimerStep(6);
					// createAirUnit assigns playerPlane whenever the unit's data carries the
					// leader flag.
					createAirUnit(1, 32, 160);
					onTimerStep(6);
					GroundUnit groundUnit = GroundUnit.create(257);
					groundUnit.release(true);
					groundUnit = null;
					if (currentLevel == 7 || gameMode != 3) {
						AirUnit.attackMode = true;
					}

					stepProgress();
					onTimerStep(6);
					if (gameMode == 3) {
						// Mode 3 takes its stage from levelStages, indexed by level. The stage then
						// picks tilePalette: stage 1 gives 2, stage 2 gives 4, and any other
						// gives 3.
						currentStage = levelStages[currentLevel];
					}

					switch (currentStage) {
						case 1 :
							tilePalette = 2;
							break;
						case 2 :
							tilePalette = 4;
							break;
						default :
							tilePalette = 3;
					}

					// Map units are created here according to unitLoadMode, with the extra tiles
					// from /69.
					loadLevel(currentLevel, unitLoadMode, 9);
					onTimerStep(7);
					// The field is the map size in pixels, 32 per tile.
					fieldWidth = mapColumns * 32;
					fieldHeight = mapRows * 32;
					initSprites();
					onTimerStep(8);
					// The swap table needs the tile counts just loaded.
					buildSwapTable();
					if (gameMode == 3) {
						hintsEnabled = true;
						tutorialDelayMillis = 0L;
					}

					dispose();
					allocateBuffer(6275);
					dispose();
					allocateBuffer(2100);
					emptyHook();
					// playerPlane is set to null above and dereferenced here, so one of the calls
					// in between must assign it.
					playerPlane.state = 7;
					// The plane starts in state 7 at a third of its top speed, disabled and
					// evading, with its edge avoidance saved and turned off.
					playerPlane.cruiseSpeed = playerPlane.topSpeed * 33 / 100;
					playerPlane.enabled = false;
					playerPlane.moving = true;
					playerPlane.wasAvoidingEdges = playerPlane.avoidsEdges;
					playerPlane.evading = true;
					playerPlane.avoidsEdges = false;
					playerPlane.pendingDodge = true;
					// Timed levels start the clock at the limit and count down; untimed ones start
					// at 0.
					clockMillis = timeLimitMillis;
					switch (gameMode) {
						case 0 :
						case 1 :
						case 2 :
							// Quick-play enemies are placed at random once the field size is
							// known.
							spawnEnemies();
					}

					stepProgress();
					// Raw and copied level data are dropped once the level is built. This must
					// happen after spawnEnemies and before getObjectList.
					levelData = null;
					releaseResources();
					GameObject.levelData = null;
					onTimerStep(9);
					allSprites = GameObject.getObjectList();
					setKeyMap(gameKeyMap);
					// Centres the camera on the player before the first frame.
					focusCamera(playerPlane.displayX, playerPlane.displayY);
					int spriteCount = allSprites.count();
					if (gameMode == 3) {
						if (AirUnit.behavior == 2) {
							AirUnit.targetList.clear();
							allSprites.resetCursor();

							// The target list must be complete before findTarget runs, so it is
							// built in its own pass. An enemyTargetSlot of -1 accepts every slot.
							for (int index = 1; index <= spriteCount; ++index) {
								GameObject sprite = allSprites.next();
								if (sprite.ready && sprite.allegiance == playerPlane.allegiance && (enemyTargetSlot == -1 || sprite.slotIndex == enemyTargetSlot)) {
									AirUnit.targetList.add(sprite);
								}
							}

							allSprites.resetCursor();

							for (int index = 1; index <= spriteCount; ++index) {
								GameObject sprite = allSprites.next();
								if (sprite.isAirUnit && sprite.allegiance != playerPlane.allegiance && ((AirUnit) sprite).strategy != 0 && !((AirUnit) sprite).attacksPlayer && sprite.state != 11) {
									((AirUnit) sprite).findTarget();
								}
							}
						}

						if (AirUnit.behavior == 1) {
							// The loop dereferences captured, so findFormationLeader(1) must return a
							// sprite whenever behavior is 1.
							GameObject captured = AirUnit.findFormationLeader(1);

							for (GameObject sprite = allSprites.first(); sprite != null; sprite = allSprites.next()) {
								if (sprite.isAirUnit && sprite.allegiance == captured.allegiance && ((AirUnit) sprite).strategy != 0) {
									((AirUnit) sprite).setGuide(captured);
								}
							}
						}
					}

					stepProgress();
					allSprites.resetCursor();

					for (int index = 1; index <= spriteCount; ++index) {
						GameObject sprite = allSprites.next();
						// Sorts every sprite into its draw layer once; play then rebuilds the
						// layers from visible sprites each frame.
						layers[sprite.layer].add(sprite);
					}

					onTimerStep(10);
					canHit[1][2] = true;
					canHit[2][2] = true;
					canHitSector[1][1] = true;
					canHitSector[1][2] = true;
					canHitSector[2][3] = true;
					stepProgress();
					// State 5 starts play on the next update.
					gameState = 5;
				}
				hasDouble = true;
				break;
			case 5 :
				// State 5 falls through into state 4 with delta 0, so the first play frame starts
				// the fade-in without advancing time.
				gameState = 4;
				beginFadeIn(10070698);
				delta = 0L;
				showMenu = true;
			case 4 :
				if (pauseMenuPending) {
					// Opens the pause menu requested while the game was hidden.
					openPauseMenu();
					pauseMenuPending = false;
				}

				boolean transitioning = updateTransition(delta);
				if (transitioning) {
					delta = 0L;
				}

				// Input is blocked while any fade is running.
				inputBlocked = transitioning;
				// When clockCountsDown is set the clock runs down and stops at 0 instead of counting
				// up. The time tests in isLevelComplete and isLevelFailed read this value.
				if (clockCountsDown) {
					clockMillis -= delta;
					if (clockMillis <= 0L) {
						clockMillis = 0L;
					}
				} else {
					clockMillis += delta;
				}

				// Player input is applied before the sprites update.
				updateGameplay(delta);
				if (playerPlane.triggerPulled && playerPlane.overheated) {
					// The flag flips once overheatBlinkTimer reaches 75 ms, and the timer then restarts
					// from 0, dropping any overshoot. With 40 ms frames it reaches 80 and flips
					// every second frame.
					overheatBlinkTimer = (int) (overheatBlinkTimer + delta);
					if (overheatBlinkTimer >= 75) {
						overheatBlinkTimer = 0;
						overheatWarningShown = !overheatWarningShown;
					}
				} else {
					overheatBlinkTimer = 0;
					overheatWarningShown = false;
				}

				SlotList sprites = allSprites;
				sprites.count();
				updateEffects(delta);
				AirUnit.updateFormation();
				sprites.update(delta);
				int activeCount = sprites.count();
				drawList.clear();
				visibleGroundUnits.clear();
				visibleAirUnits.clear();
				offscreenAirUnits.clear();
				armedEnemyTurrets.clear();
				sprites.resetCursor();

				// The lists are rebuilt every frame. Visible sprites are split into guided and
				// unguided. Guided sprites that are off screen and not in states 8 to 11 go to
				// offscreenAirUnits.
				for (int index = 1; index <= activeCount; ++index) {
					GameObject sprite = sprites.next();
					if (sprite.isOnScreen()) {
						drawList.add(sprite);
						if (sprite.isAirUnit) {
							visibleAirUnits.add(sprite);
						} else {
							visibleGroundUnits.add(sprite);
						}
					} else if (sprite.isAirUnit && sprite.state != 9 && sprite.state != 11 && sprite.state != 10 && sprite.state != 8) {
						offscreenAirUnits.add(sprite);
					}

					// The cast is reached only for ready sprites whose allegiance differs from the
					// player's. Any such sprite that is not a GroundUnit throws
					// ClassCastException.
					if (sprite.ready && sprite.allegiance != playerPlane.allegiance && ((GroundUnit) sprite).firing) {
						armedEnemyTurrets.add(sprite);
					}
				}

				for (int layer = 0; layer < 5; ++layer) {
					layers[layer].clear();
				}

				int visibleCount = drawList.count();
				drawList.resetCursor();

				for (int index = 1; index <= visibleCount; ++index) {
					GameObject sprite = drawList.next();
					layers[sprite.layer].add(sprite);
				}

				// Only visible air units are tested, each against every visible sprite.
				handleCollisions(visibleAirUnits, drawList);
				AirUnit.updateSlots(delta);
				GroundUnit.updateEffects(delta);
				// While the player is in state 8 the camera stays where it is.
				if (playerPlane.state != 8) {
					clampCamera();
				}

				updateTime(delta);
				// Applies the camera movement that clampCamera queued.
				updateScroll();
				// Once gameState is 8, neither end handler runs again.
				if (isRoundFailed() && gameState != 8) {
					onRoundFailed();
				} else if (isRoundComplete() && gameState != 8) {
					if (gameMode != 3) {
						// Outside the campaign, completion ends the round at once; the campaign
						// shows message 107 and lets the level carry on.
						endRound();
					} else if (!objectiveComplete) {
						if (clockCountsDown) {
							showClock = false;
						}

						showMessage(107);
						objectiveComplete = true;
					}
				}

				// Mode 3 on levels 0 to 2 shows messages 100 and 101 on two successive frames once
				// the player's countdown is at most half of countdownMax. countdownWarningCount is reset to 0
				// when a level loads, so no more than two are shown per load. Waves do not
				// advance on those frames.
				if (currentLevel != 0 && currentLevel != 1 && currentLevel != 2 || countdownWarningCount > 1 || playerPlane.countdown > playerPlane.countdownMax / 2 || gameMode != 3) {
					if (hintsEnabled && !transitioning) {
						advanceHints(delta);
					}
				} else {
					openMessageBox(100 + countdownWarningCount, true);
					++countdownWarningCount;
				}
				break;
			case 6 :
				inputBlocked = true;
				// State 6 waits for the fade-out, then builds the background for the open screen
				// and fades it in.
				if (updateTransition(delta)) {
					break;
				}
				// A currentScreen of 9 moves to state 7 without loading images or starting a fade.
				if (currentScreen != 9) {
					setKeyMap(menuKeyMap);
					// backgroundKind 1 builds the background from /n.png; other values use /m.png
					// and /o.png.
					if (backgroundKind == 1) {
						loadMenuImages();
						if (currentScreen == 21) {
							// This is the stored cellH minus the rows that fit in the list area,
							// minus one, clamped at 0. With s = getFontHeight() + 2, it subtracts
							// ((202 - 2s) / s * s - s) / s. For example, a font height of 14 gives s
							// = 16: 170 / 16 = 10 rows, times 16 is 160, minus 16 is 144, divided
							// by 16 gives 9.
							cellH = countLines(cellH, 144) - ((SCREEN_HEIGHT - (64 + (getFontHeight() + 2 << 1)) - 54) / (getFontHeight() + 2) * (getFontHeight() + 2) - (getFontHeight() + 2)) / (getFontHeight() + 2);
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
				// State 7 runs the menus.
				gameState = 7;
				break;
			case 7 :
				boolean fading = updateTransition(delta);
				if (fading) {
					delta = 0L;
					menuRedrawNeeded = true;
				}

				inputBlocked = fading;
				if (currentScreen == 21 && !allowScroll) {
					// On screen 21 without scrolling, the frame timer result replaces the menuRedrawNeeded
					// value set by the fade.
					menuRedrawNeeded = tickTextTimer(delta);
				}

				// Handles the menu actions queued by key presses.
				onTimerTick(delta);
				break;
			case 8 :
				inputBlocked = false;
				// State 8 shows a message box; once 700 ms have passed, any held key closes it.
				messageDelayMillis -= delta;
				if (actionCount > 0 && messageDelayMillis <= 0L) {
					messageDelayMillis = 0L;
					clearQueue();
					gameState = 4;
					delta = 0L;
					// With delta 0 this only lets a hint whose timer has already run out appear at
					// once.
					if (hintsEnabled) {
						advanceHints(delta);
					}

					if (followUpMessagePending) {
						followUpMessagePending = false;
						// Closing the first failure message shows the second one.
						onFailureMessageClosed();
					}

					// After the second message the level is torn down and the results screens
					// open.
					if (resultsPending) {
						gameState = 6;
						leaveGame();
						beginFadeOut(10070698);
						stopMusic();
						releaseMusic();
						initTextTable();
						System.gc();
						loadLevelEndTexts();
						// Modes other than 3 and 1 go to screen 25. The campaign and mode 1 score
						// the round and go to screen 17 for a new high score, or to screen 1
						// otherwise.
						if (gameMode != 3 && gameMode != 1) {
							inGameMode = false;
							gameState = 6;
							backgroundKind = 0;
							openScreen(25);
							beginFadeOut(10070698);
						} else {
							loadHighScores();
							earnedPoints = calculateScore();
							totalScore += earnedPoints;
							// clockMillis holds elapsed time here, because onRoundFailed converted
							// any countdown.
							highScoreRank = findHighScoreRank(totalScore, clockMillis);
							retryAfterScores = true;
							backgroundKind = -1;
							if (highScoreRank != -1) {
								openScreen(17);
							} else {
								openScreen(1);
							}

							inGameMode = false;
							beginFadeOut(14925948);
						}
					}
				}
				break;
			case 10 :
				// State 10 frees texts, buffers and the view before shutting down.
				initTextTable();
				inputBlocked = true;
				dispose();
				freeView();
				System.gc();
				M.shutdown();
				break;
			// State 14 does nothing and stays put until another handler changes gameState.
			case 14 :
				break;
			case 9 :
			case 11 :
			case 12 :
			case 13 :
			default :
				// Unused state numbers restart from state 1.
				gameState = 1;
				break;
		}

	}

	private static final void checkIntegrityTable() {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}
	}

    // Integrity keys compared against CheckTable.values at the start of each method

    private static final void resumeOnShow() {
        if (checkKey2 != CheckTable.values[2]) {
            return;
        }
        // Resuming is left to updateState; the menu is marked for repaint and keys held while
        // hidden are dropped.
        if (running) {
            resumePending = true;
        }
        menuRedrawNeeded = true;
        clearQueue();
    }

    private static final void pauseOnHide() {
        if (checkKey4 != CheckTable.values[4]) {
            return;
        }
        // There is nothing to pause while state 1 is still loading.
        if (gameState == 1) {
            return;
        }
        clearQueue();
        onDeviceUnavailable();
        // Only the loading and play states open the pause menu on return; menus stay where they
        // were.
        if (gameState == 3 || gameState == 5 || gameState == 4) {
            pauseMenuPending = true;
        }
    }

    public void playerUpdate(Player player, String eventName, Object data) {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        handlePlayerEvent(player, eventName, data);
    }

    public static final void endRound() {
        if (checkKey2 != CheckTable.values[2]) {
            return;
        }
        // Tears down the level and the music, and loads the texts for the end screens.
        leaveGame();
        stopMusic();
        releaseMusic();
        initTextTable();
        System.gc();
        loadLevelEndTexts();
        textReloadPending = true;
        backgroundKind = -1;
        inGameMode = false;
        if(gameMode == 3){
            // The campaign counts the mission (capped at 9), unlocks content and saves.
            missionsCompleted = (byte) (missionsCompleted+1);
            if(missionsCompleted > 9)missionsCompleted=9;
            unlockAfterMission();
            saveProgress();
        }else{
            // Quick play shows its score on screen 23 and marks the retry path.
            retryAfterScores = true;
            openScreen(23);
        }
    }

    // The launch slot whose impact is pending is no longer marked once its falling sprite ends.
    public static final void clearSlotMarker() {
        if (checkKey2 != CheckTable.values[2]) {
            return;
        }
        latestLaunchSlot = -1;
    }

    public static final void onRoundFailed() {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        // A countdown clock is turned into elapsed time for scoring: a 60000 limit with 20000 left
        // gives 40000.
        if (clockCountsDown) {
            clockCountsDown = false;
            clockMillis = timeLimitMillis - clockMillis;
        }
        // onFailureMessageClosed runs when this message closes, by way of state 8.
        followUpMessagePending = true;
        // A different track plays with the failure message.
        playSecondaryMusic();
        showMessage(110);
    }

    public static final void onFailureMessageClosed() {
        if (checkKey4 != CheckTable.values[4]) {
            return;
        }
        // onRoundFailed has already cleared clockCountsDown, so this conversion happens at most
        // once.
        if (clockCountsDown) {
            clockCountsDown = false;
            clockMillis = timeLimitMillis - clockMillis;
        }
        // The results screens open when this second message closes.
        resultsPending = true;
        playGameMusic();
        showMessage(111);
    }

    private static final boolean isRoundComplete() {
        if (checkKey4 != CheckTable.values[4]) {
            return false;
        }
        boolean ready;
        if (gameMode == 3) {
            ready = isLevelComplete();
        } else {
            ready = isQuickPlayComplete();
        }
        return ready;
    }

    private static final boolean isRoundFailed() {
        if (checkKey6 != CheckTable.values[6]) {
            return false;
        }
        boolean ready;
        if (gameMode == 3) {
            ready = isLevelFailed();
        } else {
            ready = isQuickPlayFailed();
        }
        return ready;
    }

    private static final void leaveGame() {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        // AnimatedSprite.clearAll stays set for the whole teardown, and collection runs only after it is
        // cleared.
        AnimatedSprite.clearAll = true;
        unloadLevel();
        cleanupEffects();
        GameObject.objectList.clear(true);
        GroundUnit.clearEffects();
        AirUnit.resetPool();
        GameObject.resetCounters();
        clearSwapTable();
        AnimatedSprite.clearAll = false;
        System.gc();
    }

    private static final void showMessage(int textId) {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        openMessageBox(textId, false);
    }

    private static final void openMessageBox(int textId, boolean restart) {
        if (checkKey4 != CheckTable.values[4]) {
            return;
        }
        // Held actions are dropped, so only a key pressed after the box appears can close it.
        clearQueue();
        clearSoundFlags();
        // restart chooses whether the status bar shows under the box.
        hudUnderMessage = restart;
        messageTextIndex = textId;
        gameState = 8;
        // 0x2bc is 700 ms that must pass before a key can close the box.
        messageDelayMillis = 0x2bcL;
    }

    private static final void cleanupEffects() {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        releaseEffects();
    }

    private static final void initSprites() {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            // Ground effect sprites are made anew for each level, while the slot sprites are made
            // once and kept.
            GroundUnit.effects[i] = AnimatedSprite.createSprite(0x10);
        }
        for (int i = 0; i < 3; i++) {
            if (AirUnit.slotSprites[i] == null) {
                AirUnit.slotSprites[i] = AnimatedSprite.createSprite(5);
            }
            if (AirUnit.slotEffects[i] == null) {
                AirUnit.slotEffects[i] = AnimatedSprite.createSprite(7);
            }
        }
        // The drifting effects are set up except on stages 1 and 2.
        if (currentStage != 1 && currentStage != 2) {
            initEffects();
        }
    }

    public static final void onTimerStep(int step) {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
    }

    private static final void drawScene(Graphics graphics) {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
        // The map comes first, then the field outline, then the sprite layers, then the HUD or the
        // message box.
        paintView(graphics);
        graphics.setClip(0, 0, 0xf0, SCREEN_HEIGHT);
        // fieldWidth and fieldHeight serve as the play area's width and height, with fieldMargin as
        // the inset on each side. The outline is shifted by the camera offset.
        int x = viewX + fieldMargin + cameraX;
        int y = viewY + fieldMargin + cameraY;
        graphics.setStrokeStyle(0);
        // Orange outline, (255, 125, 0).
        graphics.setColor(0xff, 0x7d, 0);
        graphics.drawRect(x, y, fieldWidth - 2 * fieldMargin, fieldHeight - 2 * fieldMargin);
        drawLayers(graphics, 0, 4);
        if (gameState == 8) {
            // During the transition state a messageTextIndex of -1 draws neither the selection box nor the
            // status.
            if (messageTextIndex != -1) {
                if (hudUnderMessage) {
                    drawStatus(graphics);
                }
                drawSelectionBox(graphics, messageTextIndex, 0, 0x37, 0xf0, 0x37);
            }
        } else {
            // Arrows point towards air units that are off screen.
            drawOffscreenArrows(graphics);
            drawStatus(graphics);
        }
    }

    private static final void drawLayers(Graphics graphics, int from, int to) {
        if (checkKey5 != CheckTable.values[5]) {
            return;
        }
        for (int i = from; i <= to; i++) {
            // Slot sprites go under layer 2, ground effects over it, and the drifting effects over
            // layer 1.
            if (i == 2) {
                AirUnit.drawSlots(graphics);
            }
            layers[i].paint(graphics);
            if (i == 2) {
                GroundUnit.renderEffects(graphics);
            } else if (i == 1) {
                drawEffects(graphics);
            }
        }
    }

    private static final void drawFrame(Graphics graphics) {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        // Every state draws with the same font.
        graphics.setFont(font);
        switch (gameState) {
            case 1:
            case 3:
            case 6:
            case 9:
                // While a fade-out runs, only its strips are painted; otherwise the loading screen
                // is filled with the fade-out colour and shows the loading bar.
                if (!drawFadeOut(graphics)) {
                    graphics.setClip(0, 0, 0xf0, SCREEN_HEIGHT);
                    graphics.setColor(getToColor());
                    graphics.fillRect(0, 0, 0xf0, SCREEN_HEIGHT);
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
                    paintMenuScreen(graphics);
                    // The menu has just been drawn, so no repaint is pending.
                    menuRedrawNeeded = false;
                    updateEffects();
                    drawFadeIn(graphics);
                }
                break;

            default:
                break;
        }
    }

    private static final void focusCamera(int x, int y) {
        if (checkKey2 != CheckTable.values[2]) {
            return;
        }
        // The camera offset is the negated top-left of a view centred on (x, y). For example,
        // viewWidth 240 and x 500 give cameraX = -380.
        cameraX = -(x - viewWidth / 2);
        cameraY = -(y - viewHeight / 2);
        // Clamping keeps the view on the field, and the immediate update applies the move.
        clampCamera();
        updateTime(0L);
        updateScroll();
    }

    /**
     * playerPlane must not be null here. cameraAnchorXNumerator/cameraAnchorXDenominator and
     * cameraAnchorYNumerator/cameraAnchorYDenominator scale a point on the 240x320 screen, so
     * cameraAnchorXDenominator and cameraAnchorYDenominator must not be zero.
     */
    private static final void clampCamera() {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        // With both anchors at 1/2, scaledX is 120 and scaledY is 160, the screen centre.
        int scaledX = cameraAnchorXNumerator * 0xf0 / cameraAnchorXDenominator;
        int scaledY = cameraAnchorYNumerator * SCREEN_HEIGHT / cameraAnchorYDenominator;
        // camX is how far the player is right of the anchor point in field coordinates; scrolling
        // by it brings the player back onto the anchor.
        int camX = playerPlane.posX - (-cameraX + scaledX);
        int camY = playerPlane.posY - (-cameraY + scaledY);
        // The result is held to cameraX..cameraX+fieldWidth-240, and likewise vertically with
        // fieldHeight-320, so scrolling stops at the field edges.
        if (-(cameraX - camX) > fieldWidth - 0xf0) {
            camX = fieldWidth - 0xf0 + cameraX;
        }
        if (cameraX - camX > 0) {
            camX = cameraX;
        }
        if (-(cameraY - camY) > fieldHeight - SCREEN_HEIGHT) {
            camY = fieldHeight - SCREEN_HEIGHT + cameraY;
        }
        if (cameraY - camY > 0) {
            camY = cameraY;
        }
        scrollBy(camX, camY);
    }

    public static final int cosDegrees(int angle) {
        if (checkKey2 != CheckTable.values[2]) {
            return 0;
        }
        // sinDegrees returns 1000 times the cosine, so this gives 1000 times the sine: 30 becomes
        // sinDegrees(60), which is 500.
        return sinDegrees(90 - angle);
    }

    // cosineTable holds one entry per 2 degrees of the first quadrant
    public static final int sinDegrees(int angle) {
        if (checkKey3 != CheckTable.values[3]) {
            return 0;
        }
        // Returns 1000 times the cosine of angle: 0 gives 1000, 120 gives -500, 180 gives -1000
        // and 300 gives 500.
        int deg = angle % 360;
        // Negative angles wrap into 0..359, so -30 becomes 330.
        if (deg < 0) {
            deg += 360;
        }
        if (deg < 90) {
            return cosineTable[deg / 2];
        } else if (deg < 180) {
            deg -= 90;
            // Each quadrant is mirrored into the table, with the sign the cosine has there.
            return -cosineTable[(90 - deg) / 2];
        } else if (deg < 270) {
            return -cosineTable[(deg - 180) / 2];
        } else {
            return cosineTable[(90 - (deg - 270)) / 2];
        }
    }

    public static final int angleOf(int x, int y) {
        if (checkKey6 != CheckTable.values[6]) {
            return 0;
        }
        // Returns the direction of (x, y) in degrees, in steps of 2: (1, 0) gives 0, (0, 1) gives
        // 90, (-1, 0) gives 180 and (0, -1) gives 270.
        if (x == 0 && y == 0) {
            return 0;
        } else if (y < 0) {
            return 360 - angleOf(x, -y);
        } else if (x < 0) {
            return 180 - angleOf(-x, y);
        } else {
            int angle = 0;
            // ratio is 1000 times the squared cosine. The first table step whose squared cosine is
            // not above it gives the angle, rounding up to an even degree: (1, 1) gives ratio 500
            // and angle 46. The products are int arithmetic, so |x| must stay at or below about
            // 1465.
            long ratio = 1000 * x * x / (x * x + y * y);
            for (int i = 0; i < cosineTable.length; i++) {
                if (ratio >= cosineTable[i] * cosineTable[i] / 1000) {
                    angle = i * 2;
                    break;
                }
            }
            return angle;
        }
    }

    public static int[] readIntArray(DataInputStream stream) {
        if (checkKey3 != CheckTable.values[3]) {
            return null;
        }
        int[] values = null;
        try {
            // Layout: an unsigned count byte followed by that many ints. The result is null when
            // reading fails before the array is made.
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
        if (checkKey7 != CheckTable.values[7]) {
            return null;
        }
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(Class.forName("M").getResourceAsStream(name));
            // The offset is counted from the end of the table. On any failure the stream comes
            // back unpositioned, or null.
            stream.skip(readIntArray(stream)[index]);
        } catch (Exception ex) {
        }
        return stream;
    }

    private static final void drawEmpty(Graphics graphics) {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
    }

    private static final void returnToPlay() {
        if (checkKey2 != CheckTable.values[2]) {
            return;
        }
        resumeGame();
    }

    private static final boolean collideBoxes(GameObject first, GameObject second, short[] extra) {
        if (checkKey6 != CheckTable.values[6]) {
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
        // Bounds are x, y, width and height; boxes whose edges only touch count as overlapping.
        return firstX <= secondX + secondW
                && firstX + firstW >= secondX
                && firstY <= secondY + secondH
                && firstY + firstH >= secondY;
    }

    private static final boolean inSector(GameObject mover, GameObject target, short actionIndex, short[] extra) {
        if (checkKey7 != CheckTable.values[7]) {
            return false;
        }
        short moverX = mover.posX;
        short moverY = mover.posY;
        short targetX = target.posX;
        short targetY = target.posY;
        short leftSpan = target.detectionSectors[actionIndex][2];
        short rightSpan = target.detectionSectors[actionIndex][3];
        short minDist = target.detectionSectors[actionIndex][4];
        short maxDist = target.detectionSectors[actionIndex][5];
        int dx = targetX - moverX;
        int dy = targetY - moverY;
        boolean result = false;
        // Only targets between minDist and maxDist away, compared as squares, have their angle
        // checked.
        if (dx * dx + dy * dy <= maxDist * maxDist && dx * dx + dy * dy >= minDist * minDist) {
            // The y difference is taken target minus mover, so angles grow against screen y.
            short angle = (short) angleOf(mover.posX - target.posX, target.posY - mover.posY);
            int upper = target.heading + rightSpan;
            int lower = target.heading - leftSpan;
            int adjusted = angle;
            // Windows that cross 0 or 360 are handled by shifting the angle by 360. Heading 350
            // with left 20 and right 30 gives 330..380, and an angle of 10 becomes 370, inside the
            // window.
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

    private static final void handleContact(GameObject first, GameObject second, int mode, short[] extra) {
        if (checkKey3 != CheckTable.values[3]) {
            return;
        }
        // Mode 0 is a box hit, where both objects react; a sector hit only makes the target
        // acquire the mover.
        if (mode == 0) {
            first.onCollision(second);
            second.onCollision(first);
        } else {
            second.acquireTarget(first);
        }
    }

    private static final void spawnEnemies() {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        for (int i = 0; i < npcCount; i++) {
            // Masking off the sign bit keeps nextInt non-negative before %. x spans
            // fieldMargin..fieldWidth-fieldMargin inclusive, so fieldWidth must be at least
            // 2*fieldMargin or the modulus is zero. For example, 480 and 16 give 16..464.
            int x = fieldMargin + (random.nextInt() & 0x7fffffff) % (fieldWidth - fieldMargin - fieldMargin + 1);
            // y spans fieldMargin..fieldMargin+(fieldHeight-2*fieldMargin)/2, which is the upper half
            // of the inset area.
            int y = fieldMargin + (random.nextInt() & 0x7fffffff) % ((fieldHeight - 2 * fieldMargin) / 2 + fieldMargin - fieldMargin + 1);
            int heading = (random.nextInt() & 0x7fffffff) % 360;
            // Type 6 units get random positions and headings; createAirUnit must return a unit
            // here.
            createAirUnit(6, x, y).heading = (short) heading;
        }
        if (opponentType != -1) {
            // The bonus unit ignores the margin: x in 0..fieldWidth, y in 0..fieldHeight/2.
            int x = (random.nextInt() & 0x7fffffff) % (fieldWidth - 0 + 1);
            int y = (random.nextInt() & 0x7fffffff) % (fieldHeight / 2 - 0 + 1);
            int heading = (random.nextInt() & 0x7fffffff) % 360;
            createAirUnit(opponentType, x, y).heading = (short) heading;
        }
    }

    private static final void drawOffscreenArrows(Graphics graphics) {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        // Arrows stay between the kills icon at the top and the HUD bars at the bottom, 4 pixels
        // in from the sides.
        int minY = 5 + killsIcon.getHeight() + 3;
        int maxY = 315 - hudBarHeight - 4 - 3;
        int minX = 4;
        int maxX = 236;
        int count = offscreenAirUnits.count();
        offscreenAirUnits.resetCursor();
        for (int i = 1; i <= count; i++) {
            GameObject obj = offscreenAirUnits.next();
            // Adding the camera offset turns the field position into a screen position, which is
            // then clamped into the arrow box.
            int x = obj.posX - -cameraX;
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
            // Corners point up or down, the side edges point left (2) or right (3), and a point on
            // no edge keeps the previous direction.
            if (x == minX) {
                if (y == minY) {
                    markerDirection = 0;
                } else if (y == maxY) {
                    markerDirection = 1;
                } else {
                    markerDirection = 2;
                }
            } else if (x == maxX) {
                if (y == minY) {
                    markerDirection = 0;
                } else if (y == maxY) {
                    markerDirection = 1;
                } else {
                    markerDirection = 3;
                }
            } else if (y == minY) {
                markerDirection = 0;
            } else if (y == maxY) {
                markerDirection = 1;
            }
            drawTriangleArrow(graphics, x, y, markerDirection, 255, 0, 0);
        }
    }

    private static final void drawStatus(Graphics graphics) {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        graphics.setClip(0, 0, 0xf0, SCREEN_HEIGHT);
        int rowY = 315;
        int startX = 5;
        // Anchor 36 is BOTTOM|LEFT, so the bottom HUD row rests on y 315.
        graphics.drawImage(healthIcon, startX, rowY, 36);
        int leftItemX = startX + (healthIcon.getWidth() + 2);
        // Bars take a 0..100 percentage, so maxHitPoints and countdownMax must not be zero. Each bar is
        // 6 wide, and the following += 11 steps past it.
        drawProgressBar(graphics, false, playerPlane.hitPoints * 100 / playerPlane.maxHitPoints,
                100, leftItemX, rowY - hudBarHeight, 6, hudBarHeight, (short) 1);
        leftItemX += 11;
        if (gameMode == 3) {
            graphics.drawImage(fuelIcon, leftItemX, rowY, 36);
        }
        int countdownBarX = leftItemX + (fuelIcon.getWidth() + 2);
        if (gameMode == 3) {
            drawProgressBar(graphics, false, playerPlane.countdown * 100 / playerPlane.countdownMax, 100, countdownBarX, rowY - hudBarHeight, 6, hudBarHeight, (short) 1);
        }
        // The right group is set back from x 235 by the widths of its two icons, a bar and two
        // digit cells.
        int rightGroupX = 235 - heatIcon.getWidth() - ammoIcon.getWidth() - 5 - 6 - 4 - 2 * digitWidth;
        graphics.drawImage(heatIcon, rightGroupX, rowY, 36);
        int rightItemX = rightGroupX + (heatIcon.getWidth() + 2);
        int rightBarX = rightItemX;
        int barTop = rowY - hudBarHeight;
        // Gun heat is scaled against 240 (0xf0) as its full value.
        drawProgressBar(graphics, false, playerPlane.gunHeat * 100 / 0xf0, 100, rightItemX, rowY - hudBarHeight, 6, hudBarHeight, (short) 1);
        rightItemX += 11;
        if (gameMode == 3) {
            graphics.drawImage(ammoIcon, rightItemX, rowY, 36);
        }
        int ammoX = rightItemX + (ammoIcon.getWidth() + 2);
        if (gameMode == 3) {
            drawNumber(graphics, playerPlane.ammo, ammoX, rowY - fontHeight, 36);
        }
        graphics.setClip(0, 0, 0xf0, SCREEN_HEIGHT);
        int topRowY = 5;
        int topRowX = 5;
        graphics.drawImage(killsIcon, topRowX, topRowY, 20);
        int topLabelX = topRowX + (killsIcon.getWidth() + 2);
        drawLabel(graphics, new StringBuffer().append("X").append(armedAirKills + armedGroundKills + unarmedKills).toString(), topLabelX, topRowY, 20);
        if (showClock) {
            int timeX = 235 - digitWidth * 5;
            // Minutes and seconds with leading zeros: 65900 ms shows 01:05.
            int minutes = (int) (clockMillis / 60000L);
            int seconds = (int) ((clockMillis % 60000L) / 1000L);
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
            drawLabel(graphics, new StringBuffer().append(minuteStr).append(":").append(secondStr).toString(), timeX, topRowY, 20);
        }
        graphics.setClip(0, 0, 0xf0, SCREEN_HEIGHT);
        // Blinking overheat mark over the heat bar, toggled in updateState.
        if (overheatWarningShown) {
            int markX = rightBarX + 3 - 4;
            int markY = barTop + hudBarHeight / 2 - 5;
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
        if (checkKey3 != CheckTable.values[3]) {
            return;
        }
        try {
            int iconScale = 3;
            // Ids 0x6200 to 0x6204 read entries 0 to 4 of resource /98, all with palette 3.
            healthIcon = loadSprite((short) 0x6202, (byte) iconScale, null);
            fuelIcon = loadSprite((short) 0x6204, (byte) iconScale, null);
            heatIcon = loadSprite((short) 0x6201, (byte) iconScale, null);
            killsIcon = loadSprite((short) 0x6203, (byte) iconScale, null);
            ammoIcon = loadSprite((short) 0x6200, (byte) iconScale, null);
            // hudBarHeight is the coin icon height and is reused as the bar height. If creation throws,
            // the icons not yet made and hudBarHeight keep their earlier values.
            hudBarHeight = heatIcon.getHeight();
        } catch (Exception ex) {
        }
    }

    public static int[] toTileCoords(int x, int y) {
        if (checkKey2 != CheckTable.values[2]) {
            return null;
        }
        int[] tile = new int[2];
        // 32-pixel cells. Division truncates toward zero, so -10 maps to cell 0, the same as 10.
        tile[0] = x / 32;
        tile[1] = y / 32;
        return tile;
    }
    // ===== Constants =====
    private static final int SCREEN_HEIGHT = 320;

    /** Creates an AirUnit from level data. */
    private static final AirUnit createAirUnit(int typeIndex, int spawnX, int spawnY) {
        if (checkKey4 != CheckTable.values[4]) {
            return null;
        }
        AirUnit obj = null;
        try {
            obj = AirUnit.acquire(typeIndex);
            // Reads GameCanvas.levelData, the raw copy, so it works only while updateState has
            // that data loaded.
            short[] data = levelData[0][obj.variant];
            int idx = data[0] + 2 - 1; // skip data[0] + 2 leading values

            obj.setPosition(spawnX, spawnY);
            obj.setHome(spawnX, spawnY);

            boolean isLeader = false;
            // The leader flag marks the unit that becomes playerPlane below.
            if (data[++idx] == 1) {
                isLeader = true;
            }

            obj.movesOffScreen = (data[++idx] == 1);
            idx++;
            obj.slotIndex = data[idx];

            // Slot 7 units always move off screen.
            if (obj.slotIndex == 7) {
                obj.movesOffScreen = true;
            }

            idx++;
            boolean isDiving = (data[idx] == 1);
            obj.setDiving(isDiving);

            idx++;
            obj.hitPoints = data[idx];

            obj.shotDamage = data[++idx];
            obj.turnRate = data[++idx];
            obj.boostSpeed = data[++idx];
            obj.speed = data[++idx];
            obj.heading = data[++idx];
            obj.setAllegiance(data[++idx]);
            obj.facingCount = data[++idx];

            obj.wrapY = (data[++idx] == 1);
            obj.wrapX = (data[++idx] == 1);
            // A stored 1 makes the unit stationary; any other value sets moving.
            obj.moving = (data[++idx] != 1);
            obj.enabled = (data[++idx] == 1);
            idx++;
            obj.deathStyle = data[idx];
            obj.animatesTurns = (data[++idx] == 1);
            obj.facesHeading = (data[++idx] == 1);

            // The leader's strategy value is skipped and its strategy set to 0.
            if (isLeader) {
                idx++; // skip strategy
                obj.strategy = 0;
            } else {
                idx++;
                obj.setStrategy(data[idx]);
            }

            obj.leadsFormation = (data[++idx] == 1);
            idx++;
            // The time limit is stored in seconds.
            obj.timeLimit = data[idx] * 1000;
            idx++;
            // Squad numbers are stored 1-based, so 0 becomes -1, meaning no squad is watched.
            obj.watchedSquad = data[idx] - 1;

            // Units with a time limit or a watched squad start held.
            if (obj.timeLimit > 0 || obj.watchedSquad >= 0) {
                obj.hold();
            }

            idx++;
            obj.setSquad(data[idx]);
            idx++;
            obj.setAmmo(data[idx]);

            obj.avoidsEdges = (data[++idx] == 1);
            idx++;
            obj.setShowDanger(data[idx] == 1);
            idx++;
            obj.setCountdown(data[idx]);

            obj.exitEnabled = (data[++idx] == 1);
            boolean hasBounds = (data[++idx] == 1);
            // Four more values follow only when the bounds flag is set, and they also enable the
            // unit.
            if (hasBounds) {
                obj.setDetectionSector(data[++idx], data[++idx], data[++idx], data[++idx]);
                obj.enabled = true;
            }

            // Outside the campaign, countdown and ammo are turned off.
            if (gameMode != 3) {
                obj.setCountdown(-1);
                obj.setAmmo(0);
            }

            obj.savedTurnRate = obj.turnRate;
            obj.loadAnimations();

            // A new leader releases any previous playerPlane before replacing it.
            if (isLeader) {
                if (playerPlane != null) {
                    playerPlane.release(true);
                }
                playerPlane = obj;
                playerPlane.adjustsSpeed = true;
                obj.pendingDodge = true;
            } else {
                obj.pendingDodge = false;
            }

            obj.maxHitPoints = obj.hitPoints;
            obj.visible = true;

            // Draw layers: 3 for the player, 4 for diving units and 2 for other air units.
            if (isLeader) {
                obj.layer = 3;
            } else if (isDiving) {
                obj.layer = 4;
            } else {
                obj.layer = 2;
            }

            obj.refresh();
            obj.displayX = obj.posX;
            obj.displayY = obj.posY;
            obj.angleCount = obj.facingCount;
            // Units with more than one facing always face their heading.
            if (obj.angleCount > 1) {
                obj.facesHeading = true;
            }
            obj.setSpriteStride(obj.facingCount);
            obj.loadShadow();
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
        if (checkKey4 != CheckTable.values[4]) {
            return null;
        }
        GroundUnit obj = null;
        try {
            obj = GroundUnit.create(typeIndex);
            // Group 1 of the raw level data holds ground units.
            short[] data = levelData[1][obj.variant];
            int idx = data[0] + 2 - 1; // skip data[0] + 2 leading values

            obj.setPosition(spawnX, spawnY);
            obj.movesOffScreen = (data[++idx] == 1);
            idx++;
            obj.slotIndex = data[idx];

            obj.shotDamage = data[++idx];
            obj.speed = data[++idx];
            obj.heading = data[++idx];
            obj.setAllegiance(data[++idx]);

            boolean isLeader = (data[++idx] == 1);
            // For ground units the leader flag deactivates the unit and puts it on layer 1.
            if (isLeader) {
                obj.deactivate();
            }

            obj.offsetX = data[++idx];
            obj.offsetY = data[++idx];
            // One stored value is skipped here.
            idx++;
            obj.facingCount = data[++idx];
            obj.wrapY = (data[++idx] == 1);
            obj.wrapX = (data[++idx] == 1);
            obj.hitChance = data[++idx];
            obj.engaged = (data[++idx] != 1);
            obj.sweepsWhenIdle = (data[++idx] == 1);

            boolean hasAim = (data[++idx] == 1);
            if (hasAim) {
                obj.setAim(data[++idx], data[++idx], data[++idx], data[++idx], data[++idx]);
            }

            obj.visible = true;
            obj.sprite.play();

            if (isLeader) {
                obj.layer = 1;
            } else {
                obj.layer = 0;
            }

            // offsetX and offsetY move the unit from the cell centre.
            if (obj.offsetX != 0) {
                obj.posX += obj.offsetX;
            }
            if (obj.offsetY != 0) {
                obj.posY += obj.offsetY;
            }

            obj.displayX = obj.posX;
            obj.displayY = obj.posY;
            obj.angleCount = obj.facingCount;
            obj.setSpriteStride(obj.facingCount);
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
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
        try {
            // Level rows are stored bottom-up. For example, mapRows 10 and row 0 give flippedRow
            // 9. Units are placed at the centre of a 32 px cell, so col 2 gives x 80.
            int flippedRow = (mapRows - row) - 1;
            switch (typeIndex) {
                case 0:
                    // With dataLength 5, the seven shorts of an air record are read without
                    // creating the unit, which keeps the stream aligned.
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
                        // Even when creation failed, the record is still consumed.
                        if (obj == null) {
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                            in.readShort();
                        } else {
                            // Map records override hit points, heading, timers, squad, ammo and
                            // countdown from the unit data.
                            obj.hitPoints = in.readShort();
                            obj.maxHitPoints = obj.hitPoints;
                            obj.heading = in.readShort();
                            obj.timeLimit = in.readShort() * 1000;
                            obj.watchedSquad = in.readShort() - 1;

                            if (obj.timeLimit > 0 || obj.watchedSquad >= 0) {
                                obj.hold();
                            }

                            obj.setSquad(in.readShort());
                            obj.setAmmo(in.readShort());
                            obj.setCountdown(in.readShort());

                            if (gameMode != 3) {
                                obj.setCountdown(-1);
                                obj.setAmmo(0);
                            }
                        }
                    }
                    break;
                case 1:
                    // Ground records have five shorts, skipped in the same way.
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
                            obj.shotDamage = in.readShort();
                            obj.offsetX = in.readShort();
                            obj.offsetY = in.readShort();
                            // The fourth short is read and not stored.
                            in.readShort();
                            obj.aimDuration = in.readShort();

                            if (obj.offsetX != 0) {
                                obj.posX += obj.offsetX;
                            }
                            if (obj.offsetY != 0) {
                                obj.posY += obj.offsetY;
                            }
                            obj.displayX = obj.posX;
                            obj.displayY = obj.posY;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /** Loads stage configuration from the data array. */
    private static void loadStageSettings(short[] data) {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        int idx = -1;

        // Layout: a range column (used only in the campaign, -1 for none), four bounds in tiles,
        // the exit side and the field margin, then behaviour, target slot and time limit in
        // seconds.
        if (gameMode == 3) {
            idx++;
            if (data[idx] > -1) {
                // Column centre in pixels: column 3 gives 112.
                AirUnit.rangeLimit = data[idx] * 32 + 16;
            } else {
                AirUnit.rangeLimit = -1;
            }
        } else {
            idx++;
        }

        AirUnit.minX = (short) (data[++idx] * 32);
        // Bounds in tiles become pixels, with the max bounds covering their whole tile: minX 1 and
        // maxX 5 give 32 to 192.
        AirUnit.maxX = (short) (data[++idx] * 32 + 32);
        AirUnit.minY = (short) (data[++idx] * 32);
        AirUnit.maxY = (short) (data[++idx] * 32 + 32);
        AirUnit.exitSide = data[++idx];

        fieldMargin = data[++idx];
        if (gameMode == 3) {
            AirUnit.setBehavior(data[++idx]);
            enemyTargetSlot = data[++idx];
            int timeSec = data[++idx];
            if (timeSec > 0) {
                // A positive time limit shows the clock and makes it count down.
                timeLimitMillis = timeSec * 1000;
                showClock = true;
                clockCountsDown = true;
            } else {
                timeLimitMillis = 0L;
                showClock = false;
                clockCountsDown = false;
            }
        } else {
            // Quick play skips those three values and uses behaviour 0 with any target slot.
            idx += 3;
            AirUnit.setBehavior(0);
            enemyTargetSlot = -1;
        }
    }

    private static void loadWaveTable(short[][] waveData) {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
    }

    /** Delegates to resetFlags. */
    private static final void syncFlags(boolean[] flags) {
        if (checkKey5 != CheckTable.values[5]) {
            return;
        }
        resetFlags(flags);
    }

    private static final void updateBackdrop(long elapsed) {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
    }


    private static final void resetBackdrop() {
        if (checkKey6 != CheckTable.values[6]) {
            return;
        }
    }

    /** Applies the queued key actions to playerPlane. */
    private static final void updateGameplay(long elapsed) {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
        // The turn state from the last frame is cleared before new input is applied.
        playerPlane.clearTurn();
        if (!controlsLocked && !playerPlane.evading) {
            boolean left = false;
            boolean right = false;
            boolean firing = false;

            // actionCount is the number of queued entries in actionQueue.
            for (int i = 0; i < actionCount && !controlsLocked; i++) {
                int key = actionQueue[i];

                // A step that waits with tutorialDelayMillis = -1 for key awaitedAction ends when that key
                // arrives. Setting the timer to 0 lets advanceHints show the next message on its
                // next call.
                if (hintsEnabled && key == awaitedAction) {
                    tutorialDelayMillis = 0L;
                    awaitedAction = -1;
                }
                // Action 16 fires; without it the gun sound flags are cleared below.
                if (key == 16) {
                    firing = true;
                }
                if (key == 1) {
                    left = true;
                } else if (key == 2) {
                    right = true;
                } else {
                    // Every action other than turning goes to the plane each frame, 16 and 21
                    // included.
                    playerPlane.performAction(actionQueue[i], elapsed);
                }

                if (actionQueue[i] == 21) {
                    openPauseMenu();
                }
            }

            // Left and right held together cancel each other.
            if (right && !left) {
                playerPlane.performAction(2, elapsed);
            }
            if (left && !right) {
                playerPlane.performAction(1, elapsed);
            }
            if (!firing) {
                clearSoundFlags();
            }
        } else {
            // Only key 21 is handled while blocked
            for (int i = 0; i < actionCount; i++) {
                if (actionQueue[i] == 21) {
                    openPauseMenu();
                }
            }
        }

        // Turning is updated even while input is blocked. playerPlane must be non-null here.
        playerPlane.updateTurnTimer(elapsed);
    }

    /** Initializes the three cell effect sprites. */
    private static final void initEffects() {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        effectAreaLeft = 0;
        effectAreaTop = 0;
        // The effect area is x 0..fieldWidth and y 0..fieldHeight, and effects start at the bottom
        // edge.
        effectAreaRight = fieldWidth;
        effectAreaBottom = fieldHeight;

        int base = 0;
        // effects and effectMotion need at least three entries, and each effectMotion row needs at
        // least eight ints.
        for (int i = base; i < base + 3; i++) {
            effectSprites[i] = AnimatedSprite.createSprite(15);
            launchEffect(effectSprites[i], effectMotion[i]);
        }
    }

    /** Releases all cell effect resources. */
    private static final void releaseEffects() {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (effectSprites[i] != null) {
                effectSprites[i].release();
                effectSprites[i] = null;
            }
        }
    }

    /** Updates all cell effects. */
    private static final void updateEffects(long elapsed) {
        if (checkKey4 != CheckTable.values[4]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (effectSprites[i] == null) {
                continue;
            }
            int[] d = effectMotion[i];
            switch (d[6]) {
                case 0: // waiting
                    // Phase 0 waits d[7] ms before the effect starts moving.
                    d[7] = (int) (d[7] - elapsed);
                    if (d[7] < 0) {
                        d[6] = 1;
                    }
                    break;
                case 1: // playing
                    int dx = d[2];
                    int dy = d[3];
                    // Velocity is fixed point per second, scaled by the elapsed ms: vx -629088 is
                    // about -9.6 pixels per second.
                    d[0] = (int) (d[0] + dx * elapsed / 1000L);
                    d[1] = (int) (d[1] + dy * elapsed / 1000L);

                    int x = d[0];
                    int y = d[1];
                    int maxX = d[4];
                    int maxY = d[5];

                    // The effect ends once it passes its end position in the direction it is
                    // moving.
                    if ((dx > 0 && x > maxX)
                            || (dx < 0 && x < maxX)
                            || (dy > 0 && y > maxY)
                            || (dy < 0 && y < maxY)) {
                        d[6] = 2;
                    }

                    effectSprites[i].advance(elapsed);
                    break;
                case 2: // reset
                    // A finished effect gets a new random path and wait.
                    relaunchEffect(i);
                    break;
            }
        }
    }

    /** Draws all cell effects that are in flight. */
    private static final void drawEffects(Graphics g) {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (effectSprites[i] == null) {
                continue;
            }
            int[] d = effectMotion[i];
            if (d[6] != 1) {
                continue;
            }
            // Fixed-point positions shift down 16 bits to pixels, then move by the camera offset.
            int drawX = cameraX + (d[0] >> 16);
            int drawY = cameraY + (d[1] >> 16);
            effectSprites[i].paint(g, drawX, drawY);
        }
    }

    /** Resets an effect with random parameters. */
    private static final void relaunchEffect(int index) {
        if (checkKey1 != CheckTable.values[1]) {
            return;
        }
        launchEffect(effectSprites[index], effectMotion[index]);
    }

    /** Sets up an effect with random position and velocity. */
    private static final void launchEffect(AnimatedSprite sprite, int[] d) {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
        int span = effectAreaRight - effectAreaLeft;
        // The offset runs from -span/4 to 3*span/4. For example, effectAreaLeft 0 and effectAreaRight 240 give
        // startX from 60 to 300. Masking with 0x7fffffff keeps the random value non-negative
        // before %.
        int startX = effectAreaLeft + span / 2
                + (-span / 4 + ((random.nextInt() & 0x7fffffff) % (3 * span / 4 - -span / 4 + 1)));
        int startY = effectAreaBottom;

        int vx = -(629088 + ((random.nextInt() & 0x7fffffff) % (1677569 - 629088)));
        int vy = -(2096960 + ((random.nextInt() & 0x7fffffff) % (5242401 - 2096960)));

        setEffectPath(startX, startY, vx, vy, sprite, d);
        d[6] = 0;
        d[7] = 5000 + ((random.nextInt() & 0x7fffffff) % (15000 - 5000 + 1));
        sprite.play();
    }

    /** Positions an effect sprite within its animation bounds. */
    private static final void setEffectPath(int x, int y, int vx, int vy,
                                            AnimatedSprite sprite, int[] d) {
        if (checkKey1 != CheckTable.values[1]) {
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
        // at effectAreaLeft, which is fully off the left edge. For rightward motion, it ends past
        // effectAreaRight.
        if (vx > 0) {
            startX = x - (w + left);
            endX = effectAreaRight - left;
        } else {
            startX = x - left;
            endX = effectAreaLeft - (w + left);
        }

        int startY;
        int endY;
        if (vy > 0) {
            startY = y - (h + top);
            endY = effectAreaBottom - top;
        } else {
            startY = y - top;
            endY = effectAreaTop - (h + top);
        }

        d[0] = startX << 16;
        d[1] = startY << 16;
        d[2] = vx;
        d[3] = vy;
        d[4] = endX << 16;
        d[5] = endY << 16;
    }


    public static void releaseResources() {
        if (checkKey7 != CheckTable.values[7]) {
            return;
        }
    }

    public static void resetFlags(boolean[] flags) {
        if (checkKey0 != CheckTable.values[0]) {
            return;
        }
    }

    /**
     * Steps the timed hint messages of levels 0 to 2. Returns true if a
     * message was shown.
     */
    private static final boolean advanceHints(long elapsed) {
        if (checkKey0 != CheckTable.values[0]) {
            return false;
        }
        boolean changed = false;
        if (currentLevel == 0) {
            // Level 0 shows messages 86 to 93 one per call, with a 1 s pause before message 93.
            // After that, each later step either waits for a key (tutorialDelayMillis -1) or shows the
            // next message at once.
            if (tutorialStep <= 7) {
                tutorialDelayMillis -= elapsed;
                if (tutorialDelayMillis <= 0L) {
                    tutorialDelayMillis = 0L;
                    openMessageBox(86 + tutorialStep, true);
                    changed = true;
                    tutorialStep++;
                    if (tutorialStep == 7) {
                        tutorialDelayMillis = 1000L;
                    }
                }
            } else if (tutorialStep <= 13 && tutorialDelayMillis != -1L) {
                tutorialDelayMillis -= elapsed;
                if (tutorialDelayMillis <= 0L) {
                    tutorialDelayMillis = 0L;
                    if (tutorialStep != 12 || !objectiveComplete) {
                        openMessageBox(86 + tutorialStep, true);
                    }
                    changed = true;
                    tutorialStep++;
                    if (tutorialStep == 9) {
                        awaitedAction = 2;
                        tutorialDelayMillis = -1L;
                    } else if (tutorialStep == 10) {
                        awaitedAction = 1;
                        tutorialDelayMillis = -1L;
                    } else if (tutorialStep == 11) {
                        awaitedAction = 19;
                        tutorialDelayMillis = -1L;
                    } else if (tutorialStep == 12) {
                        awaitedAction = 25;
                        tutorialDelayMillis = -1L;
                    }
                }
            }
        } else if (currentLevel == 1) {
            if (tutorialStep < 16) {
                tutorialStep = 16;
                tutorialDelayMillis = 5000L;
            }
            if (tutorialStep <= 16) {
                tutorialDelayMillis -= elapsed;
                if (tutorialDelayMillis <= 0L) {
                    tutorialDelayMillis = 0L;
                    openMessageBox(86 + tutorialStep, true);
                    changed = true;
                    tutorialStep++;
                }
            } else if (tutorialStep <= 17 && playerPlane.ammo <= 0) {
                openMessageBox(86 + tutorialStep, true);
                changed = true;
                tutorialStep++;
            }
        } else if (currentLevel == 2) {
            if (tutorialStep < 18 || tutorialStep == 18 && tutorialDelayMillis <= 0L) {
                tutorialStep = 18;
                tutorialDelayMillis = 2000L;
            }
            if (tutorialStep <= 19 && tutorialDelayMillis != -1L) {
                tutorialDelayMillis -= elapsed;
                if (tutorialDelayMillis <= 0L) {
                    tutorialDelayMillis = 0L;
                    openMessageBox(86 + tutorialStep, true);
                    changed = true;
                    tutorialStep++;
                    if (tutorialStep == 19) {
                        awaitedAction = 18;
                        tutorialDelayMillis = -1L;
                    }
                }
            }
        }
        return changed;
    }

    /** Begins transition from current color to toColor. */
    private static final void beginFadeOut(int toColor) {
        if (checkKey4 != CheckTable.values[4]) {
            return;
        }
        transitionState = 2;
        fadeOutColor = toColor;
        transitionMillis = 500;
        transitionExpired = false;
        chainFadeIn = false;
        fadeStripHeight = 0;
    }

    /** Begins transition from fromColor to transparent. */
    private static final void beginFadeIn(int startColor) {
        if (checkKey2 != CheckTable.values[2]) {
            return;
        }
        transitionState = 1;
        fromColor = startColor;
        transitionMillis = 500;
        transitionExpired = false;
        chainFadeIn = false;
        fadeStripHeight = 16;
    }

    /** Advances the screen transition. Returns false once no transition is running. */
    private static final boolean updateTransition(long elapsed) {
        if (checkKey2 != CheckTable.values[2]) {
            return false;
        }
        switch (transitionState) {
            case 1: // fade in
                transitionMillis = (int) (transitionMillis - elapsed);
                if (transitionMillis <= 0) {
                    if (transitionExpired) {
                        transitionState = 0;
                        return false;
                    }
                    transitionExpired = true;
                    transitionMillis = 0;
                }
                fadeStripHeight = 16 * transitionMillis / 500;
                break;
            case 2: // fade out
                transitionMillis = (int) (transitionMillis - elapsed);
                if (transitionMillis <= 0) {
                    if (transitionExpired) {
                        // A completed fade-out chains into a fade-in only if chainFadeIn was set
                        // after beginFadeOut, which clears it.
                        if (chainFadeIn) {
                            transitionMillis = 500;
                            transitionExpired = false;
                            transitionState = 1;
                            return true;
                        }
                        transitionState = 0;
                        return false;
                    }
                    transitionExpired = true;
                    transitionMillis = 0;
                }
                if (transitionMillis == 500) {
                    fadeStripHeight = 0;
                } else {
                    fadeStripHeight = 16 * (500 - transitionMillis) / 500;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Draws the fade-out transition. */
    private static final boolean drawFadeOut(Graphics g) {
        if (checkKey1 != CheckTable.values[1]) {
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
        if (checkKey5 != CheckTable.values[5]) {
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
        if (checkKey2 != CheckTable.values[2]) {
            return false;
        }
        if (transitionState == 0) {
            return false;
        }
        if (fadeStripHeight == 0) {
            return true;
        }

        int color;
        int step;
        int start;

        if (transitionState == 1) { // fade in: strips shrink
            color = fromColor;
            step = 16;
            start = 16 - fadeStripHeight;
        } else { // fade out: strips grow
            color = fadeOutColor;
            step = 16;
            start = 0;
        }

        g.setColor(color);
        for (; start < SCREEN_HEIGHT; start += step) {
            int h = fadeStripHeight;
            if (start + h > SCREEN_HEIGHT) {
                h = SCREEN_HEIGHT - start;
            }
            g.setClip(0, start, 240, h);
            g.fillRect(0, start, 240, h);
        }
        return true;
    }

    /** Gets the pending transition color. */
    private static final int getToColor() {
        if (checkKey3 != CheckTable.values[3]) {
            return 0;
        }
        return fadeOutColor;
    }
    // Integrity values compared with CheckTable.values; on a mismatch the methods do nothing.

    /**
     * barSegmentCount is how many copies of the image fit in 180 px. With a 12 px image that is 15
     * copies, so barWidth is 182 and barX is 120 - 91 = 29, centring the bar on the 240 px screen.
     * A failed load leaves progressBarImage null, and drawLoadingBar then draws the animation
     * instead.
     */
    private static final void loadProgressImage() {
        if (checkKey4 != CheckTable.values[4]) return;
        try {
            progressBarImage = Image.createImage("/r.png");
            barSegmentCount = 180 / progressBarImage.getWidth();
            barWidth = 2 + barSegmentCount * progressBarImage.getWidth();
            barHeight = 2 + progressBarImage.getHeight();
            barX = 120 - (barWidth >> 1);
        } catch (Exception e) {
        }
    }

    private static final void drawLoadingBar(Graphics graphics) {
        if (checkKey6 != CheckTable.values[6]) return;
        graphics.setClip(0, 0, 240, SCREEN_HEIGHT);
        if (progressBarImage == null) {
            drawPlainProgressBar(graphics);
            return;
        }
        if (loadProgress >= 0) {
            graphics.setColor(16777215);
            graphics.drawRect(barX, 157, barWidth - 1, barHeight - 1);
            graphics.setColor(7897730);
            graphics.fillRect(barX + 1, 158, barWidth - 2, barHeight - 2);
            // Multiplying before dividing keeps partial progress: 15 * 3 / 6 gives 7 segments,
            // while 3 / 6 first would give 0. loadTotal must be nonzero.
            int segments = barSegmentCount * loadProgress / loadTotal;
            int segX = barX + 1;
            for (int seg = 0; seg < segments; seg++) {
                graphics.drawImage(progressBarImage, segX, 158, 20);
                segX += progressBarImage.getWidth();
            }
        }
        drawShadowText(graphics, "\u52a0\u8f7d\u4e2d", 120 - (font.stringWidth("\u52a0\u8f7d\u4e2d") >> 1), 160 + barHeight + 5);
    }

    /**
     * Pairs each of the first tileCount - extraTileCount rows of tileBases with the first later row
     * (index count or above) that has the same column-0 key. replacementTiles holds that partner row, or
     * -1 if none. Example: tileCount 10 and extraTileCount 3 give 7 slots, each searched against rows
     * 7 to 9. count must not be negative, or the allocation throws. With extraTileCount 0 every slot
     * stays -1. Row numbers are stored as short, so they wrap above 32767.
     */
    private static final void buildSwapTable() {
        if (checkKey3 != CheckTable.values[3]) return;
        int count = tileCount - extraTileCount;
        int searchStart = count;
        replacementTiles = new short[count];
        for (int index = 0; index < count; index++) {
            replacementTiles[index] = -1;
            short key = tileBases[index][0];
            int found = 0;
            for (int j = searchStart; found == 0 && j < tileCount; j++) {
                if (key == tileBases[j][0]) {
                    replacementTiles[index] = (short) j;
                    found = 1;
                }
            }
        }
    }

    private static final void clearSwapTable() {
        if (checkKey3 != CheckTable.values[3]) return;
        replacementTiles = null;
    }

    /**
     * Needs replacementTiles from buildSwapTable; after clearSwapTable it is null and this call throws.
     * Only tiles below replacementTiles.length can be swapped, and only when their tileLayers row
     * holds no value from swapBlockingImages.
     */
    public static final void remapTile(int x, int y) {
        if (checkKey2 != CheckTable.values[2]) return;
        short tile = mapCells[y][x][0];
        if (tile < replacementTiles.length && !hasBlockedTile(tileLayers[tile])) {
            short mapped = replacementTiles[tile];
            if (mapped != -1) {
                mapCells[y][x][0] = mapped;
                requestFullRedraw();
            }
        }
    }

    /**
     * Only the first value of each group of three is tested, and the last swapBlockingImages entry is
     * never compared. Returns false when the integrity check fails, which remapTile treats as not
     * blocked.
     */
    private static final boolean hasBlockedTile(short[] cells) {
        if (checkKey0 != CheckTable.values[0]) return false;
        for (int cellIndex = 0; cellIndex < cells.length; cellIndex += 3) {
            for (int tableIndex = 0; tableIndex < swapBlockingImages.length - 1; tableIndex++) {
                if (swapBlockingImages[tableIndex] == cells[cellIndex]) return true;
            }
        }
        return false;
    }

    private static final void loadLevelEndTexts() {
        if (checkKey3 != CheckTable.values[3]) return;
        loadTextBlock(0);
        loadTextBlock(1);
    }

    private static final void loadMenuTexts() {
        if (checkKey3 != CheckTable.values[3]) return;
        // After the first run menuTextsLoaded stays true, so later calls do nothing unless it is cleared.
        if (!menuTextsLoaded) {
            loadTextBlock(0);
            loadTextBlock(6);
            loadTextBlock(3);
            System.gc();
            menuTextsLoaded = true;
        }
    }

    private static final void loadLevelTexts() {
        if (checkKey1 != CheckTable.values[1]) return;
        loadTextBlock(0);
        loadTextBlock(5);
        // The extra text block is loaded only for selectedMode 3.
        if (selectedMode == 3) {
            loadTextBlock(2);
        }
        loadTextBlock(3);
    }

    // Composes the menu background from tiles of backgroundSheet.
    private static final void drawBackgroundTiles(Graphics graphics) {
        if (checkKey4 != CheckTable.values[4]) return;
        canAdvance = false;
        int rightEdge = 192;
        int bottomEdge = 304;
        for (int row = 32; row < bottomEdge; row += 32) {
            int col = 0;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(backgroundSheet, col - 48, row - 96, 0);
            col += 16;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(backgroundSheet, col, row - 96, 0);
            col += 16;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(backgroundSheet, col, row - 96, 0);
            col += 16;
            graphics.setClip(col, row, 16, 32);
            graphics.drawImage(backgroundSheet, col - 96, row - 64, 0);
            col += 16;
            for (; col < rightEdge; col += 16) {
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(backgroundSheet, col - 16, row - 96, 0);
                col += 16;
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(backgroundSheet, col, row - 96, 0);
                col += 16;
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(backgroundSheet, col, row - 96, 0);
                col += 16;
                graphics.setClip(col, row, 16, 32);
                graphics.drawImage(backgroundSheet, col - 96, row - 64, 0);
            }
            graphics.setClip(rightEdge, row, 16, 32);
            graphics.drawImage(backgroundSheet, rightEdge, row - 96, 0);
            int edgeX = 208;
            graphics.setClip(edgeX, row, 32, 32);
            graphics.drawImage(backgroundSheet, edgeX - 96, row - 64, 0);
        }
        graphics.setClip(0, 0, 16, 32);
        graphics.drawImage(backgroundSheet, -48, -96, 0);
        int topLimit = 144;
        for (int col = 16; col < topLimit; col += 32) {
            graphics.setClip(col, 0, 32, 32);
            graphics.drawImage(backgroundSheet, col, -64, 0);
            col += 32;
            graphics.setClip(col, 0, 32, 32);
            graphics.drawImage(backgroundSheet, col, 0, 0);
        }
        graphics.setClip(topLimit, 0, 96, 64);
        graphics.drawImage(backgroundSheet, topLimit - 32, 0, 0);
        int bottomRow = 304;
        graphics.setClip(0, bottomRow, 32, 16);
        graphics.drawImage(backgroundSheet, -48, bottomRow - 128, 0);
        int leftCol = 32;
        int leftLimit = 192;
        while (leftCol < leftLimit) {
            graphics.setClip(leftCol, bottomRow, 32, 16);
            graphics.drawImage(backgroundSheet, leftCol, bottomRow - 128, 0);
            leftCol += 32;
        }
        int footY = 272;
        graphics.setClip(leftCol, footY, 48, 48);
        graphics.drawImage(backgroundSheet, leftCol - 80, footY - 96, 0);
        int smallX = 16;
        graphics.setClip(smallX, footY, 16, 32);
        graphics.drawImage(backgroundSheet, smallX - 64, footY - 96, 0);
        int runX = 24;
        int runLimit = 192;
        graphics.setClip(runX, footY, 32, 32);
        graphics.drawImage(backgroundSheet, runX, footY - 32, 0);
        while (runX < runLimit) {
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX - 16, footY - 32, 0);
            runX += 8;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX - 16, footY - 32, 0);
            runX += 8;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX, footY - 32, 0);
            runX += 16;
            graphics.setClip(runX, footY, 16, 32);
            graphics.drawImage(backgroundSheet, runX - 16, footY - 32, 0);
            runX += 8;
        }
        graphics.setClip(32, footY, 64, 32);
        graphics.drawImage(backgroundSheet, 0, footY - 64, 0);
        graphics.setClip(runLimit, footY, 48, 48);
        graphics.drawImage(backgroundSheet, runLimit - 80, footY - 96, 0);
        int tinyX = 20;
        int tinyY = 300;
        graphics.setClip(tinyX, tinyY, 16, 16);
        graphics.drawImage(backgroundSheet, tinyX - 32, tinyY - 96, 0);
        onOptionChanged(false);
    }

    /**
     * References are dropped and System.gc is called before the new sheet is loaded, so old and
     * new images need not be held at once. Any exception ends the load silently: showMenu and
     * showMenu2 stay unchanged, and backgroundSheet or backgroundImage may be null.
     */
    private static final void loadMenuImages() {
        if (checkKey1 != CheckTable.values[1]) return;
        try {
            loadAttempts++;
            // Starts a loading animation only when none is running (loadProgress -1).
            if (loadProgress == -1) {
                startProgress(3);
            }
            backgroundSheet = null;
            arrowRightImage = null;
            arrowLeftImage = null;
            cornerIcon = null;
            cornerIconMarked = null;
            backgroundImage = null;
            System.gc();
            stepProgress();
            dispose();
            allocateBuffer(6275);
            dispose();
            allocateBuffer(2100);
            System.gc();
            if (!inGameMode) {
                loadMenuTexts();
            }
            // textReloadPending is cleared here, so these three releases happen once per entry into the menu.
            if (textReloadPending) {
                loadTextBlock(0);
                loadTextBlock(4);
                loadTextBlock(2);
                textReloadPending = false;
            }
            stepProgress();
            backgroundSheet = Image.createImage("/n.png");
            backgroundImage = Image.createImage(240, 320);
            drawBackgroundTiles(backgroundImage.getGraphics());
            showMenu = false;
            showMenu2 = true;
            playMenuMusic();
            stepProgress();
        } catch (Exception e) {
        }
    }

    // Composes the game background from tiles of backgroundSheet and builds the two corner icons.
    private static final void drawOverlayTiles(Graphics graphics) {
        if (checkKey6 != CheckTable.values[6]) return;
        canAdvance = true;
        int innerRight = 224;
        int innerBottom = 288;
        for (int x = 32; x < innerRight; x += 32) {
            for (int y = 32; y < innerBottom; y += 32) {
                graphics.setClip(x, y, innerRight, innerBottom);
                graphics.drawImage(backgroundSheet, x - 32, y - 32, 0);
            }
        }
        int topRight = 160;
        graphics.setClip(0, 0, 64, 32);
        graphics.drawImage(backgroundSheet, 0, 0, 0);
        for (int x = 64; x < topRight; x += 32) {
            graphics.setClip(x, 0, 32, 32);
            graphics.drawImage(backgroundSheet, x - 64, 0, 0);
        }
        graphics.setClip(topRight, 0, 80, 32);
        graphics.drawImage(backgroundSheet, topRight - 96, 0, 0);
        int leftColumnX = 0;
        int leftBottom = 200;
        for (int y = 32; y < leftBottom; y += 32) {
            graphics.setClip(leftColumnX, y, 32, 32);
            graphics.drawImage(backgroundSheet, leftColumnX, y - 32, 0);
        }
        graphics.setClip(leftColumnX, leftBottom, 32, 88);
        graphics.drawImage(backgroundSheet, leftColumnX, leftBottom - 84, 0);
        int topY = 32;
        int rightX = 224;
        int rightY = 222;
        graphics.setClip(rightX, topY, 16, 32);
        graphics.drawImage(backgroundSheet, rightX - 160, topY - 32, 0);
        for (int y = 64; y < rightY; y += 68) {
            graphics.setClip(rightX, y, 16, 68);
            graphics.drawImage(backgroundSheet, rightX - 160, y - 64, 0);
        }
        graphics.setClip(rightX, rightY, 16, 66);
        graphics.drawImage(backgroundSheet, rightX - 160, rightY - 110, 0);
        int bottomY = 276;
        int bottomSrc = bottomY - 160;
        graphics.setClip(0, bottomY, 64, 44);
        graphics.drawImage(backgroundSheet, 0, bottomSrc, 0);
        for (int x = 64; x < topRight; x += 32) {
            graphics.setClip(x, bottomY, 32, 44);
            graphics.drawImage(backgroundSheet, x - 64, bottomSrc, 0);
        }
        graphics.setClip(topRight, bottomY, 80, 44);
        graphics.drawImage(backgroundSheet, topRight - 96, bottomSrc, 0);
        int notchX = 32;
        int notchY = 240;
        graphics.setClip(notchX, notchY, 7, 21);
        graphics.drawImage(backgroundSheet, notchX - 131, notchY - 69, 0);
        int panelX = 72;
        int panelY = 110;
        graphics.setClip(panelX, panelY, 95, 48);
        graphics.drawImage(backgroundSheet, panelX - 32, panelY - 96, 0);
        int dotX = 196;
        int dotY = 223;
        graphics.setClip(dotX, dotY, 11, 9);
        graphics.drawImage(backgroundSheet, dotX - 116, dotY - 149, 0);
        int stripY = 277;
        int stripRight = 192;
        int stripY2 = stripY - 4;
        for (int x = 18; x < stripRight; x += 32) {
            graphics.setClip(x, stripY, 32, 4);
            graphics.drawImage(backgroundSheet, x - 32, stripY - 144, 0);
            graphics.setClip(x, stripY2, 32, 4);
            graphics.drawImage(backgroundSheet, x - 32, stripY2 - 144, 0);
        }
        int sideX = 220;
        int sideBottom = 256;
        for (int y = 20; y < sideBottom; y += 32) {
            graphics.setClip(sideX, y, 11, 32);
            graphics.drawImage(backgroundSheet, sideX - 146, y - 64, 0);
        }
        int titleX = 48;
        graphics.setClip(titleX, 0, 144, 96);
        graphics.drawImage(titleImage, titleX, 0, 0);
        int dot2X = 32;
        int dot2Y = 95;
        graphics.setClip(dot2X, dot2Y, 11, 9);
        graphics.drawImage(backgroundSheet, dot2X - 116, dot2Y - 149, 0);
        int iconX = 33;
        int iconY = 14;
        graphics.setClip(iconX, iconY, 21, 25);
        graphics.drawImage(backgroundSheet, iconX - 106, iconY - 65, 0);
        int labelX = 155;
        int labelY = 288;
        graphics.setClip(labelX, labelY, 54, 22);
        graphics.drawImage(backgroundSheet, labelX - 32, labelY - 74, 0);
        int label2X = 34;
        int label2Y = 284;
        graphics.setClip(label2X, label2Y, 40, 19);
        graphics.drawImage(backgroundSheet, label2X - 112, label2Y - 39, 0);
        int buttonX = 8;
        int buttonY = 288;
        graphics.setClip(buttonX, buttonY, 25, 25);
        graphics.drawImage(backgroundSheet, buttonX - 129, buttonY - 103, 0);
        // cornerIcon and cornerIconMarked copy the 24x24 area at (208, 288) from backgroundImage, which
        // loadGameImages is composing through this graphics. So they must be made after the tiles
        // above are drawn. cornerIconMarked also gets the sheet region at (128, 128) on top.
        int selectX = 208;
        int selectY = 288;
        cornerIcon = Image.createImage(24, 24);
        Graphics iconGraphics = cornerIcon.getGraphics();
        iconGraphics.setClip(0, 0, 24, 24);
        iconGraphics.drawImage(backgroundImage, -selectX, -selectY, 0);
        cornerIconMarked = Image.createImage(24, 24);
        Graphics selectedGraphics = cornerIconMarked.getGraphics();
        selectedGraphics.setClip(0, 0, 24, 24);
        selectedGraphics.drawImage(backgroundImage, -selectX, -selectY, 0);
        selectedGraphics.drawImage(backgroundSheet, -128, -128, 0);
        onOptionChanged(true);
    }

    /**
     * titleImage and the sheet must be loaded before drawOverlayTiles, which draws both into
     * the new 240x320 background. backgroundSheet is dropped right after, since cornerIcon and cornerIconMarked
     * already hold their copies.
     */
    private static final void loadGameImages() {
        if (checkKey7 != CheckTable.values[7]) return;
        try {
            if (loadProgress == -1) {
                startProgress(5);
            }
            backgroundSheet = null;
            dispose();
            allocateBuffer(6275);
            dispose();
            stepProgress();
            allocateBuffer(2100);
            arrowRightImage = null;
            arrowLeftImage = null;
            cornerIcon = null;
            cornerIconMarked = null;
            backgroundImage = null;
            titleImage = null;
            System.gc();
            stepProgress();
            loadMenuTexts();
            stepProgress();
            titleImage = Image.createImage("/o.png");
            backgroundSheet = Image.createImage("/m.png");
            stepProgress();
            backgroundImage = Image.createImage(240, 320);
            drawOverlayTiles(backgroundImage.getGraphics());
            backgroundSheet = null;
            stepProgress();
            showMenu = true;
            showMenu2 = false;
            playMenuMusic();
            stepProgress();
        } catch (Exception e) {
        }
    }

    private static final void paintScreen(Graphics graphics) {
        if (checkKey3 != CheckTable.values[3]) return;
        if (currentScreen == 9 && backgroundImage != null) {
            backgroundImage = null;
            System.gc();
        }
        if (inGameMode) {
            drawScene(graphics);
            graphics.setClip(0, 0, 240, SCREEN_HEIGHT);
            int boxY = 83;
            int boxH = 110;
            drawFramedRect(graphics, 0, boxY, 240, boxH);
            drawTargetCircle(graphics, 17, boxY + boxH - 10, 1);
            switch (currentScreen) {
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
            graphics.setClip(0, 0, 240, SCREEN_HEIGHT);
            graphics.drawImage(backgroundImage, 0, 0, 0);
            if (backgroundKind == 0) {
                Image hudSel;
                switch (currentScreen) {
                    case 0:
                    case 3:
                    case 9:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    case 25:
                        // cornerIconMarked, the copy with the extra marker, is shown exactly when
                        // canAdvance is true.
                        hudSel = cornerIcon;
                        canAdvance = false;
                        break;
                    default:
                        hudSel = cornerIconMarked;
                        canAdvance = true;
                        break;
                }
                int markX = 208;
                int markY = 288;
                graphics.setClip(markX, markY, 24, 24);
                graphics.drawImage(hudSel, markX, markY, 0);
            }
        }
        drawBackgroundOverlay(graphics);
    }

    private static final void drawFramedRect(Graphics graphics, int x, int y, int w, int h) {
        if (checkKey6 != CheckTable.values[6]) return;
        graphics.setStrokeStyle(0);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(158, 176, 169);
        graphics.fillRect(x + 1, y + 1, w - 1, h - 1);
    }

    private static final void drawTriangleArrow(Graphics graphics, int x, int y, int dir, int r, int g, int b) {
        if (checkKey3 != CheckTable.values[3]) return;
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

    private static final void drawBlockShape(Graphics graphics, int x, int y, int shape, int r, int g, int b) {
        if (checkKey1 != CheckTable.values[1]) return;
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


	// Integrity keys: each method returns early when its key does not match CheckTable.values

	private static final void drawSelectionBox(Graphics graphics, int index, int x, int y, int width, int height) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		// One more line than countLines reports. Each line is fontHeight high, with a 2-pixel gap
		// between lines and none after the last: 3 lines at fontHeight 12 give 3*12 + 2*3 - 2 = 40.
		int lineCount = countLines(index, width - 8) + 1;
		int textHeight = lineCount * getFontHeight() + 2 * lineCount - 2;

		int textY = y + (height >> 1) - (textHeight >> 1);
		if (textY < y) {
			y = textY - 4;
		}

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

		if (scale < 1) {
			scale = 1;
		}

		graphics.setClip(x - 8 * scale, y - 8 * scale, 16 * scale, 16 * scale);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(x - 2 * scale, y - 5 * scale, 4 * scale, 10 * scale);
		graphics.fillRect(x - 5 * scale, y - 2 * scale, 10 * scale, 4 * scale);
		graphics.fillRect(x - 3 * scale, y - 8 * scale, 6 * scale, 3 * scale);
		graphics.fillRect(x + 5 * scale, y - 3 * scale, 3 * scale, 6 * scale);
		graphics.fillRect(x - 3 * scale, y + 5 * scale, 6 * scale, 3 * scale);
		graphics.fillRect(x - 8 * scale, y - 3 * scale, 3 * scale, 6 * scale);
		graphics.setColor(255, 0, 0);
		graphics.fillRect(x - scale, y - 6 * scale, 2 * scale, 12 * scale);
		graphics.fillRect(x - 6 * scale, y - scale, 12 * scale, 2 * scale);
		graphics.fillRect(x - 2 * scale, y - 7 * scale, 4 * scale, scale);
		graphics.fillRect(x + 6 * scale, y - 2 * scale, scale, 4 * scale);
		graphics.fillRect(x - 2 * scale, y + 6 * scale, 4 * scale, scale);
		graphics.fillRect(x - 7 * scale, y - 2 * scale, scale, 4 * scale);
	}

	private static final void drawTargetCircle(Graphics graphics, int x, int y, int scale) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		// Resets the clip to the full 240x320 screen before drawing three discs with diameters 16,
		// 8 and 2 times scale.
		graphics.setClip(0, 0, 240, SCREEN_HEIGHT);
		graphics.setColor(28, 154, 4);
		graphics.fillArc(x - 8 * scale, y - 8 * scale, 16 * scale, 16 * scale, 0, 360);
		graphics.setColor(255, 255, 255);
		graphics.fillArc(x - 4 * scale, y - 4 * scale, 8 * scale, 8 * scale, 0, 360);
		graphics.setColor(28, 154, 4);
		graphics.fillArc(x - scale, y - scale, 2 * scale, 2 * scale, 0, 360);
	}

	private static final void resumeGame() {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}

		resumePending = true;
		gameState = 4;
		requestFullRedraw();
		setKeyMap(gameKeyMap);
		onOptionChanged(false);
	}

	private static final void startNewGame() {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}

		missionsCompleted = 0;
		selectedLevel = 0;
		currentLevel = 0;
		selectedMode = 3;
		gameMode = 3;
		selectedStage = 0;
		currentStage = 0;
		totalScore = 0;
		saveProgress();
		onOptionChanged(false);
		textReloadPending = true;
		openScreen(21);
		beginFadeOut(10070698);
	}

	private static final void loadSavedGame() {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}

		loadProgress();
		// missionsCompleted is capped at 8, and at the cap the running total comes from scoreBeforeFinalMission, which
		// initTextPage fills when missionsCompleted is 8.
		if (missionsCompleted >= 8) {
			missionsCompleted = 8;
			totalScore = scoreBeforeFinalMission;
		}
		currentLevel = selectedLevel = missionsCompleted;
		selectedMode = 3;
		gameMode = 3;
		currentStage = selectedStage;
		onOptionChanged(false);
		textReloadPending = true;
	}

	private static final void resumeOrStart() {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}

		if (missionsCompleted > 0) {
			openScreen(3);
		} else {
			startNewGame();
		}
	}

	public static final void enterLevel() {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		totalScore = 0;
		earnedPoints = 0;
		currentLevel = selectedLevel;
		gameMode = selectedMode;
		currentStage = selectedStage;

		if (selectedMode == 2) {
			npcCount = 0;
			opponentType = selectedNumber;
			// opponentSlots is indexed from selectedNumber - 3, so in selectedMode 2 selectedNumber must be at
			// least 3.
			opponentSlot = opponentSlots[selectedNumber - 3];
		} else {
			npcCount = selectedNumber;
			opponentType = -1;
		}

		gameState = 3;
		backgroundImage = null;
		System.gc();
		beginFadeOut(10070698);
	}

	private static final void setSoundEnabled(boolean enabled) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}

		// screenHistory needs at least 8 entries. A preceding 8 steps historyIndex back by two, and
		// at 0 it wraps to 6 when entry 7 is 8.
		if (historyIndex > 0 && screenHistory[historyIndex - 1] == 8) {
			historyIndex -= 2;
			openScreen(8);
		} else if (historyIndex == 0 && screenHistory[7] == 8) {
			historyIndex = 6;
			openScreen(8);
		}
		if (!enabled) {
			if (!inGameMode) {
				stopMusic();
			}
			soundEnabled = false;
		} else {
			soundEnabled = true;
			if (!inGameMode) {
				startMusic();
			}
		}
	}

	private static final void confirmExit(boolean confirmed) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (confirmed) {
			leaveGame();

			gameState = 10;
		} else {
			openScreen(-1);
		}
	}

	private static final void confirmQuitToMainMenu(boolean confirmed) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		if (confirmed) {
			leaveGame();
			onDeviceAvailable();
			releaseMusic();
			initTextTable();
			System.gc();
			backgroundKind = -1;
			inGameMode = false;
			gameState = 6;
			beginFadeOut(10070698);
			openScreen(0);
		} else {
			openScreen(9);
		}
	}

	private static final void confirmRestartLevel(boolean confirmed) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		if (confirmed) {
			leaveGame();
			onDeviceAvailable();
			releaseMusic();
			gameState = 3;
			backgroundImage = null;
			System.gc();
			beginFadeOut(10070698);
		} else {
			openScreen(9);
		}
	}

	public static final void retryLevel() {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		leaveGame();
		gameState = 3;
		backgroundImage = null;
		startProgress(2);
		System.gc();
		beginFadeOut(10070698);
	}

	public static final void openPauseMenu() {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		onDeviceUnavailable();
		setKeyMap(menuKeyMap);
		gameState = 7;
		openScreen(9);
	}

	private static final void setQuickPlayMode(int mode) {
		if (checkKey2 != CheckTable.values[2]) {
			return;
		}

		selectedMode = (byte) mode;
		openScreen(12);
	}

	private static final void setQuickPlayLevel(int level) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		selectedLevel = (byte) level;
		openScreen(13);
	}

	private static final void setStage(int stage) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		selectedStage = (byte) stage;
		switch (selectedMode) {
		case 0:
			openScreen(24);
			break;
		case 2:
			openScreen(14);
			break;
		default:
			break;
		}
		if (selectedMode == 1) {
			enterLevel();
		}
	}

	private static final void setOpponentChoice(int choice) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		selectedNumber = (byte) choice;
		enterLevel();
	}

	private static final void unlockAfterMission() {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		if (missionsCompleted > unlockedLevels) {
			pageTexts[0] = 6;
			switch (missionsCompleted) {
			case 5:
			case 8:
				packedUnlockCounts = (byte) (((packedUnlockCounts >> 2) + 1 << 2) | (packedUnlockCounts & 3));
				pageTexts[1] = 2;
				pageTexts[2] = missionsCompleted != 5 ? 8 : 7;
				// -1 ends the list of entries in pageTexts.
				pageTexts[3] = -1;
				break;
			case 6:
			case 9:
				packedUnlockCounts = (byte) ((packedUnlockCounts & ~3) | ((packedUnlockCounts & 3) + 1));
				pageTexts[1] = 2;
				pageTexts[2] = 9;
				pageTexts[3] = -1;
				break;
			default:
				pageTexts[1] = -1;
				break;
			}
			openScreen(5);
			// unlockedLevels only advances once missionsCompleted is above 1.
			if (missionsCompleted > 1)
				unlockedLevels++;
		} else if (missionsCompleted == 9) {
			openScreen(4);
		} else {
			openScreen(23);
		}
	}

	private static final void drawTextPage(Graphics graphics, short[] data) {
		if (checkKey0 != CheckTable.values[0]) {
			return;
		}

		// Text starts two rows below 64 and spans the whole rows that fit before 54 pixels from
		// the bottom. With fontHeight 12 a row is 14: textTop 92, textHeight 174/14 = 12 rows = 168.
		int textTop = 64 + ((getFontHeight() + 2) << 1);
		int textHeight = ((SCREEN_HEIGHT - (64 + ((getFontHeight() + 2) << 1)) - 54) / (getFontHeight() + 2)) * (getFontHeight() + 2);

		if (inGameMode) {
			textTop = 83 + (getFontHeight() + 2);
			// In game mode, with fontHeight 12: textTop 83 + 14 = 97, textHeight (11 - 3) * 14 = 112.
			textHeight = ((160 / (getFontHeight() + 2) - 3)) * (getFontHeight() + 2);
		}

		if (currentScreen == 6) {
			drawShadowText(graphics, "V" + versionText, 22, 64);
		}

		int textWidth = 208;

		if (currentScreen == 21) {
			// Moves up two rows and ends up one row taller than the default textHeight.
			textTop -= (getFontHeight() + 2) << 1;
			textHeight = ((SCREEN_HEIGHT - (64 + ((getFontHeight() + 2) << 1)) - 54) / (getFontHeight() + 2)) * (getFontHeight() + 2)
					- (getFontHeight() + 2) + ((getFontHeight() + 2) << 1);

			textEndVisible = drawTextArrayWrapped(graphics, pageTexts, 18, textTop, textWidth, textHeight, cellW, 20, 1);

			if (textEndVisible) {
				allowScroll = true;
			}

			if (!allowScroll && textOverflow) {
				menuRedrawNeeded = true;
				cellW++;
			}
		} else if (currentScreen == 5) {
			textEndVisible = drawTextArray(graphics, pageTexts, 18, textTop, textWidth, textHeight, cellW, 20);
		} else if (currentScreen == 7) {
			textEndVisible = drawTextArray(graphics, screenSevenTexts, 18, textTop, textWidth, textHeight, cellW, 17);
		} else if (currentScreen == 23) {
			drawLabel(graphics, String.valueOf(earnedPoints), 18, textTop, 20);
		} else {
			textEndVisible = drawTextBlock(graphics, pageTexts[0], 18, textTop, textWidth, textHeight, cellW, 3);
		}

		if (currentScreen != 23) {
			graphics.setClip(0, 0, 240, SCREEN_HEIGHT);

			int arrowX = 229;
			int topY = textTop;

			int bottomY = textTop + textHeight;

			bottomY += 7;

			if ((currentScreen != 21 || (currentScreen == 21 && allowScroll)) && cellW != 0) {
				drawBlockShape(graphics, arrowX - 4, topY - 4, 0, 250, 250, 250);
			}

			if ((currentScreen == 21 && allowScroll && !textEndVisible) || (currentScreen != 21 && !textEndVisible)) {
				drawBlockShape(graphics, arrowX - 4, bottomY - 4, 1, 250, 250, 250);
			}
		}
	}

	private static final void initTextPage(short[] data) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

		if (currentScreen == 6) {
			versionText = M.instance.getAppProperty("MIDlet-Version");
		}

		if (currentScreen == 21) {
			allowScroll = false;
		}

		if (inGameMode == false) {
			if (backgroundKind != 1) {
				gameState = 6;
				backgroundKind = 1;
			}
		}

		cellH = data[2];
		cellW = 0;

		switch (currentScreen) {
		case 5:
			break;
		case 21:
			// The table depends on missionsCompleted: with missionsCompleted 3 it holds 74, 1, 75, 2, 22, 1, 16.
			pageTexts[0] = 68 + missionsCompleted * 2;
			pageTexts[1] = 1;
			pageTexts[2] = 69 + missionsCompleted * 2;
			pageTexts[3] = 2;
			pageTexts[4] = 22;
			pageTexts[5] = 1;
			pageTexts[6] = 13 + missionsCompleted;
			resetTextTicks();
			break;
		case 22:
			pageTexts[0] = 13 + missionsCompleted;
			break;
		case 23:
			earnedPoints = calculateScore();
			// Points accumulate across levels. In mode 3 the total is saved, and at missionsCompleted 8 it
			// is also kept in scoreBeforeFinalMission for loadSavedGame.
			totalScore += earnedPoints;
			if (gameMode == 3) {
				if (missionsCompleted == 8) {
					scoreBeforeFinalMission = totalScore;
				}
				saveProgress();
			}
			break;
		default:
			pageTexts[0] = data[2];
			break;
		}

		menuRedrawNeeded = currentScreen != 21;
	}

	private static final void scrollTextPage(short[] data, int horizontalStep, int direction) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		if (currentScreen == 21 && !allowScroll) {
			return;
		}

		if ((direction > 0 && !textEndVisible) || (direction < 0 && cellW > 0)) {
			cellW += direction * (getFontHeight() + 2);
			menuRedrawNeeded = true;
		}

		if (textTicks > textLineOffset) {
			menuRedrawNeeded = true;
		}
	}

	private static final void confirmTextPage(short[] data) {
		if (checkKey6 != CheckTable.values[6]) {
			return;
		}

		switch (currentScreen) {
		case 4:
			loadHighScores();
			openScreen(23);
			break;
		case 5:
			if (gameMode != 3) {
				loadHighScores();
			}
			if (missionsCompleted == 9) {
				openScreen(4);
				break;
			}
			openScreen(23);
			break;
		case 6:
			openScreen(0);
			beginFadeOut(14925948);
			break;
		case 7:
			openScreen(-1);
			if (currentScreen == 0) {
				beginFadeOut(14925948);
			}
			break;
		case 21:
			gameState = 3;
			currentLevel = selectedLevel = missionsCompleted;
			selectedMode = 3;
			gameMode = 3;
			selectedStage = 0;
			currentStage = 0;
			backgroundSheet = null;
			arrowRightImage = null;
			arrowLeftImage = null;
			cornerIcon = null;
			cornerIconMarked = null;
			backgroundImage = null;
			System.gc();
			beginFadeOut(14925948);
			startProgress(2);
			dispose();
			allocateBuffer(6275);
			dispose();
			allocateBuffer(2100);
			break;
		case 22:
			openScreen(-1);
			break;
		case 23:
			if (gameMode == 3 && missionsCompleted < 9) {
				openScreen(21);
				break;
			}
			if (gameMode != 1 && (gameMode != 3 || missionsCompleted != 9)) {
				retryAfterScores = false;
				openScreen(25);
				break;
			}
			loadHighScores();
			highScoreRank = findHighScoreRank(totalScore, clockMillis);
			if (highScoreRank != -1) {
				openScreen(17);
				break;
			}
			// No rank reached. closeHighScoreList reads this flag to subtract earnedPoints and go to
			// level 25.
			retryAfterScores = true;
			openScreen(1);
			break;
		default:
			break;
		}
	}

	private static final void drawEntries(Graphics graphics, short[] data) {
		if (checkKey1 != CheckTable.values[1]) {
			return;
		}

		int rowY = cellW;
		int index;
		for (index = 0; index < highScores.length; index++) {
			if (highScores[index] <= 0) {
				break;
			}

			if (rowY < 64 + ((getFontHeight() + 2) << 1)) {
				rowY += getFontHeight() + 2;
				continue;
			}
			if (rowY >= 240) {
				break;
			}

			drawLabel(graphics, String.valueOf(index + 1) + " : " + highScoreDates[index], 20, rowY, 20);
			rowY += getFontHeight() + 2;

			drawLabel(graphics, String.valueOf(highScores[index]), 180, rowY, 24);
			rowY += getFontHeight() + 2;
		}
		// Number of entries reached, compared with scoreEntryCount to decide on the down arrow.
		scoreEntriesReached = (byte) index;

		int arrowX = 238;
		int upperY;
		int lowerY = 252;
		if (backgroundImage == null) {
			upperY = 64 + ((getFontHeight() + 2) << 1) + 13;
		} else {
			upperY = 64 + ((getFontHeight() + 2) << 1) + 12;
		}

		graphics.setClip(0, 0, 240, SCREEN_HEIGHT);

		if (cellW < 64 + ((getFontHeight() + 2) << 1)) {
			drawBlockShape(graphics, arrowX - 4, upperY - 4, 0, 250, 250, 250);
		}

		if (scoreEntriesReached != scoreEntryCount) {
			drawBlockShape(graphics, arrowX - 4, lowerY - 4, 1, 250, 250, 250);
		}
	}

	private static final void scrollEntries(short[] data, int horizontalStep, int direction) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}

		if (direction == 0) {
			return;
		}

		if ((direction == 1 && scoreEntriesReached == scoreEntryCount)
				|| (direction == -1 && cellW == 64 + ((getFontHeight() + 2) << 1))) {
			return;
		}

		cellW -= direction * (getFontHeight() + 2);
		menuRedrawNeeded = true;
	}

	private static final void initHighScoreList(short[] data) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (backgroundKind != 1) {
			gameState = 6;
			backgroundKind = 1;
		}
		loadHighScores();

		cellW = 64 + ((getFontHeight() + 2) << 1);
		cellH *= 12;

		int index;
		for (index = 0; index < highScores.length; index++) {
			if (highScores[index] <= 0) {
				break;
			}
		}

		// scoreEntryCount counts the entries before the first non-positive score.
		scoreEntryCount = (byte) index;

		menuRedrawNeeded = true;
	}

	private static final void closeHighScoreList(short[] data) {
		if (checkKey7 != CheckTable.values[7]) {
			return;
		}

		releaseHighScores();

		if (retryAfterScores) {
			totalScore -= earnedPoints;
			openScreen(25);
			retryAfterScores = false;
		} else {
			openScreen(0);
			beginFadeOut(14925948);
		}
	}

	private static final void drawTextEntry(Graphics graphics, short[] data) {
		if (checkKey5 != CheckTable.values[5]) {
			return;
		}

	}

	public static String formatTimestamp(long time) {
		if (checkKey5 != CheckTable.values[5]) {
			return null;
		}

		String prefix = "";
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		if (calendar == null) {
			return "";
		}
		calendar.setTime(new Date(time));

		try {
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

		if (backgroundKind != 1) {
			gameState = 6;
			backgroundKind = 1;
		}
		nameLetters = new byte[3];
		letterPosition = 0;

		menuRedrawNeeded = true;
	}

	private static final void changeLetter(short[] data, int charOffset, int direction) {
		if (checkKey4 != CheckTable.values[4]) {
			return;
		}

		if (charOffset != 0) {
			letterPosition += charOffset;
			if (letterPosition == 3) {
				letterPosition = 0;
			} else if (letterPosition < 0) {
				letterPosition = 3;
				letterPosition--;
			}
		}

		byte letter = nameLetters[letterPosition];

		if (direction != 0) {
			// Direction 1 steps the code down, except that letterAfterGap jumps to letterBeforeGap and lowestLetterCode
			// to highestLetterCode. The other direction reverses this.
			if (direction == 1) {
				if (letter == letterAfterGap) {
					letter = letterBeforeGap;
				} else if (letter == lowestLetterCode) {
					letter = highestLetterCode;
				} else {
					letter--;
				}
			} else {
				if (letter == highestLetterCode) {
					letter = lowestLetterCode;
				} else if (letter == letterBeforeGap) {
					letter = letterAfterGap;
				} else {
					letter++;
				}
			}
		}

		nameLetters[letterPosition] = letter;

		menuRedrawNeeded = true;
	}

	private static final void saveScore(short[] data) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		// Inserts at the rank found by findHighScoreRank, stamped with the current time.
		insertHighScore(highScoreRank, formatTimestamp(System.currentTimeMillis()), totalScore);
		saveHighScores();
		openScreen(1);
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

			if (currentScreen == 7) {
				return;
			}
			if (currentScreen == 22) {
				return;
			}

			top = 100 + 10;
		} else {
			if (backgroundKind == 1) {
				top = 64;
			} else {
				top = 103 - getFontHeight() / 2;
			}
		}

		int strWidth = font.stringWidth(texts[labelTextIndex]);

		drawTextBlock(graphics, labelTextIndex, 120 - (strWidth >> 1), top, 132, 120, 0, 17);
	}

	private static final void initLabel(short[] data) {
		if (checkKey3 != CheckTable.values[3]) {
			return;
		}

		labelTextIndex = data[2];
	}

	// integrity keys, each method returns early when its key differs from CheckTable

	// draws the selected menu text with arrows on both sides
	private static final void drawMenuSelector(Graphics graphics, short[] entry)
	{
		if(checkKey2 != CheckTable.values[2])return;
		int textWidth = font.stringWidth(texts[cellW]);
		int leftX;
		int rightX;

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

		if (!inGameMode && backgroundKind != 0)
		{
			textY = 110;
		}
		else
		{
			textY = 158;
		}

		drawArrows(graphics, leftX, rightX, textY + (fontHeight - 5 >> 1));
		drawTextBlock(graphics, cellW, 120 - (textWidth >> 1), textY, 132, SCREEN_HEIGHT - textY, 0, 3);
	}

	private static final void drawArrows(Graphics graphics, int leftX, int rightX, int y)
	{
		if(checkKey0 != CheckTable.values[0])return;
		graphics.setClip(leftX - 10, y - 10, 50, 50);
		drawBlockShape(graphics, leftX - 4, y + 2 - 2, 2, 250, 250, 250);
		graphics.setClip(rightX - 10, y - 10, 50, 50);
		drawBlockShape(graphics, rightX + 6 - 4, y + 2 - 2, 3, 250, 250, 250);
	}

	private static final void setupMenu(short[] entry)
	{
		if(checkKey3 != CheckTable.values[3])return;
		if (!inGameMode && backgroundKind != 0 && currentScreen != 25)
		{
			gameState = 6;
			backgroundKind = 0;
		}

		cellH = (entry.length - 2) / 3;//3 parameters on item and 2 for header

		if (currentScreen == 2 && missionsCompleted > 0)
		{
			entry[1] = 1;
		}

		cellW = entry[(entry[1] * 3) + 2];
		menuRedrawNeeded = true;
	}

	private static final void moveSelection(short[] entry, int dir, int verticalStep)
	{
		if(checkKey7 != CheckTable.values[7])return;
		onSelectionChanged(dir, verticalStep);

		if (dir == 0)
		{
			return;
		}

		short idx = (short) (entry[1] + dir);
		short itemCount = (short) cellH;

		switch (currentScreen)
		{
			case 2:
				itemCount = missionsCompleted <= 0 ? (short) 1 : (short) 2;
				break;

			case 8:
				idx = 0;
				break;

			case 9:
				// item 1 is skipped unless the variant is 3
				if (selectedMode != 3 && idx == 1)
				{
					if (dir == 1)
					{
						idx++;
						break;
					}
					idx--;
				}
				break;

			case 12:
				itemCount = unlockedLevels;
				break;

			case 13:
				// The upper bits of packedUnlockCounts give the count minus one; packedUnlockCounts 9 gives 3
				// items.
				itemCount = (short) ((packedUnlockCounts >> 2) + 1);
				break;

			case 14:
				itemCount = (short) (packedUnlockCounts & 3);
				break;

			default:
				break;
		}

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
		cellW = entry[(short) ((short) (idx * 3) + 2)];
		menuRedrawNeeded = true;
	}

	private static synchronized void runEntryAction(short[] entry)
	{
		if(checkKey3 != CheckTable.values[3])return;
		int cmdPos = (entry[1] * 3) + 2 + 2;

		if (entry[cmdPos] >= 0)//command
		{
			dispatchCommand(entry[cmdPos]);

			if (currentScreen == 2)
			{
				openScreen(21);
				beginFadeOut(14925948);
			}
			else
			if (currentScreen == 15 && returnToMainMenu)
			{
				returnToMainMenu = false;
				openScreen(0);
			}
		}
		else//submenu
		{
			cmdPos--;
			openScreen(entry[cmdPos]);

			if (!inGameMode && (entry[cmdPos] == 1 || entry[cmdPos] == 6 || entry[cmdPos] == 7))
			{
				beginFadeOut(10070698);
			}
		}
	}

	private static final void drawNumberSelector(Graphics graphics, short[] entry)
	{
		if(checkKey3 != CheckTable.values[3])return;
		int leftX = (240 - font.stringWidth(new StringBuffer().append("").append(selectedNumber + numberOffset).toString())) / 2 - 32;
		int rightX = (240 + font.stringWidth(new StringBuffer().append("").append(selectedNumber + numberOffset).toString())) / 2 + 24;
		drawShadowText(graphics, new StringBuffer().append("").append(selectedNumber + numberOffset).toString(), 120, 155);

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
		if(checkKey6 != CheckTable.values[6])return;
		selectedNumber = 1;
		menuRedrawNeeded = true;
	}

	// cycles the selected number through 1..9
	private static final void changeNumber(short[] entry, int dir, int verticalStep)
	{
		if(checkKey2 != CheckTable.values[2])return;
		if (dir == 0)
		{
			return;
		}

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

		menuRedrawNeeded = true;
	}

	private static final void confirmNumber(short[] entry)
	{
		if(checkKey5 != CheckTable.values[5])return;
		enterLevel();
	}

	private static final int calculateScore()
	{
		if(checkKey2 != CheckTable.values[2])return 0;
		int score;

		// modes 4 and 7 get no time penalty
		if (selectedLevel != 4 && selectedLevel != 7)
		{
			// clockMillis is in milliseconds and whole seconds cost 10 points each. Two large, one
			// medium, three small in 65.9 s give 4000+1500+3000-650 = 7850.
			score = armedAirKills * 2000 + armedGroundKills * 1500 + unarmedKills * 1000 - (int) (clockMillis / 1000L) * 10;
		}
		else
		{
			score = armedAirKills * 2000 + armedGroundKills * 1500 + unarmedKills * 1000;
		}

		if (score < 0)
		{
			score = 0;
		}

		return score;
	}

	private static final void loadHighScores()
	{
		if(checkKey7 != CheckTable.values[7])return;
		if (highScoresLoaded)
		{
			return;
		}

		try
		{
			highScores = new int[10];
			highScoreDates = new String[10];
			ByteArrayInputStream input = loadRecord(3);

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
				loadRecord(3).close();
				input = null;
				System.gc();
			}
			else
			{
				DataInputStream data = new DataInputStream(input);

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

		highScoresLoaded = true;
	}

	// returns the table position for the score, or -1
	private static final int findHighScoreRank(int score, long time)
	{
		if(checkKey2 != CheckTable.values[2])return 0;
		if (score <= 0)
		{
			return -1;
		}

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
		if(checkKey0 != CheckTable.values[0])return;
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
		if(checkKey3 != CheckTable.values[3])return;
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
		if(checkKey4 != CheckTable.values[4])return;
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
			saveRecord(3, output);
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
		if(checkKey4 != CheckTable.values[4])return;
		try
		{
			ByteArrayInputStream input = loadRecord(2);

			if (input == null)
			{
				// First launch unlocks one level and saves immediately. totalScore and
				// scoreBeforeFinalMission keep their current values.
				firstLaunch = true;
				optionsValue = 0;
				missionsCompleted = 0;
				unlockedLevels = 1;
				packedUnlockCounts = 1;
				saveProgress();
			}
			else
			{
				firstLaunch = false;
				DataInputStream data = new DataInputStream(input);
				optionsValue = data.readByte();
				missionsCompleted = data.readByte();
				unlockedLevels = data.readByte();
				packedUnlockCounts = data.readByte();
				totalScore = data.readInt();
				scoreBeforeFinalMission = data.readInt();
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
		if(checkKey1 != CheckTable.values[1])return;
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(output);
			data.writeByte(optionsValue);
			data.writeByte(missionsCompleted);
			data.writeByte(unlockedLevels);
			data.writeByte(packedUnlockCounts);
			data.writeInt(totalScore);
			data.writeInt(scoreBeforeFinalMission);
			data.flush();
			saveRecord(2, output);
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
		if(checkKey6 != CheckTable.values[6])return;
	}

	private static final void onSelectionChanged(int dir, int verticalStep)
	{
		if(checkKey5 != CheckTable.values[5])return;
	}

	private static final void drawBackgroundOverlay(Graphics graphics)
	{
		if(checkKey3 != CheckTable.values[3])return;
	}

	private static final void updateEffects()
	{
		if(checkKey6 != CheckTable.values[6])return;
	}

	private static final void onDeviceAvailable()
	{
		if(checkKey1 != CheckTable.values[1])return;
		if (soundEnabled && deviceUnavailable && resumeMusic)
		{
			startMusic();
		}

		deviceUnavailable = false;
		resumeMusic = false;
	}

	private static final void onDeviceUnavailable()
	{
		if(checkKey1 != CheckTable.values[1])return;
		if (!deviceUnavailable)
		{
			deviceUnavailable = true;

			if (musicPlaying)
			{
				resumeMusic = true;
			}

			stopMusic();

			if (inGameMode)
			{
				stopSounds();
			}
		}
	}

	private static final void playMenuMusic()
	{
		if(checkKey6 != CheckTable.values[6])return;
		if (!menuMusicLoaded)
		{
			releaseMusic();
			startMusic(0, "/a.mid");
			menuMusicLoaded = true;
			currentMusic = 0;
			startMusic();
		}
	}

	private static final void startMusic()
	{
		if(checkKey2 != CheckTable.values[2])return;
		if (soundEnabled && currentMusic != -1)
		{
			startPlayer(currentMusic);
			musicPlaying = true;
		}
	}

	private static final void stopMusic()
	{
		if(checkKey2 != CheckTable.values[2])return;
		if (soundEnabled && currentMusic != -1)
		{
			stopPlayer(currentMusic);
			musicPlaying = false;
		}
	}

	public static final void releaseMusic()
	{
		if(checkKey2 != CheckTable.values[2])return;
		try
		{
			if (currentMusic != -1)
			{
				player.deallocate();
				releaseMusicTrack(currentMusic);
				currentMusic = -1;
				menuMusicLoaded = false;
			}
		}
		catch (Exception e) {}
	}

	private static final void playSecondaryMusic()
	{
		if(checkKey1 != CheckTable.values[1])return;
		switchMusic(0, "/k.mid");
	}

	private static final void playGameMusic()
	{
		if(checkKey0 != CheckTable.values[0])return;
		switchMusic(0, "/j.mid");
	}

	private static final void switchMusic(int musicId, String path)
	{
		if(checkKey5 != CheckTable.values[5])return;
		stopSounds();
		releaseAllPlayers();
		releaseMusic();
		loadMusicTrack(musicId, path, false);
		currentMusic = musicId;
		startMusic();
	}

	private static final void releaseAllPlayers()
	{
		if(checkKey7 != CheckTable.values[7])return;
		releaseMusicTrack(0);
		releaseMusicTrack(2);
		releaseMusicTrack(1);
		releaseMusicTrack(3);
		playersLoaded = false;
	}

	public static final void playGunSound()
	{
		if(checkKey6 != CheckTable.values[6])return;
		if (soundEnabled && !effectPlaying && !gunSoundPlaying)
		{
			resumePlayback(0);
			currentEffect = 0;
			effectPlaying = true;
			gunSoundPlaying = true;
		}
	}

	public static final void playOverheatSound()
	{
		if(checkKey5 != CheckTable.values[5])return;
		if (soundEnabled)
		{
			if (gunSoundPlaying)
			{
				clearSoundFlags();
			}

			if (!effectPlaying && !overheatSoundPlaying)
			{
				resumePlayback(2);
				currentEffect = 2;
				effectPlaying = true;
				overheatSoundPlaying = true;
			}
		}
	}

	public static final void playCrashSound()
	{
		if(checkKey3 != CheckTable.values[3])return;
		if (soundEnabled && !effectPlaying)
		{
			rewindPlayer(3);
			stopPlayer(3);
			startPlayer(3);
			currentEffect = 3;
			effectPlaying = true;
		}
	}

	public static final void playSound1()
	{
		if(checkKey5 != CheckTable.values[5])return;
		if (soundEnabled && !effectPlaying)
		{
			rewindPlayer(1);
			stopPlayer(1);
			startPlayer(1);
			currentEffect = 1;
			effectPlaying = true;
		}
	}

	private static final void handlePlayerEvent(Player source, String event, Object eventData)
	{
		if(checkKey2 != CheckTable.values[2])return;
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
				resumePlayback(currentMusic);
				musicPlaying = true;
			}

			if (currentEffect != -1 && loopingEnabled)
			{
				resumePlayback(currentEffect);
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
		if(checkKey0 != CheckTable.values[0])return;
		if (gunSoundPlaying)
		{
			effectPlaying = false;
			gunSoundPlaying = false;
			currentEffect = -1;
		}

		if (overheatSoundPlaying)
		{
			effectPlaying = false;
			overheatSoundPlaying = false;
			currentEffect = -1;
		}
	}

	public static final void stopSounds()
	{
		if(checkKey6 != CheckTable.values[6])return;
		if (soundEnabled)
		{
			effectPlaying = false;

			if (currentEffect != -1)
			{
				rewindPlayer(currentEffect);
				stopPlayer(currentEffect);
				currentEffect = -1;
			}

			clearSoundFlags();
		}
	}

	private static final void setupScreen()
	{
		if(checkKey3 != CheckTable.values[3])return;
	}

	public GameCanvas(Display currentDisplay)
	{
		instance = this;
		display = currentDisplay;
		running = true;
	}

	public static final void resetTimer()
	{
		if(checkKey1 != CheckTable.values[1])return;
		lastFrameTime = System.currentTimeMillis();
	}

	public void run()
	{
		if(checkKey5 != CheckTable.values[5])return;
		while (running)
		{
			while (paused)
			{
				try
				{
					Thread.sleep(100L);
				}
				catch (Exception e) {}

				lastFrameTime = System.currentTimeMillis();
			}

			long now = System.currentTimeMillis();

			if (lastFrameTime == 0L)
			{
				lastFrameTime = now;
			}

			long frameTime = now - lastFrameTime;
			lastFrameTime = now;
			updateState(frameTime);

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

					continue;
				}
			}

			Thread.yield();
		}
	}

	private static final void forceRepaint()
	{
		if(checkKey3 != CheckTable.values[3])return;
		if (paused)
		{
			return;
		}

		M.canvas.repaint();
		M.canvas.serviceRepaints();
	}

	public static final void stopGame()
	{
		if(checkKey1 != CheckTable.values[1])return;
		running = false;
		leaveGame();
	}

	public void showNotify()
	{
		if(checkKey1 != CheckTable.values[1])return;
		if (paused)
		{
			resumeOnShow();
			paused = false;
		}
	}

	public void hideNotify()
	{
		if(checkKey4 != CheckTable.values[4])return;
		if (!paused)
		{
			pauseOnHide();
			paused = true;
		}
	}

	public void paint(Graphics graphics)
	{
		if(checkKey2 != CheckTable.values[2])return;
		if (running && !paused)
		{
			drawFrame(graphics);
		}
	}

	// draws white text with a dark outline
	public static void drawShadowText(Graphics graphics, String text, int x, int y)
	{
		if(checkKey7 != CheckTable.values[7])return;
		graphics.setClip(0, 0, 240, SCREEN_HEIGHT);
		graphics.setClip(x - 1, y - 1, graphics.getFont().stringWidth(text) + 2, graphics.getFont().getHeight() + 2);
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
