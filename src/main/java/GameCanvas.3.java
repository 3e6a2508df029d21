import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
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
 */
public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
  private static byte[][] dataBlocks;
  private static byte[] dataBytes;
  private static Graphics bufferGraphics;
  private static short[][] shortTable;
  private static byte stateCode;
  private static boolean active;
  private static short[][] entityTable;
  private static Image[] images;
  private static short[][][] sceneTables;
  public static int gameState;
  private static int offsetX;
  private static int offsetY;
  private static int viewWidth;
  private static int viewHeight;
  private static int tickCount;
  private static boolean needsRepaint;
  private static boolean textScrolled;
  private static int frameCounter;
  private static int frameLimit;
  public static int[][] keyMap;
  private static int[] actionQueue;
  private static int actionCount;
  private static boolean inputBlocked;
  private static boolean ignoreNextKey;
  private static boolean dismissNextKey;
  private static short[][][] screens;
  private static short historyIndex;
  private static short[] screenHistory;
  private static short[] nextScreen;
  private static short[][] screenItems;
  private static int currentScreen;
  private static int selectedItem;
  private static boolean selectEnabled;
  private static boolean backEnabled;
  private static int selectionStart;
  private static int firstTrack;
  private static int secondTrack;
  private static Player player;
  private static boolean loopMusic;
  private static byte playerRefs;
  private static int playingTrack;
  private static boolean playing;
  private static long splashTimer;
  private static Image splashImage;
  private static short splashIndex;
  private static String[] splashFiles;
  private static String[] texts;
  private static byte textMode;
  private static int textLineOffset;
  private static int textTicks;
  private static boolean textOverflow;
  private static boolean textFinished;
  private static long textTimer;
  private static byte[] itemEnabled;
  public static GameCanvas instance;
  private static int pendingState;

  public static final Font font;
  public static final int fontHeight;
  // Guard values; each method only runs while its value matches the CheckTable entry.
  public static int guard0 = 11851;
  public static int guard1 = 47981;
  public static int guard2 = 49818;
  public static int guard3 = 57524;
  public static int guard4 = 19483;
  public static int guard5 = 16130;
  public static int guard6 = 8125;
  public static int guard7 = 8149;
  
  /**
   * Holds at most two distinct actions; a third press, or a repeat of an action already queued, is
   * dropped.
   */
  private static final void queueAction(int paramInt) {
	    if (guard1 != CheckTable.table[1]) return;
	    if (actionCount < 2) {
	      boolean bool = false;
	      for (int i1 = 0; (i1 < actionCount) && (!bool); i1++)if (actionQueue[i1] == paramInt) bool = true;
	      if (!bool) {
	        actionQueue[actionCount] = paramInt;
	        actionCount += 1;
	      }
	    }
	  }

	  private static final void removeAction(int paramInt) {
	    if (guard0 != CheckTable.table[0]) return;
	    int i1 = 0;
	    // Removes every copy of the action; stepping i1 back rechecks the slot that the shift just
	    // filled, e.g. [3,3] with action 3 leaves an empty queue.
	    while (i1 < actionCount) {
	      if (actionQueue[i1] == paramInt)
	      {
	        int i2 = actionCount - 1 - i1;
	        System.arraycopy(actionQueue, i1 + 1, actionQueue, i1, i2);
	        if (actionCount > 0) {
	          actionCount -= 1;
	        }
	        i1--;
	      }
	      i1++;
	    }
	  }
	  
	  /**
	   * Soft keys (-6, -7) pass through unchanged; game actions become -1 to -5 (UP, DOWN, LEFT,
	   * RIGHT, FIRE). Digits the device maps to a game action therefore arrive as direction codes
	   * rather than as digits.
	   */
	  private int mapKeyCode(int paramInt) { if (guard1 != CheckTable.table[1]) return 0;
	    if (paramInt == -6)
	      return -6;
	    if (paramInt == -7)
	      return -7;
	    int i1 = -1;
	    // getGameAction rejects invalid key codes with an exception; the code then falls through
	    // to the plain key switch.
	    try {
	      i1 = getGameAction(paramInt);
	    }
	    catch (Exception localException) {
	    }
	    if (i1 == 1) return -1;
	    if (i1 == 6) return -2;
	    if (i1 == 2) return -3;
	    if (i1 == 5) return -4;
	    if (i1 == 8) return -5;
	    switch (paramInt) {
	    case 35:
	      return 35;
	    case 48:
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
	    return paramInt;
	  }

	  public void keyPressed(int paramInt)
	  {
	    if (guard1 != CheckTable.table[1]) return;
	    handleKeyDown(mapKeyCode(paramInt));
	  }

	  public void handleKeyDown(int paramInt) { if (guard1 != CheckTable.table[1]) return;
	    // Each flag swallows one press. The dismiss flag is checked first, so when both are set a
	    // press clears only that one.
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
	    // While input is blocked, any press empties the queue instead of adding to it.
	    if (inputBlocked)
	    {
	      clearQueue();
	      return;
	    }

	    boolean bool = false;
	    int i1 = -1;
	    if (keyMap == null) return;
	    // Each keyMap row is [action, key, key, ...]; the first row that lists the key wins.
	    for (int i2 = 0; i2 < keyMap.length; i2++) {
	      for (int i3 = 1; i3 < keyMap[i2].length; i3++) {
	        if (paramInt == keyMap[i2][i3]) {
	          bool = true;
	          i1 = keyMap[i2][0];
	          break;
	        }
	      }
	      if (bool) {
	        break;
	      }
	    }
	    if (i1 != -1)
	      queueAction(i1);
	  }
	  
	  public void keyReleased(int paramInt)
	  {
	    if (guard2 != CheckTable.table[2]) return;
	    handleKeyUp(mapKeyCode(paramInt));
	  }

	  public void handleKeyUp(int paramInt) {
	    // The dismiss and ignore flags apply to presses only, so a release always removes its
	    // action unless input is blocked.
	    if (guard3 != CheckTable.table[3]) return;
	    if (inputBlocked) {
	      clearQueue();
	      return;
	    }

	    boolean bool = false;
	    int i1 = -1;
	    if (keyMap == null) return;
	    for (int i2 = 0; i2 < keyMap.length; i2++) {
	      for (int i3 = 1; i3 < keyMap[i2].length; i3++) {
	        if (paramInt == keyMap[i2][i3]) {
	          bool = true;
	          i1 = keyMap[i2][0];
	          break;
	        }
	      }
	      if (bool) {
	        break;
	      }
	    }
	    if (i1 != -1)
	      removeAction(i1);
	  }
	  
	  private static final void clearQueue()
	  {
	    if (guard6 != CheckTable.table[6]) return;
	    actionCount = 0;
	    actionCount = 0;
	  }

	  private static final void setKeyMap(int[][] paramArrayOfInt) {
	    if (guard4 != CheckTable.table[4]) return;
	    keyMap = paramArrayOfInt;
	  }

	  private static final void emptyHook()
	  {
	    if (guard0 != CheckTable.table[0]) return;
	  }
	  
	  // Moves the selection by paramInt, skipping disabled items.
	  private static final void cycleSelection(int paramInt) {
	    if (guard4 != CheckTable.table[4]) return;
	    // selectionStart marks where the search began. After a full lap with every item disabled,
	    // the step becomes 0 and the next call stops on that disabled item instead of recursing
	    // forever.
	    if (selectionStart == -1) {
	      selectionStart = selectedItem;
	    }
	    selectedItem += paramInt;
	    // Needs at least one item, because the modulo divides by the item count. Java's % keeps
	    // the sign, e.g. -1 % 5 = -1, which the next line turns into 4.
	    selectedItem %= screenItems.length;
	    if (selectedItem < 0) {
	      selectedItem += screenItems.length;
	    }

	    if (itemEnabled[screenItems[selectedItem][0]] == 0) {
	      if (selectionStart == selectedItem) {
	        if (paramInt == 0) {
	          selectionStart = -1;
	          return;
	        }
	        paramInt = 0;
	      }
	      cycleSelection(paramInt);
	    }
	    else {
	      selectionStart = -1;
	    }
	  }

	  private static final void loadLevelData(String paramString)
	  {
	    if (guard5 != CheckTable.table[5]) return;
	    try
	    {
	      // Layout: screen count; then per screen the next-screen value and item count; then per
	      // item an id, a length n and n shorts. Any read error leaves the arrays as far as they
	      // were built.
	      DataInputStream localDataInputStream = new DataInputStream(Class.forName("M").getResourceAsStream(paramString));
	      short s1 = localDataInputStream.readShort();

	      screens = new short[s1][][];

	      nextScreen = new short[s1];

	      historyIndex = -1;
	      screenHistory = new short[8];
	      for (int i1 = 0; i1 < 8; i1++)
	        screenHistory[i1] = -1;
	      int i2 = 0;
	      int i3 = 0;
	      for (int i1 = 0; i1 < s1; i1++) {
	        nextScreen[i1] = localDataInputStream.readShort();
	        short s4 = localDataInputStream.readShort();
	        i2 += s4;
	        screens[i1] = new short[s4][];
	        for (int i4 = 0; i4 < s4; i4++) {
	          short s2 = localDataInputStream.readShort();
	          short s3 = localDataInputStream.readShort();
	          i3 += s3 + 2;

	          // Items store the id at [0] and 0 at [1]; file data starts at [2].
	          screens[i1][i4] = new short[s3 + 2];
	          screens[i1][i4][0] = s2;
	          screens[i1][i4][1] = 0;

	          for (int i5 = 2; i5 < s3 + 2; i5++)
	            screens[i1][i4][i5] = localDataInputStream.readShort();
	        }
	      }
	      localDataInputStream.close();
	      localDataInputStream = null;
	    } catch (Exception localException) {
	    }
	  }
	  
	  private static final void onTimerTick(long paramLong) {
	    if (guard7 != CheckTable.table[7]) return;
	    processQueue();
	  }
	  
	  private static final void paintLevel(Graphics paramGraphics) { if (guard5 != CheckTable.table[5]) return;
	    // Order matters: screen background first, then items in table order, then the overlay on
	    // top.
	    paintScreen(paramGraphics);

	    for (int i1 = 0; i1 < screenItems.length; i1++) {
	      drawEntity(paramGraphics, screenItems[i1]);
	    }

	    drawEmpty(paramGraphics);
	  }

	  // A value of -1 goes back in the screen history; other negative values request state 4.
	  private static final void changeLevel(int paramInt) {
	    if (guard1 != CheckTable.table[1]) return;
	    int i1;
	    if (paramInt < 0)
	    {
	      if (paramInt == -1) {
	        // Going back clears the current slot and steps back around the 8-slot ring. If the
	        // previous slot is empty, the history resets to -1 and the screen does not change.
	        if (historyIndex < 0) return;
	        screenHistory[historyIndex] = -1;
	        if (historyIndex == 0)
	          historyIndex = 7;
	        else
	          historyIndex -= 1;
	        if (screenHistory[historyIndex] == -1) {
	          historyIndex = -1;
	          return;
	        }
	        paramInt = screenHistory[historyIndex];
	      }
	      else
	      {
	        pendingState = 4;
	        return;
	      }

	    }
	    else
	    {
	      // Screen 0 restarts the history at slot 0; other screens advance, wrapping after slot 7
	      // and overwriting the oldest entry.
	      if (paramInt == 0) {
	        historyIndex = 0;
	      }
	      else {
	        historyIndex += 1;
	        if (historyIndex == screenHistory.length) {
	          historyIndex = 0;
	        }
	      }
	      screenHistory[historyIndex] = (short)paramInt;
	    }
	    screenItems = screens[paramInt];
	    currentScreen = paramInt;

	    // selectedItem is set to each index so updateEntity sees the item being updated as
	    // selected.
	    for (i1 = 0; i1 < screenItems.length; i1++) {
	      selectedItem = i1;
	      updateEntity(screenItems[i1]);
	    }

	    // Starting from -1, cycleSelection(1) lands on the first enabled item, index 0 when it is
	    // enabled.
	    selectedItem = -1;

	    cycleSelection(1);
	  }
	  
	  private static final void processQueue() {
	    if (guard5 != CheckTable.table[5]) return;

	    // Resetting actionCount after action 6 or 7 ends the loop, so actions queued behind them
	    // are dropped. The queue is emptied every tick, so a press acts only once even while held.
	    for (int i1 = 0; i1 < actionCount; i1++) {
	      int i2 = actionQueue[i1];
	      if (i2 == 0)
	        moveBlock(0, -1);
	      if (i2 == 1)
	        moveBlock(0, 1);
	      if (i2 == 2)
	        moveBlock(-1, 0);
	      if (i2 == 3)
	        moveBlock(1, 0);
	      if (i2 == 6) {
	        useItem();
	        actionCount = 0;
	      }
	      if (i2 == 7) {
	        advanceLevel();
	        actionCount = 0;
	      }
	    }
	    actionCount = 0;
	  }

	  private static final void moveBlock(int paramInt1, int paramInt2) {
	    if (guard6 != CheckTable.table[6]) return;
	    applyEntityEffect(screenItems[selectedItem], paramInt1, paramInt2);
	    System.gc();
	  }

	  private static final void useItem() {
	    if (guard6 != CheckTable.table[6]) return;
	    if (selectEnabled) {
	      handleEntityEvent(screenItems[selectedItem]);
	    }
	    System.gc();
	  }

	  private static final void advanceLevel() {
	    if (guard6 != CheckTable.table[6]) return;
	    if (backEnabled == false) {
	      return;
	    }
	    // A next-screen value below -1 ends the level; -1 goes back through the history; any other
	    // value opens that screen.
	    if (nextScreen[currentScreen] < -1) {
	      historyIndex = -1;
	      resetLevel();
	    } else {
	      changeLevel(nextScreen[currentScreen]);
	    }
	    System.gc();
	  }
	  
	  private static final ByteArrayInputStream loadRecord(int paramInt) { if (guard1 != CheckTable.table[1]) return null;
	    ByteArrayInputStream localByteArrayInputStream = null;
	    String[] arrayOfString = null;
	    // The store list is checked first so that reading never creates the store. The result is
	    // null when the store is absent, the record has no data, or any call fails.
	    try {
	      arrayOfString = RecordStore.listRecordStores();
	    }
	    catch (Exception localException1) {
	    }
	    if (arrayOfString != null) {
	      try {
	        for (int i2 = 0; i2 < arrayOfString.length; i2++) {
	          if ("RedBaronRMS".compareTo(arrayOfString[i2]) == 0) {
	            RecordStore localRecordStore = RecordStore.openRecordStore("RedBaronRMS", false);

	            byte[] arrayOfByte = localRecordStore.getRecord(paramInt);
	            if (arrayOfByte != null) {
	              localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
	            }

	            localRecordStore.closeRecordStore();
	            return localByteArrayInputStream;
	          }
	        }
	        return localByteArrayInputStream;
	      }
	      catch (Exception localException2) {
	      }
	    }
	    return localByteArrayInputStream;
	  }

	  private static final boolean saveRecord(int paramInt, ByteArrayOutputStream paramByteArrayOutputStream) { if (guard4 != CheckTable.table[4]) return false;
	    boolean bool = true;
	    try {
	      byte[] arrayOfByte = paramByteArrayOutputStream.toByteArray();
	      RecordStore localRecordStore = RecordStore.openRecordStore("RedBaronRMS", true);

	      // A new store gets four empty records first.
	      if (localRecordStore.getNextRecordID() == 1) {
	        localRecordStore.addRecord(null, 0, 0);
	        localRecordStore.addRecord(null, 0, 0);
	        localRecordStore.addRecord(null, 0, 0);
	        localRecordStore.addRecord(null, 0, 0);
	      }

	      localRecordStore.setRecord(paramInt, arrayOfByte, 0, arrayOfByte.length);

	      localRecordStore.closeRecordStore();
	    } catch (Exception localException) {
	      bool = false;
	    }
	    return bool;
	  }
	  
	  private static final void startMusic(int paramInt, String paramString) { if (guard0 != CheckTable.table[0]) return;
	    startMusicLoop(paramInt, paramString, true);
	  }

	  private static final void startMusicLoop(int paramInt, String paramString, boolean paramBoolean) {
	    if (guard6 != CheckTable.table[6]) return;
	    openPlayer(paramInt, paramString, "audio/midi", paramBoolean);
	    if (firstTrack == -1)
	      firstTrack = paramInt;
	    else if (secondTrack == -1)
	      secondTrack = paramInt;
	  }

	  private static final void stopMusicTrack(int paramInt)
	  {
	    if (guard2 != CheckTable.table[2]) return;
	    if (playerRefs > 0) {
	      playerRefs -= 1;
	      // The player is closed only when the last reference is released.
	      if (playerRefs == 0) {
	        try {
	          player.close();
	          player = null;
	        } catch (Exception localException) {
	        }
	        loopMusic = false;
	      }
	      if (paramInt == firstTrack) {
	        firstTrack = -1;
	      } else if (secondTrack == paramInt) {
	        secondTrack = -1;
	      }
	    }
	  }

	  private static final void resumePlayback(int paramInt) {
	    if (guard1 != CheckTable.table[1]) return;
	    try {
	      // Nothing is done for track -1, for the track already playing, or when no player exists.
	      if ((paramInt == -1) || (paramInt == playingTrack) || (player == null))
	        return;
	      // 400 is STARTED; start is not called again on a running player.
	      if (player.getState() != 400) {
	        try {
	          player.start();
	        }
	        catch (Exception localException)
	        {
	        }
	      }
	      playing = true;
	    } catch (Exception localException1) {
	    }
	  }

	  private static final void rewindPlayer(int paramInt) { if (guard4 != CheckTable.table[4]) return;
	    try {
	      player.setMediaTime(0L);
	    }
	    catch (Exception localException)
	    {
	    }
	  }

	  private static final void startPlayer(int paramInt) {
	    if (guard0 != CheckTable.table[0]) return;
	    try {
	      player.start();
	    }
	    catch (Exception localException)
	    {
	    }
	  }

	  private static final void stopPlayer(int paramInt) {
	    if (guard6 != CheckTable.table[6]) return;
	    closePlayer(paramInt, false);
	  }

	  private static final void closePlayer(int paramInt, boolean paramBoolean) {
	    if (guard7 != CheckTable.table[7]) return;
	    try {
	      if (player != null)
	        player.stop();
	      if (paramBoolean)
	        player.deallocate();
	    }
	    catch (Exception localException)
	    {
	    }
	    // The playing state is reset even when stopping fails.
	    playingTrack = -1;
	    playing = false;
	  }

	  private static final void openPlayer(int paramInt, String paramString1, String paramString2, boolean paramBoolean)
	  {
	    if (guard0 != CheckTable.table[0]) return;
	    try {
	      // The player is shared and reference-counted. Only the first caller creates it; later
	      // callers just add a reference, and their file and loop flag are ignored.
	      if (playerRefs == 0) {
	        loopMusic = paramBoolean;

	        Class localClass = Class.forName("M");
	        player = Manager.createPlayer(localClass.getClass().getResourceAsStream(paramString1), paramString2);
	        player.realize();
	        // State 200 is REALIZED; the loop waits until the player reaches it.
	        while (player.getState() != 200)
	        {
	          Thread.currentThread(); Thread.yield();
	        }
	        ((VolumeControl)player.getControl("VolumeControl")).setLevel(100);

	        player.addPlayerListener(instance);
	      }
	      playerRefs += 1;
	    } catch (Exception localException) {
	    }
	  }

	  private static final boolean updateSplash(long paramLong) { if (guard5 != CheckTable.table[5]) return false;
	    boolean bool = false;

	    splashTimer += paramLong;
	    // splashIndex -1 forces the first image immediately; after that, images change every 2000
	    // ms of accumulated time.
	    if ((splashTimer >= 2000L) || (splashIndex == -1))
	    {
	      splashTimer = 0L;

	      splashIndex = (short)(splashIndex + 1);

	      if (splashIndex < splashFiles.length) {
	        splashImage = null;
	        try {
	          splashImage = Image.createImage(splashFiles[splashIndex]);
	        } catch (Exception localException1) {
	          System.out.println("updateSplashScreens has error: " + splashIndex + " : " + localException1);
	        }
	        // An image that fails to load is skipped at once by recursing with a full period. The
	        // method returns true only on the call that passes the last file.
	        if (splashImage == null)
	        {
	          return updateSplash(2000L);
	        }
	      } else {
	        splashIndex = -1;
	        splashImage = null;
	        bool = true;
	      }

	    }

	    return bool;
	  }

	  private static final void paintSplash(Graphics paramGraphics) { if (guard7 != CheckTable.table[7]) return;
	    if (splashIndex >= 0) {
	      paramGraphics.setClip(0, 0, 240, 320);

	      // Three RGB values per splash index, so at most four splash files can be painted.
	      int[] arrayOfInt = { 255, 255, 255, 255, 255, 255, 250, 250, 250, 4, 36, 56 };

	      paramGraphics.setColor(arrayOfInt[(splashIndex * 3 + 0)], arrayOfInt[(splashIndex * 3 + 1)], arrayOfInt[(splashIndex * 3 + 2)]);

	      paramGraphics.fillRect(0, 0, 240, 320);

	      // Anchor 3 is HCENTER | VCENTER, which centres the image on the 240x320 screen.
	      paramGraphics.drawImage(splashImage, 120, 160, 3);
	    }
	  }
	  
	  private static final void initTextTable() { if (guard0 != CheckTable.table[0]) return;
	    // Text block indices must stay below 133.
	    texts = new String[133];
	  }

	  private static final String readString(DataInputStream paramDataInputStream) {
	    if (guard4 != CheckTable.table[4]) return null;
	    String str = null;
	    try {
	      str = paramDataInputStream.readUTF();
	    }
	    catch (IOException localIOException)
	    {
	    }
	    return str;
	  }

	  private static final void loadTextBlock(int paramInt) {
	    if (guard7 != CheckTable.table[7]) return;
	    try {
	      // "/70" begins with one short per block. Each short is the distance to that block,
	      // measured from just after the entry; the block holds a first index, a count and that
	      // many UTF strings.
	      DataInputStream localDataInputStream = new DataInputStream(Class.forName("M").getResourceAsStream("/70"));
	      localDataInputStream.skip(2 * paramInt);

	      int i1 = localDataInputStream.readShort();
	      localDataInputStream.skip(i1);

	      short s1 = 0;
	      int i2 = 0;
	      try {
	        // When the header cannot be read, the count stays 0 and nothing is loaded.
	        i2 = localDataInputStream.readShort();
	        s1 = localDataInputStream.readShort();
	      } catch (IOException localIOException1) {
	      }
	      for (int i3 = 0; i3 < s1; i3++) {
	        texts[i2] = readString(localDataInputStream);
	        i2++;
	      }

	      localDataInputStream.close();
	      localDataInputStream = null;
	      System.gc();
	    } catch (Exception localException) {
	    }
	  }

	  private static final void setTextMode(int paramInt) {
	    if (guard6 != CheckTable.table[6]) return;
	    textMode = (byte)paramInt;
	  }
	  
	  /**
	   * Wraps by characters, not words; the character that overflows starts the next line. Every
	   * single character must fit in the width, otherwise the loop never advances. An empty string
	   * counts as one line.
	   */
	  private static final int countLines(int paramInt1, int paramInt2) { if (guard3 != CheckTable.table[3]) return 0;
	    String str = texts[paramInt1];
	    int i1 = 0;
	    int i2 = 1;
	    int i3 = 1;

	    while (i2 <= str.length()) {
	      if (font.stringWidth(str.substring(i1, i2)) > paramInt2) {
	        i3++;
	        i1 = i2 - 1;
	      }
	      else {
	        i2++;
	      }
	    }
	    return i3;
	  }

	  private static final void resetCounter() {
	    if (guard4 != CheckTable.table[4]) return;
	    textTicks = 0;
	  }
	  
	  // Counts the 80 ms steps that have passed.
	  private static final boolean tickFrameTimer(long paramLong) { if (guard3 != CheckTable.table[3]) return false;
	    // textTimer counts down. For example, 80 ms left and 250 ms elapsed give 3 ticks and leave
	    // 70 ms until the next one.
	    textTimer -= paramLong;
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

	  private static final void drawTextLine(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) { if (guard0 != CheckTable.table[0]) return;
	    String str = texts[paramInt1];

	    // Draws only when 0 <= start < end <= length; other ranges are ignored.
	    if (paramInt2 >= paramInt3) return;
	    if (paramInt2 < 0) return;
	    if (paramInt3 > str.length()) return;

	    drawShadowText(paramGraphics, str.substring(paramInt2, paramInt3), paramInt4, paramInt5);
	  }
	  
	  private static final boolean drawTextBlock(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) { if (guard5 != CheckTable.table[5]) return false;
	    return drawWrappedText(paramGraphics, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, paramInt7, 0);
	  }

	  // Returns false when the text does not fit into the given height.
	  private static final boolean drawWrappedText(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8) { if (guard7 != CheckTable.table[7]) return false;
	    textLineOffset = 0;
	    textTimer = 80L;

	    // paramInt6 scrolls the text up. Lines above the top edge are skipped, and each line
	    // advances fontHeight + 2, e.g. 14 px for a 12 px font.
	    int i1 = paramInt3 - paramInt6;
	    int i4 = fontHeight + 2;
	    String str = texts[paramInt1];

	    if (str.length() <= 0) return true;

	    int i5 = 0;
	    int i6 = 1;

	    while (i6 <= str.length()) {
	      if (font.stringWidth(str.substring(i5, i6)) > paramInt4) {
	        if (i1 >= paramInt3)
	          drawTextLine(paramGraphics, paramInt1, i5, i6 - 1, paramInt2, i1, paramInt7, paramInt8);
	        i5 = i6 - 1;
	        i1 += i4;
	        // Stops with false as soon as the next line would reach the bottom of the box.
	        if (i1 + i4 >= paramInt3 + paramInt5) {
	          return false;
	        }
	      }
	      else {
	        i6++;
	      }
	    }
	    if ((i6 != i5) && (i6 > str.length()) && (i1 >= paramInt3)) {
	      drawTextLine(paramGraphics, paramInt1, i5, i6 - 1, paramInt2, i1, paramInt7, paramInt8);
	    }
	    return true;
	  }

	  private static final boolean drawTextArray(Graphics paramGraphics, int[] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
	    if (guard6 != CheckTable.table[6]) return false;
	    return drawTextArrayWrapped(paramGraphics, paramArrayOfInt, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, 0);
	  }

	  // paramArrayOfInt holds pairs of text index and line spacing, ended by -1.
	  private static final boolean drawTextArrayWrapped(Graphics paramGraphics, int[] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
	  {
	    if (guard6 != CheckTable.table[6]) return false;
	    textOverflow = false;
	    textScrolled = false;
	    textFinished = false;
	    textLineOffset = 0;

	    int i1 = paramInt1;
	    int i3 = fontHeight + 2;
	    int i2 = paramInt2 - paramInt5;

	    for (int i8 = 0; (i8 < paramArrayOfInt.length) && (paramArrayOfInt[i8] != -1); i8 += 2) {
	      int i5 = 0;
	      int i7 = 1;

	      String str = texts[paramArrayOfInt[i8]];

	      if (i8 > 0) {
	        if (paramArrayOfInt[(i8 - 1)] == -1) return true;
	        // The value after each text index sets the gap before the next text, in lines; a value
	        // of 0 or less counts as one line.
	        i2 += i3 * (paramArrayOfInt[(i8 - 1)] > 0 ? paramArrayOfInt[(i8 - 1)] : 1);
	      }

	      // Sets textOverflow and returns false when a text would start at or below the bottom
	      // edge.
	      if (i2 >= paramInt2 + paramInt4) {
	        textOverflow = true;
	        return false;
	      }

	      while (i7 <= str.length()) {
	        if (font.stringWidth(str.substring(i5, i7)) > paramInt3)
	        {
	          if (i2 >= paramInt2) {
	            drawTextLine(paramGraphics, paramArrayOfInt[i8], i5, i7 - 1, i1, i2, paramInt6, paramInt7);

	            i5 = i7 - 1;
	            i2 += i3;

	            if (i2 >= paramInt2 + paramInt4)
	            {
	              textOverflow = true;
	              return false;
	            }
	          }
	          else {
	            drawTextLine(paramGraphics, paramArrayOfInt[i8], i5, i7 - 1, i1, i2, paramInt6, 2);

	            i5 = i7 - 1;
	            i2 += i3;
	          }
	        }
	        else
	        {
	          i7++;
	        }
	      }
	      // The final piece of a text is drawn only when it lies at or below the top edge.
	      if ((i7 == i5) || (i2 < paramInt2) || (i7 <= str.length()) || (paramArrayOfInt[i8] == -1))
	      {
	        continue;
	      }
	      drawTextLine(paramGraphics, paramArrayOfInt[i8], i5, i7 - 1, i1, i2, paramInt6, paramInt7);

	      if (i2 >= paramInt2 + paramInt4) {
	        textOverflow = true;
	        return ((i8 + 1 != paramArrayOfInt.length) && (paramArrayOfInt[(i8 + 1)] != -1)) ? false : textFinished;
	      }

	    }

	    return true;
	  }

}
