import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The briefing (screen 21) scrolls by itself until its end shows, every time it opens; then UP/DOWN scroll it by a
 * row. Mission 1's briefing is longer than the screen.
 */
public class BriefingTest {
    @Test
    public void briefingScrollsByItselfEachTimeItOpens() throws Exception {
        GameDriver.startAtMainMenu(false);
        int end = openNewGameBriefing();
        int row = 2 + ((Number) GameDriver.get("fontHeight")).intValue();
        GameDriver.press(GameDriver.UP);
        assertEquals(end - row, GameDriver.getInt("cellW"));
        GameDriver.press(GameDriver.DOWN);
        assertEquals(end, GameDriver.getInt("cellW"));

        // Start mission 1, quit it from the pause menu and start a new game again.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
        GameDriver.quitToMainMenu();
        assertEquals(end, openNewGameBriefing());
    }

    /** Opens mission 1's briefing with New game and returns the offset it scrolled to by itself. */
    static int openNewGameBriefing() throws Exception {
        GameDriver.newGameToBriefing();
        for (int i = 0; i < 100 && !(Boolean) GameDriver.get("textEndVisible"); i++) {
            Thread.sleep(50);
        }
        int offset = GameDriver.getInt("cellW");
        assertTrue("scrolled by itself", offset > 0);
        return offset;
    }
}
