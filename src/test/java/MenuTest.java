/*
 * Starts the game after the sound prompt and walks the main menu by key presses, waiting for
 * currentScreen to change after each choice, and ends by confirming exit until the game's running
 * flag turns false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Start, the sound prompt, the main menu, help, about and exit, driven by keys. */
public class MenuTest {
    @Test
    public void startsAndWalksTheMainMenu() throws Exception {
        GameDriver.startAtMainMenu(true);

        GameDriver.choose(5);
        GameDriver.waitForScreen(7);
        GameDriver.screenshot("help");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(0);

        GameDriver.choose(10);
        GameDriver.waitForScreen(6);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(0);

        // BACK does nothing on the main menu.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // The check runs right after the press, with no wait, so the screen must not have changed
        // at all.
        assertEquals(0, GameDriver.getInt("currentScreen"));

        GameDriver.choose(11);
        GameDriver.waitForScreen(16);
        // Choice 30 backs out to screen 0; on the second visit choice 29 goes on to gameState 10.
        GameDriver.choose(30);
        GameDriver.waitForScreen(0);
        GameDriver.choose(11);
        GameDriver.waitForScreen(16);
        GameDriver.choose(29);
        GameDriver.waitFor("gameState", 10);
        // The half second gives the game loop time to see gameState 10 and clear running.
        Thread.sleep(500);
        assertFalse((Boolean) GameDriver.get("running"));
    }
}
