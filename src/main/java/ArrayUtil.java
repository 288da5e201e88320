/**
 * Packs three ints, in order, into a new three-element array.
 */
public final class ArrayUtil {
    public static int[] makeIntArray(int a, int b, int c) {
        int[] array = new int[3];
        array[0] = a;
        array[1] = b;
        array[2] = c;
        return array;
    }
}
