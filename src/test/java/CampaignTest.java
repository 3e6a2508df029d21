import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * The campaign, driven by keys from the main menu: New game, the briefing, a mission won through the game's own
 * end-of-mission code, progress saved in record 2, the next briefing, the unlock notice, and Continue.
 * Shortcuts: the objective's kills are counted by setting the kill counter and the score tally instead of shooting,
 * and the plane is put inside the base box heading south instead of being flown there. The objective message, the
 * flight out of the box and everything after it are the game's own.
 */
public class CampaignTest {
    @Test
    public void newGameWinsMissionsSavesProgressAndContinues() throws Exception {
        GameDriver.startAtMainMenu(false);
        GameDriver.newGameToBriefing();
        assertEquals(0, record2().progress);
        assertEquals(68, ((int[]) GameDriver.get("pageTexts"))[0]);

        // Mission 1: shoot down the six target planes (slot 9), then fly back to base.
        GameDriver.press(GameDriver.FIRE);
        winMission(9, 6);
        GameDriver.waitForScreen(23);
        assertTrue(GameDriver.getInt("earnedPoints") > 0);
        Record2 saved = record2();
        assertEquals(1, saved.progress);
        assertEquals(GameDriver.getInt("totalScore"), saved.score);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(21);
        assertEquals(70, ((int[]) GameDriver.get("pageTexts"))[0]);

        // Mission 2: five ground targets (slot 6). Progress 2 passes the unlocked levels: the unlock notice comes first.
        GameDriver.press(GameDriver.FIRE);
        winMission(6, 5);
        GameDriver.waitForScreen(5);
        GameDriver.screenshot("campaign-unlocked");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(23);
        saved = record2();
        assertEquals(2, saved.progress);
        assertEquals(2, saved.unlocked);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(21);

        // Leave mission 3 through the pause menu; Continue reads record 2 back: progress and the running score.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
        GameDriver.quitToMainMenu();
        GameDriver.set("totalScore", 0);
        GameDriver.choose(1);
        GameDriver.waitForScreen(2);
        assertEquals(23, GameDriver.getInt("cellW"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(21);
        assertEquals(72, ((int[]) GameDriver.get("pageTexts"))[0]);
        assertEquals(saved.score, GameDriver.getInt("totalScore"));
        GameDriver.screenshot("campaign-continue");
    }

    /** Counts the objective as met, closes the messages and, once the game says so, lets the plane fly out of the base box. */
    static void winMission(int slot, int kills) throws Exception {
        GameDriver.waitFor("gameState", 4);
        ((int[]) GameDriver.get("GameObject", "killCounts"))[slot] = kills;
        GameDriver.set("unarmedKills", kills);
        long placed = 0;
        long end = System.currentTimeMillis() + 30000;
        while (GameDriver.getInt("gameState") == 4 || GameDriver.getInt("gameState") == 8) {
            assertTrue("mission still running", System.currentTimeMillis() < end);
            Object plane = GameDriver.get("playerPlane");
            if (GameDriver.getInt("gameState") == 8) {
                GameDriver.closeMessage();
            } else if ((Boolean) GameDriver.get("objectiveComplete") && plane.getClass().getField("state").getInt(plane) == 0
                    && System.currentTimeMillis() - placed > 2000) {
                // Inside the base box (x 0-96, y 416-512), heading south, the side the mission leaves by.
                plane.getClass().getField("heading").setShort(plane, (short) 270);
                plane.getClass().getMethod("setPosition", int.class, int.class).invoke(plane, 48, 440);
                placed = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    static class Record2 {
        int progress, unlocked, score;
    }

    /** Record 2 read through the game's loadRecord: options, progress, unlocked levels, unlock bits, score, kept score. */
    static Record2 record2() throws Exception {
        DataInputStream in = new DataInputStream((ByteArrayInputStream) GameDriver.call("loadRecord", 2));
        Record2 r = new Record2();
        in.readByte();
        r.progress = in.readByte();
        r.unlocked = in.readByte();
        in.readByte();
        r.score = in.readInt();
        return r;
    }
}
