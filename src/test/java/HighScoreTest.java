import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * High scores: the default table written to record 3 on first read, a lost campaign round whose total ranks, the new
 * high score saved at its rank with the date, and the same table shown again from the main menu.
 * Shortcut: the round's score tally is set to 30 planes and the player's plane is counted as shot down, instead of
 * fighting; the game-over messages, the score, the rank, the new-high-score screen and the save are the game's own.
 */
public class HighScoreTest {
    @Test
    public void rankingRoundIsSavedWithItsDate() throws Exception {
        GameDriver.startAtMainMenu(false);
        GameDriver.choose(4);
        GameDriver.waitForScreen(1);
        assertArrayEquals(new int[] {75000, 40000, 10000, 0, 0, 0, 0, 0, 0, 0}, record3().scores);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(0);

        GameDriver.newGameToBriefing();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
        GameDriver.set("armedAirKills", 30);
        ((int[]) GameDriver.get("GameObject", "killCounts"))[0] = 1;
        long end = System.currentTimeMillis() + 20000;
        while (GameDriver.getInt("currentScreen") != 17) {
            assertTrue("no new-high-score screen", System.currentTimeMillis() < end);
            if (GameDriver.getInt("gameState") == 8) {
                GameDriver.closeMessage();
            }
            Thread.sleep(50);
        }
        GameDriver.waitForScreen(17);
        int total = GameDriver.getInt("totalScore");
        assertTrue(total > 40000 && total < 75000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(1);
        GameDriver.screenshot("highscores-new");

        Record3 table = record3();
        assertArrayEquals(new int[] {75000, total, 40000, 10000, 0, 0, 0, 0, 0, 0}, table.scores);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        assertTrue(table.dates[1], table.dates[1].matches(now.get(Calendar.YEAR) + "-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}"));
        assertEquals("07-02-01 12:10", table.dates[2]);

        // After a lost round the table leads to the round's end screen; from there back to the main menu and the table.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(25);
        GameDriver.choose(0);
        GameDriver.waitForScreen(0);
        GameDriver.choose(4);
        GameDriver.waitForScreen(1);
        assertArrayEquals(table.scores, (int[]) GameDriver.get("highScores"));
        assertArrayEquals(table.dates, (String[]) GameDriver.get("highScoreDates"));
    }

    static class Record3 {
        int[] scores = new int[10];
        String[] dates = new String[10];
    }

    /** Record 3 read through the game's loadRecord: ten pairs of score and date. */
    static Record3 record3() throws Exception {
        DataInputStream in = new DataInputStream((ByteArrayInputStream) GameDriver.call("loadRecord", 3));
        Record3 r = new Record3();
        for (int i = 0; i < 10; i++) {
            r.scores[i] = in.readInt();
            r.dates[i] = in.readUTF();
        }
        return r;
    }
}
