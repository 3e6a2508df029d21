import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mission 1's tutorial: message boxes over the game, closed by a key, waiting for the asked key. */
public class TutorialTest {
    @Test
    public void messagesCloseAfter700msAndWaitForTheAskedKey() throws Exception {
        GameDriver.startAtMainMenu(false);
        GameDriver.newGameToBriefing();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 8);
        assertEquals(86, GameDriver.getInt("messageTextIndex"));

        // A key within the first 700 ms leaves the box open.
        GameDriver.press(GameDriver.UP);
        assertEquals(8, GameDriver.getInt("gameState"));
        assertEquals(86, GameDriver.getInt("messageTextIndex"));

        // Each box closes with a key; the next one follows until "Press 6 or Right" (94).
        for (int message = 86; message < 94; message++) {
            GameDriver.waitFor("messageTextIndex", message);
            GameDriver.waitFor("gameState", 8);
            FlightDriver.closeMessage();
        }
        GameDriver.waitFor("messageTextIndex", 94);
        GameDriver.waitFor("gameState", 8);
        FlightDriver.closeMessage();
        GameDriver.waitFor("gameState", 4);

        // Another key does not answer it.
        GameDriver.hold(GameDriver.UP, 400);
        Thread.sleep(500);
        assertEquals(4, GameDriver.getInt("gameState"));
        assertEquals(94, GameDriver.getInt("messageTextIndex"));

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.waitFor("gameState", 8);
        assertEquals(95, GameDriver.getInt("messageTextIndex"));
    }
}
