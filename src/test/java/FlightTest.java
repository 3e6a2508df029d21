import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Flying and fighting in campaign mission 8 (three enemy fighters that attack, a clock).
 * Shortcuts: the player's health is refilled before each test; for the kill an enemy is placed
 * in front of the plane before each burst.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
    @BeforeClass
    public static void enterMission() throws Exception {
        FlightDriver.startMission(false, 7);
    }

    static Object plane() throws Exception {
        return FlightDriver.plane();
    }

    static int num(Object obj, String field) throws Exception {
        return FlightDriver.num(obj, field);
    }

    @Before
    public void refill() throws Exception {
        GameDriver.setField(plane(), "hitPoints", 100);
    }

    @Test
    public void a_heldKeyTurnsAndMovesThePlane() throws Exception {
        FlightDriver.waitForControl();
        int heading = num(plane(), "heading");
        int x = num(plane(), "posX");
        int y = num(plane(), "posY");
        GameDriver.hold(GameDriver.RIGHT, 500);
        // Right turns clockwise, so the heading goes down, 120 degrees a second.
        int turned = (heading - num(plane(), "heading") + 360) % 360;
        assertTrue("turned " + turned, turned >= 20 && turned < 180);
        assertTrue(num(plane(), "posX") != x || num(plane(), "posY") != y);
    }

    @Test
    public void b_gunHitCountsAKill() throws Exception {
        int[] kills = (int[]) GameDriver.get("GameObject", "killCounts");
        for (int i = 0; i < 30 && kills[11] == 0; i++) {
            FlightDriver.waitForControl();
            // One of the fighters that found no free place among the three attackers, if any.
            Object enemy = null;
            for (Object o : FlightDriver.units("AirUnit")) {
                if (num(o, "state") == 0 && (enemy == null || !(Boolean) GameDriver.field(o, "engaged"))) {
                    enemy = o;
                }
            }
            // 100 px ahead along the plane's velocity, out of reach of a collision
            int vx = num(plane(), "velX");
            int vy = num(plane(), "velY");
            double v = Math.max(1, Math.sqrt(vx * vx + vy * vy));
            FlightDriver.place(enemy, (int) (num(plane(), "posX") + 100 * vx / v),
                    (int) (num(plane(), "posY") + 100 * vy / v));
            GameDriver.hold(GameDriver.FIRE, 300);
        }
        // The fighters are in kill slot 11; a kill of a unit with a weapon counts in armedAirKills.
        assertEquals(1, kills[11]);
        assertEquals(1, GameDriver.getInt("armedAirKills"));
    }

    @Test
    public void c_enemyFireHitsThePlane() throws Exception {
        // A fighter's bullet takes 3 health (its weapon value); a collision would take 10.
        int before = num(plane(), "hitPoints");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int now = num(plane(), "hitPoints");
            if (before - now == 3) {
                return;
            }
            before = now;
            Thread.sleep(10);
        }
        throw new AssertionError("no hit, health " + before);
    }

    @Test
    public void d_heldTriggerOverheatsTheGunsThenTheyCool() throws Exception {
        FlightDriver.waitForControl();
        GameDriver.display().keyPressed(GameDriver.FIRE);
        FlightDriver.waitUntil("no overheat", 12000, new FlightDriver.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) GameDriver.field(plane(), "overheated");
            }
        });
        assertEquals(240, num(plane(), "gunHeat"));
        Thread.sleep(500);
        // Locked while the trigger stays down.
        assertTrue((Boolean) GameDriver.field(plane(), "overheated"));
        GameDriver.display().keyReleased(GameDriver.FIRE);
        Thread.sleep(1500);
        assertFalse((Boolean) GameDriver.field(plane(), "overheated"));
        assertTrue(num(plane(), "gunHeat") < 240);
    }

    @Test
    public void e_aFullUnitListIsWalkedToItsEnd() throws Exception {
        Class<?> list = GameDriver.gameClass("SlotList");
        Object units = list.getConstructor(int.class).newInstance(2);
        Method add = list.getMethod("add", GameDriver.gameClass("GameObject"));
        add.invoke(units, plane());
        add.invoke(units, plane());
        Method next = list.getMethod("next");
        int walked = 0;
        for (Object unit = list.getMethod("first").invoke(units); unit != null; unit = next.invoke(units)) {
            walked++;
        }
        assertEquals(2, walked);
    }

    @Test
    public void f_anAttackerCirclingThePlaneTurnsTheShortWay() throws Exception {
        Object enemy = null;
        for (int i = 0; i < 100 && enemy == null; i++) {
            for (Object o : FlightDriver.units("AirUnit")) {
                if ((Boolean) GameDriver.field(o, "engaged") && num(o, "state") == 0) {
                    enemy = o;
                }
            }
            Thread.sleep(100);
        }
        GameDriver.holdLoop(true);
        try {
            // Up and left of the plane, between its 15 and 25 px bands, the attacker circles it:
            // the plane lies at about 310 degrees, so the wanted heading is about 40, a left turn
            // from heading 0.
            FlightDriver.place(plane(), 128, 160);
            FlightDriver.place(enemy, 112, 144);
            GameDriver.setField(enemy, "heading", (short) 0);
            GameDriver.setField(enemy, "evading", false);
            enemy.getClass().getMethod("update", long.class).invoke(enemy, 40L);
        } finally {
            GameDriver.holdLoop(false);
        }
        int heading = num(enemy, "heading");
        assertTrue("heading " + heading, heading > 0 && heading < 90);
    }
}
