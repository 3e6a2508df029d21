/**
 * The values that the guards of GameCanvas (0-7), AirUnit (8-13), AnimatedSprite (14-17) and
 * GameObject (18-19) compare their keys with.
 */
public class CheckTable {
    public static final int[] values = {11851, 47981, 49818, 57524, 19483, 16130, 8125, 8149, 28295, 13501, 2608,
            11851, 34880, 11851, 27707, 12674, 55247, 3597, 45619, 31069};
}
