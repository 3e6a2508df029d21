/*
 * Plays one quick-play dogfight set up once in start, with tests run in name order because each
 * leaves the game where the next begins: a in a running round, b on the main menu, c in a campaign
 * round. Each confirmation is first declined with 30, checked by the same playerPlane object, then
 * accepted with 29.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu's entries: restart and quit with their confirmations, and the objective (campaign only). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startAtMainMenu(true);
        GameDriver.quickPlay(24, 68, 112, 118);
    }

    /**
     * Reads the round clock; going through Number lets any boxed integer type come back as a long.
     */
    static long elapsed() throws Exception {
        return ((Number) GameDriver.get("clockMillis")).longValue();
    }

    @Test
    public void a_restartAsksFirstThenReloadsTheSameRound() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForScreen(9);
        Object player = GameDriver.get("playerPlane");
        long paused = elapsed();
        GameDriver.choose(32);
        GameDriver.waitForScreen(18);
        GameDriver.screenshot("pause-restart");
        GameDriver.choose(30);
        GameDriver.waitForScreen(9);
        assertSame(player, GameDriver.get("playerPlane"));
        // Declining keeps the same plane object and a frozen clock, so the round was neither
        // reloaded nor run.
        assertEquals(paused, elapsed());

        GameDriver.choose(32);
        GameDriver.waitForScreen(18);
        GameDriver.choose(29);
        GameDriver.waitFor("gameState", 4);
        // Accepting builds a new plane and restarts the clock below its paused value, with the
        // same mode and three enemies.
        assertNotSame(player, GameDriver.get("playerPlane"));
        assertTrue(elapsed() < paused);
        assertEquals(0, GameDriver.getInt("gameMode"));
        assertEquals(3, GameDriver.getInt("npcCount"));
        // Waiting for transitionState 0 leaves the round ready for the next test's key press.
        GameDriver.waitFor("transitionState", 0);
    }

    @Test
    public void b_quitAsksFirstThenLeavesForTheMainMenu() throws Exception {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForScreen(9);
        Object player = GameDriver.get("playerPlane");
        // Quick play: no objective among the entries.
        Set<Integer> entries = new HashSet<Integer>();
        // Five RIGHT presses cycle the entries, reading the focused one from cellW; the set drops
        // repeats, so it must hold exactly these four.
        for (int i = 0; i < 5; i++) {
            entries.add(GameDriver.getInt("cellW"));
            GameDriver.press(GameDriver.RIGHT);
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(23, 5, 32, 0)), entries);
        GameDriver.choose(0);
        GameDriver.waitForScreen(19);
        GameDriver.choose(30);
        GameDriver.waitForScreen(9);
        assertSame(player, GameDriver.get("playerPlane"));

        GameDriver.choose(0);
        GameDriver.waitForScreen(19);
        GameDriver.choose(29);
        GameDriver.waitForScreen(0);
        // Accepting quit clears inGameMode and loads the menu texts again.
        assertFalse((Boolean) GameDriver.get("inGameMode"));
        assertEquals("Main menu", ((String[]) GameDriver.get("texts"))[0]);
        GameDriver.screenshot("pause-quit");
    }

    @Test
    public void c_theCampaignPauseMenuAlsoShowsTheMissionObjective() throws Exception {
        GameDriver.newGameToBriefing();
        // Shortcut: mission 4 instead of 1, whose tutorial boxes would each need their key first.
        GameDriver.set("missionsCompleted", (byte) 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
        GameDriver.waitFor("transitionState", 0);
        // Key code 42 is MIDP's KEY_STAR, which also opens the pause menu.
        GameDriver.press(42);
        GameDriver.waitForScreen(9);
        GameDriver.choose(31);
        GameDriver.waitForScreen(22);
        // The page's first text is 13 plus the three completed missions, so it follows the current
        // mission.
        assertEquals(13 + 3, ((int[]) GameDriver.get("pageTexts"))[0]);
        GameDriver.screenshot("pause-objective");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(9);
        GameDriver.choose(23);
        GameDriver.waitFor("gameState", 4);
    }
}
