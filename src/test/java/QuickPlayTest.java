import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A quick-play round set up through the menus, played to its end, scored and retried. One game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickPlayTest {
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startAtMainMenu(true);
    }

    @Test
    public void a_dogfightIsSetUpThroughTheMenusEndsOnItsScoreAndRetries() throws Exception {
        // Dogfight, map 1, stage 1, 3 enemies: the menus' choices are what the level loaded.
        GameDriver.quickPlay(24, 68, 112, 118);
        assertEquals(0, GameDriver.getInt("gameMode"));
        assertEquals(0, GameDriver.getInt("currentLevel"));
        assertEquals(0, GameDriver.getInt("currentStage"));
        assertEquals(3, GameDriver.getInt("npcCount"));
        GameDriver.screenshot("quickplay-round");

        // Shortcut: the three enemies crash at once (their own die()); the kills and the end of the round are the game's.
        assertEquals(3, GameDriver.shootDown(3));
        GameDriver.waitForScreen(23);
        long seconds = ((Number) GameDriver.get("clockMillis")).longValue() / 1000;
        assertEquals(3 * 2000 - seconds * 10, GameDriver.getInt("earnedPoints"));
        GameDriver.screenshot("quickplay-score");

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(25);
        GameDriver.choose(59);
        GameDriver.waitFor("gameState", 4);
        assertEquals(0, GameDriver.getInt("gameMode"));
        assertEquals(0, GameDriver.getInt("currentLevel"));
        assertEquals(3, GameDriver.getInt("npcCount"));
        assertEquals(3, GameDriver.shootDown(3));
        GameDriver.waitForScreen(23);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(25);
    }

    @Test
    public void b_aLostDogfightShowsTheMessageAndGoesToRoundOverWithoutAScore() throws Exception {
        GameDriver.choose(59);
        GameDriver.waitFor("gameState", 4);
        GameDriver.shootDownPlayer();
        GameDriver.waitFor("gameState", 8);
        assertEquals(110, GameDriver.getInt("messageTextIndex"));
        GameDriver.screenshot("quickplay-lost");
        GameDriver.closeMessage();
        // The loss goes to the round-over screen without the score screen between.
        long end = System.currentTimeMillis() + 10000;
        while (GameDriver.getInt("currentScreen") != 25 && System.currentTimeMillis() < end) {
            assertNotEquals(23, GameDriver.getInt("currentScreen"));
            Thread.sleep(20);
        }
        GameDriver.waitForScreen(25);

        // Main menu from the round-over screen: the menu texts are there to draw it.
        GameDriver.choose(0);
        GameDriver.waitForScreen(0);
        assertEquals("Main menu", ((String[]) GameDriver.get("texts"))[0]);
    }
}
