import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ace duel with unlocked choices and the endless survival round. One game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickPlayModesTest {
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startAtMainMenu(true);
    }

    @Test
    public void a_aceDuelOffersWhatIsUnlockedAndLoadsTheChosenMapStageAndAce() throws Exception {
        GameDriver.choose(2);
        GameDriver.waitForScreen(10);
        GameDriver.choose(26);
        GameDriver.waitForScreen(12);
        // With nothing unlocked the map carousel holds map 1 alone.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(68, GameDriver.getInt("cellW"));
        // Shortcut: the unlocks the campaign would have saved (all 9 maps, 3 stages, 3 aces).
        GameDriver.set("unlockedLevels", (byte) 9);
        GameDriver.set("packedUnlockCounts", (byte) ((2 << 2) | 3));
        GameDriver.choose(78);
        GameDriver.waitForScreen(13);
        GameDriver.choose(114);
        GameDriver.waitForScreen(14);
        GameDriver.choose(117);
        GameDriver.waitFor("gameState", 4);
        assertEquals(2, GameDriver.getInt("gameMode"));
        assertEquals(5, GameDriver.getInt("currentLevel"));
        assertEquals(2, GameDriver.getInt("currentStage"));
        assertEquals(4, GameDriver.getInt("tilePalette"));
        assertEquals(3, GameDriver.getInt("opponentType"));
        GameDriver.waitFor("transitionState", 0);
        GameDriver.screenshot("quickplay-ace");

        // The ace is the only enemy; shooting it down wins.
        assertEquals(1, GameDriver.shootDown(3));
        GameDriver.waitForScreen(23);
        long seconds = ((Number) GameDriver.get("clockMillis")).longValue() / 1000;
        assertEquals(2000 - seconds * 10, GameDriver.getInt("earnedPoints"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(25);
        GameDriver.choose(0);
        GameDriver.waitForScreen(0);
    }

    @Test
    public void b_survivalSendsNewEnemiesUntilThePlayerIsDownThenRanksTheTotal() throws Exception {
        GameDriver.quickPlay(25, 68, 112, -1);
        assertEquals(1, GameDriver.getInt("gameMode"));
        assertEquals(2, GameDriver.shootDown(2));
        GameDriver.waitFor("armedAirKills", 2);
        // The two came back: three enemies fly again, and kills alone never end the round.
        assertEquals(3, GameDriver.shootDown(3));
        GameDriver.waitFor("armedAirKills", 5);
        assertEquals(4, GameDriver.getInt("gameState"));

        GameDriver.shootDownPlayer();
        GameDriver.waitFor("gameState", 8);
        assertEquals(110, GameDriver.getInt("messageTextIndex"));
        GameDriver.closeMessage();
        long seconds = ((Number) GameDriver.get("clockMillis")).longValue() / 1000;
        // The total ranks in the fresh default table (75000, 40000, 10000, then zeros): new high score, then the table.
        GameDriver.waitForScreen(17);
        assertEquals(5 * 2000 - seconds * 10, GameDriver.getInt("totalScore"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(1);
        GameDriver.screenshot("quickplay-survival-scores");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(25);
        assertEquals(0, GameDriver.getInt("totalScore"));
        GameDriver.choose(59);
        GameDriver.waitFor("gameState", 4);
        assertEquals(1, GameDriver.getInt("gameMode"));
        assertEquals(3, GameDriver.shootDown(3));
    }
}
