import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game's MIDlet in MicroEmulator's headless phone (240x320, the game's classes loaded by
 * MicroEmulator's own MIDlet class loader, as the README's start does), presses its keys and reads
 * the game's state. Each test class runs in a JVM of its own, so the game starts once per class.
 */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Class<?> canvasClass;

    /** Starts the MIDlet and waits until the given screen takes keys. */
    public static void start(int screen) throws Exception {
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath",
                "target/classes", "M", "--propertiesjad", "game.jad"});
        long end = System.currentTimeMillis() + 20000;
        while (canvasClass == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            if (MIDletBridge.getMIDletAccess() != null && display().getCurrent() instanceof Canvas) {
                canvasClass = display().getCurrent().getClass();
            }
        }
        waitForScreen(screen);
    }

    /** Starts the MIDlet and answers the sound prompt (screen 15), which leads on to the main menu. */
    public static void startAtMainMenu(boolean sound) throws Exception {
        start(15);
        choose(sound ? 27 : 28);
        waitForScreen(0);
    }

    /** From the main menu, starts a new campaign and waits on the first briefing (screen 21). */
    public static void newGameToBriefing() throws Exception {
        choose(1);
        waitForScreen(2);
        choose(12);
        waitForScreen(21);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Class<?> gameClass(String name) throws Exception {
        return canvasClass.getClassLoader().loadClass(name);
    }

    public static Object get(String field) throws Exception {
        return get("GameCanvas", field);
    }

    public static Object get(String cls, String field) throws Exception {
        Field f = gameClass(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Reads a field of a game object (declared in its class or a superclass). */
    public static Object field(Object obj, String name) throws Exception {
        return declared(obj.getClass(), name).get(obj);
    }

    public static void setField(Object obj, String name, Object value) throws Exception {
        declared(obj.getClass(), name).set(obj, value);
    }

    private static Field declared(Class<?> cls, String name) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static int getInt(String field) throws Exception {
        return ((Number) get(field)).intValue();
    }

    public static void set(String field, Object value) throws Exception {
        Field f = gameClass("GameCanvas").getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs a static method of GameCanvas on the game's event thread, between two frames. */
    public static Object call(final String method, final Object... args) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    for (Method m : canvasClass.getDeclaredMethods()) {
                        if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                            m.setAccessible(true);
                            result[0] = m.invoke(null, args);
                            return;
                        }
                    }
                    throw new NoSuchMethodException(method);
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        sync();
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    /**
     * Shoots down up to n enemy planes at once: their own die() starts the crash, and the game credits the kill
     * as for a hit. The game loop is held meanwhile (die() walks the loop's sprite list). Returns how many.
     */
    public static int shootDown(int n) throws Exception {
        Object player = get("playerPlane");
        Field slots = gameClass("SlotList").getDeclaredField("slots");
        slots.setAccessible(true);
        Field state = gameClass("GameObject").getDeclaredField("state");
        int done = 0;
        holdLoop(true);
        try {
            for (Object unit : (Object[]) slots.get(get("allSprites"))) {
                if (done < n && unit != null && unit != player && unit.getClass().getName().equals("AirUnit")
                        && state.getInt(unit) != 1 && state.getInt(unit) != 8) {
                    unit.getClass().getMethod("die").invoke(unit);
                    done++;
                }
            }
        } finally {
            holdLoop(false);
        }
        return done;
    }

    /** Shoots down the player's plane, as an enemy hit that empties its health does. */
    public static void shootDownPlayer() throws Exception {
        Object player = get("playerPlane");
        holdLoop(true);
        try {
            player.getClass().getMethod("die").invoke(player);
        } finally {
            holdLoop(false);
        }
    }

    /** Holds the game loop in its paused wait (no frame runs, nothing is painted), or lets it go on. */
    static void holdLoop(boolean hold) throws Exception {
        set("paused", hold);
        Thread loop = (Thread) get("M", "gameThread");
        long end = System.currentTimeMillis() + 5000;
        while (hold && !java.util.Arrays.toString(loop.getStackTrace()).contains("java.lang.Thread.sleep")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game loop did not stop");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the event thread has run what was queued before. */
    public static void sync() throws Exception {
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            while (!done[0]) {
                lock.wait(5000);
            }
        }
    }

    /** Holds a key for a few frames, as a player does. */
    public static void press(int code) throws Exception {
        hold(code, 150);
    }

    public static void hold(int code, long millis) throws Exception {
        // The MIDlet may end while the key is held (exit), so the release goes to the same display.
        DisplayAccess display = display();
        display.keyPressed(code);
        Thread.sleep(millis);
        display.keyReleased(code);
        Thread.sleep(100);
    }

    public static void waitForScreen(int screen) throws Exception {
        waitFor("currentScreen", screen);
        // Input is ignored while a fade runs.
        waitFor("gameState", 7);
        waitFor("transitionState", 0);
        Thread.sleep(200);
    }

    public static void waitFor(String field, int value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (getInt(field) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(field + " is " + get(field) + ", expected " + value);
            }
            Thread.sleep(50);
        }
    }

    /** Moves the carousel of the current screen to the entry showing the given text, then selects it. */
    public static void choose(int textId) throws Exception {
        for (int i = 0; i < 12 && getInt("cellW") != textId; i++) {
            press(RIGHT);
        }
        if (getInt("cellW") != textId) {
            throw new AssertionError("no entry with text " + textId + " on screen " + get("currentScreen"));
        }
        press(FIRE);
    }

    /** Waits for an in-game message box to take keys (700 ms), then closes it with FIRE. */
    public static void closeMessage() throws Exception {
        waitFor("gameState", 8);
        long end = System.currentTimeMillis() + 5000;
        while (((Number) get("messageDelayMillis")).longValue() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        press(FIRE);
    }

    /** From play, opens the pause menu (closing any message box first) and quits to the main menu. */
    public static void quitToMainMenu() throws Exception {
        for (int i = 0; i < 40 && getInt("currentScreen") != 9; i++) {
            if (getInt("gameState") == 8) {
                closeMessage();
            } else {
                press('*');
            }
        }
        waitForScreen(9);
        choose(0);
        waitForScreen(19);
        choose(29);
        waitForScreen(0);
    }

    /**
     * From the main menu, sets up a quick-play round by the carousel texts of its mode, map, stage and, for modes 0
     * and 2, enemy count or ace (last = -1 for mode 1), and waits until it is in play.
     */
    public static void quickPlay(int mode, int map, int stage, int last) throws Exception {
        choose(2);
        waitForScreen(10);
        choose(mode);
        waitForScreen(12);
        choose(map);
        waitForScreen(13);
        choose(stage);
        if (last != -1) {
            waitForScreen(mode == 24 ? 24 : 14);
            choose(last);
        }
        waitFor("gameState", 4);
        waitFor("transitionState", 0);
    }

    public static BufferedImage screenshot(String name) throws Exception {
        final BufferedImage[] shot = new BufferedImage[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                J2SEMutableImage img = new J2SEMutableImage(DeviceFactory.getDevice().getDeviceDisplay().getFullWidth(),
                        DeviceFactory.getDevice().getDeviceDisplay().getFullHeight());
                display().paint(img.getGraphics());
                shot[0] = (BufferedImage) img.getImage();
            }
        });
        sync();
        new File("target/screens").mkdirs();
        ImageIO.write(shot[0], "png", new File("target/screens/" + name + ".png"));
        return shot[0];
    }
}
