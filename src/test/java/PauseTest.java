import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pausing a running round and going on from where it stopped, by the keys and by the phone. One game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startAtMainMenu(true);
        GameDriver.quickPlay(24, 68, 112, 118);
    }

    static long elapsed() throws Exception {
        return ((Number) GameDriver.get("clockMillis")).longValue();
    }

    static int coord(String axis) throws Exception {
        return GameDriver.gameClass("GameObject").getField(axis).getInt(GameDriver.get("playerPlane"));
    }

    static void waitForPlayTime(long millis) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (elapsed() < millis && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** Checks that the round stands still for a second, then continues it and checks that it goes on from there. */
    static void checkFrozenThenContinue() throws Exception {
        Object player = GameDriver.get("playerPlane");
        long paused = elapsed();
        int x = coord("posX");
        int y = coord("posY");
        Thread.sleep(1000);
        assertEquals(paused, elapsed());
        assertEquals(x, coord("posX"));
        assertEquals(y, coord("posY"));

        long continued = System.currentTimeMillis();
        GameDriver.choose(23);
        GameDriver.waitFor("gameState", 4);
        long end = System.currentTimeMillis() + 5000;
        while (elapsed() == paused && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        long gone = elapsed() - paused;
        // Only time since Continue counts, none of the second in the pause menu.
        assertTrue(gone > 0 && gone <= System.currentTimeMillis() - continued);
        assertSame(player, GameDriver.get("playerPlane"));
        assertTrue(Math.abs(coord("posX") - x) + Math.abs(coord("posY") - y) < 60);
    }

    @Test
    public void a_theStarKeyPausesTheRoundAndContinueGoesOnFromThere() throws Exception {
        waitForPlayTime(2000);
        GameDriver.press(42);
        GameDriver.waitForScreen(9);
        assertEquals(7, GameDriver.getInt("gameState"));
        GameDriver.screenshot("pause-menu");
        checkFrozenThenContinue();
    }

    @Test
    public void b_whenThePhoneHidesTheRoundItStandsStillAndComesBackInThePauseMenu() throws Exception {
        Displayable game = GameDriver.display().getCurrent();
        // Another screen of the phone (as a call would) takes the display: hideNotify.
        GameDriver.display().getDisplay().setCurrent(new Form("Call"));
        waitForFlag("paused", true);
        long hidden = elapsed();
        Thread.sleep(1000);
        assertEquals(hidden, elapsed());
        // The game's screen comes back: showNotify, and the next frame opens the pause menu.
        GameDriver.display().getDisplay().setCurrent(game);
        GameDriver.waitForScreen(9);
        assertEquals(7, GameDriver.getInt("gameState"));
        checkFrozenThenContinue();
    }

    @Test
    public void c_hidingTheGameInTheMenusStopsTheMusicUntilItIsShownAgain() throws Exception {
        GameDriver.press(42);
        GameDriver.waitForScreen(9);
        GameDriver.choose(0);
        GameDriver.waitForScreen(19);
        GameDriver.choose(29);
        GameDriver.waitForScreen(0);
        assertTrue((Boolean) GameDriver.get("musicPlaying"));
        Displayable game = GameDriver.display().getCurrent();
        GameDriver.display().getDisplay().setCurrent(new Form("Call"));
        waitForFlag("paused", true);
        assertFalse((Boolean) GameDriver.get("musicPlaying"));
        GameDriver.display().getDisplay().setCurrent(game);
        waitForFlag("paused", false);
        // The first frame after showNotify resumes the music.
        waitForFlag("resumePending", false);
        assertTrue((Boolean) GameDriver.get("musicPlaying"));
        assertEquals(0, GameDriver.getInt("currentScreen"));
    }

    static void waitForFlag(String field, boolean value) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while ((Boolean) GameDriver.get(field) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(value, GameDriver.get(field));
    }
}
