import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Campaign mission 2: the enemy guns, bombs and the base. Shortcuts: the plane is placed over a
 * gun or in the base, a gun's hit chance is set to always or never, and fuel and bombs are
 * lowered before the base visit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroundTest {
    @BeforeClass
    public static void enterMission() throws Exception {
        FlightDriver.startMission(false, 1);
        // The mission's first message comes after 5 s.
        GameDriver.waitFor("messageTextIndex", 102);
        FlightDriver.closeMessage();
    }

    static Object plane() throws Exception {
        return FlightDriver.plane();
    }

    static int num(Object obj, String field) throws Exception {
        return FlightDriver.num(obj, field);
    }

    static Object gun() throws Exception {
        for (Object o : FlightDriver.units("GroundUnit")) {
            if ((Boolean) GameDriver.field(o, "firing")) {
                return o;
            }
        }
        throw new AssertionError("no gun");
    }

    @Test
    public void a_gunLocksOnAndFiresHitOrMiss() throws Exception {
        final Object gun = gun();
        GameDriver.setField(gun, "hitChance", 100);
        FlightDriver.waitForControl();
        final int health = num(plane(), "hitPoints");
        FlightDriver.place(plane(), num(gun, "posX"), num(gun, "posY"));
        // The gun's shot takes 5 health (its weapon value).
        FlightDriver.waitUntil("no hit", 3000, new FlightDriver.Condition() {
            public boolean holds() throws Exception {
                return num(plane(), "hitPoints") == health - 5;
            }
        });
        GameDriver.setField(gun, "hitChance", -1);
        FlightDriver.waitForControl();
        FlightDriver.place(plane(), num(gun, "posX"), num(gun, "posY"));
        FlightDriver.waitUntil("no miss effect", 3000, new FlightDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Number) GameDriver.get("GroundUnit", "activeEffects")).intValue() > 0;
            }
        });
        assertEquals(health - 5, num(plane(), "hitPoints"));
    }

    @Test
    public void b_bombDestroysTheGunUnderThePlane() throws Exception {
        final int[] kills = (int[]) GameDriver.get("GameObject", "killCounts");
        Object gun = gun();
        int ammo = num(plane(), "ammo");
        FlightDriver.waitForControl();
        FlightDriver.place(plane(), num(gun, "posX"), num(gun, "posY"));
        GameDriver.press('3');
        assertEquals(ammo - 1, num(plane(), "ammo"));
        FlightDriver.waitUntil("gun not destroyed", 3000, new FlightDriver.Condition() {
            public boolean holds() throws Exception {
                return kills[11] == 1;
            }
        });
        assertTrue(!FlightDriver.units("GroundUnit").contains(gun));
        assertEquals(1, GameDriver.getInt("armedGroundKills"));
    }

    @Test
    public void c_baseRefuelsAndRearms() throws Exception {
        FlightDriver.waitForControl();
        GameDriver.setField(plane(), "countdown", 100);
        GameDriver.setField(plane(), "ammo", 1);
        // The base is the 2 x 2 cells in the bottom-left corner; the plane leaves it to the south.
        FlightDriver.place(plane(), 32, 470);
        GameDriver.setField(plane(), "heading", (short) 270);
        // Half the fuel gone brings up two messages first.
        FlightDriver.waitUntil("no refuel", 8000, new FlightDriver.Condition() {
            public boolean holds() throws Exception {
                return num(plane(), "countdown") > 590;
            }
        });
        assertEquals(6, num(plane(), "ammo"));
    }

    @Test
    public void d_aBombLandsWhileAnEarlierOneBurstsAndBothEnd() throws Exception {
        FlightDriver.waitForControl();
        GameDriver.setField(plane(), "ammo", 2);
        // Held, the key drops a bomb at once and one more after 1 s, while the first one's
        // 700 ms fall and 400 ms burst are not over yet.
        GameDriver.hold('3', 1300);
        assertEquals(0, num(plane(), "ammo"));
        FlightDriver.waitUntil("a bomb never ends", 3000, new FlightDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Number) GameDriver.get("AirUnit", "activeCount")).intValue() == 0;
            }
        });
        for (int[] slot : (int[][]) GameDriver.get("AirUnit", "slotState")) {
            assertEquals(0, slot[0]);
        }
    }
}
