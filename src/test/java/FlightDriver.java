import java.util.ArrayList;
import java.util.List;

/** Helpers for the tests that fly: reaching a mission, the player's plane, the units in play. */
public class FlightDriver {
    /**
     * Starts the game, answers the sound question, and starts campaign mission `mission` (0-8)
     * through New game and the briefing. Shortcut: the progress is set on the briefing screen.
     */
    public static void startMission(boolean sound, int mission) throws Exception {
        GameDriver.startAtMainMenu(sound);
        GameDriver.newGameToBriefing();
        GameDriver.set("missionsCompleted", (byte) mission);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
    }

    public static Object plane() throws Exception {
        return GameDriver.get("playerPlane");
    }

    public static int num(Object obj, String field) throws Exception {
        return ((Number) GameDriver.field(obj, field)).intValue();
    }

    /** The units in play other than the player's plane, of the given class (AirUnit, GroundUnit). */
    public static List<Object> units(String cls) throws Exception {
        List<Object> found = new ArrayList<Object>();
        for (Object o : (Object[]) GameDriver.field(GameDriver.get("allSprites"), "slots")) {
            if (o != null && o != plane() && o.getClass().getName().equals(cls)) {
                found.add(o);
            }
        }
        return found;
    }

    public static void place(Object unit, int x, int y) throws Exception {
        GameDriver.setField(unit, "posX", (short) x);
        GameDriver.setField(unit, "displayX", (short) x);
        GameDriver.setField(unit, "posY", (short) y);
        GameDriver.setField(unit, "displayY", (short) y);
    }

    /** Closes an open message box: waits out its 700 ms, then presses a key. */
    public static void closeMessage() throws Exception {
        if (GameDriver.getInt("gameState") == 8) {
            Thread.sleep(800);
            GameDriver.press(GameDriver.UP);
        }
    }

    /** Waits until the plane takes keys: no message box, no roll or wall turn running. */
    public static void waitForControl() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((Boolean) GameDriver.get("controlsLocked") || (Boolean) GameDriver.field(plane(), "evading")
                || num(plane(), "state") != 0 || GameDriver.getInt("gameState") != 4) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the plane takes no keys: state " + num(plane(), "state") + ", gameState "
                        + GameDriver.get("gameState") + ", message " + GameDriver.get("messageTextIndex"));
            }
            closeMessage();
            Thread.sleep(20);
        }
    }

    /** Waits for a condition, closing any message box that comes up meanwhile. */
    public static void waitUntil(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            closeMessage();
            Thread.sleep(10);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
