/**
 * Mutable static byte and int range bounds, assigned once when the class first loads.
 */
public final class Limits {
    public static int byteMin;
    public static int byteMax;
    public static int intMin;
    public static int intMax;

    static {
        byteMin = -128;
        byteMax = 127;
        intMin = Integer.MIN_VALUE;
        intMax = Integer.MAX_VALUE;
    }
}
