import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** The game's data files, loaded through the game's own readers: screens, texts, units, every mission. */
public class DataTest {
    @Test
    public void screensTextsAndEveryMissionLoad() throws Exception {
        GameDriver.start(15);
        assertEquals(26, Array.getLength(GameDriver.get("screens")));
        assertEquals("Main menu", Array.get(GameDriver.get("texts"), 0));

        for (int level = 0; level < 9; level++) {
            GameDriver.set("currentLevel", level);
            GameDriver.set("gameMode", 3);
            GameDriver.set("gameState", 3);
            GameDriver.waitFor("gameState", 4);
            GameDriver.waitFor("transitionState", 0);
            Object player = GameDriver.get("playerPlane");
            assertNotNull("player's plane on level " + level, player);
            assertNotNull("player's sprite on level " + level, player.getClass().getField("sprite").get(player));
            Object units = GameDriver.get("allSprites");
            int count = (Integer) units.getClass().getMethod("count").invoke(units);
            assertTrue("units on level " + level, count > 1);
            GameDriver.screenshot("level" + level);
            // Leave the level the way the pause menu's restart does, from an idle state.
            GameDriver.set("gameState", 14);
            Thread.sleep(100);
            GameDriver.call("leaveGame");
        }
    }
}
