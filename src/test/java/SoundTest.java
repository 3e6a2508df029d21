import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sound on and off, the menu and game tracks, and the player events. The emulator has no sound
 * device: its MIDI players open and start (state STARTED) without playing, and send no events,
 * so the events are handed to the game's listener as the player would. Shortcuts: the mission is
 * picked on the briefing screen, and the round is ended by counting a loss for the player's side.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start(15);
    }

    static Player player() throws Exception {
        return (Player) GameDriver.get("player");
    }

    static boolean menuTrack() throws Exception {
        return (Boolean) GameDriver.get("menuMusicLoaded") && (Boolean) GameDriver.get("loopingEnabled");
    }

    static void setSound(int textId) throws Exception {
        GameDriver.choose(3);
        GameDriver.waitForScreen(8);
        GameDriver.choose(66);
        GameDriver.waitForScreen(11);
        GameDriver.choose(textId);
        GameDriver.waitForScreen(8);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForScreen(0);
    }

    @Test
    public void a_soundOnAndOffThroughTheMenus() throws Exception {
        // Before the answer the menu track is loaded but not started.
        assertTrue(menuTrack());
        assertEquals(Player.REALIZED, player().getState());
        GameDriver.choose(27);
        GameDriver.waitForScreen(0);
        assertEquals(Player.STARTED, player().getState());

        setSound(28);
        assertFalse((Boolean) GameDriver.get("soundEnabled"));
        assertEquals(Player.PREFETCHED, player().getState());

        setSound(27);
        assertTrue(menuTrack());
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void b_playerEventsStopResumeAndLoopTheTrack() throws Exception {
        final Canvas canvas = (Canvas) GameDriver.display().getCurrent();
        final Player track = player();
        event(canvas, track, "deviceUnavailable");
        assertEquals(Player.PREFETCHED, track.getState());
        event(canvas, track, "deviceAvailable");
        assertEquals(Player.STARTED, track.getState());
        // At its end a track stops; the looping menu track starts again.
        track.stop();
        event(canvas, track, "endOfMedia");
        assertEquals(Player.STARTED, track.getState());
    }

    static void event(Canvas canvas, Player track, String name) throws Exception {
        ((javax.microedition.media.PlayerListener) canvas).playerUpdate(track, name, null);
    }

    @Test
    public void c_gameTrackAtTheRoundsEndThenTheMenuTrackAgain() throws Exception {
        GameDriver.newGameToBriefing();
        GameDriver.set("missionsCompleted", (byte) 7); // mission 8, which has no tutorial messages
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
        // No track is kept during the mission.
        assertNull(player());

        ((int[]) GameDriver.get("GameObject", "killCounts"))[0] = 1;
        GameDriver.waitFor("messageTextIndex", 110);
        assertEquals(Player.STARTED, player().getState());
        assertFalse(menuTrack());

        FlightDriver.closeMessage();
        GameDriver.waitFor("gameState", 7);
        Thread.sleep(300);
        assertTrue(menuTrack());
        assertEquals(Player.STARTED, player().getState());
    }
}
