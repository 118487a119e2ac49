/*
 * Enums kept as ints: value v of an enum of n constants is 1..n, its ordinal v - 1, and 0 means
 * absent.
 */
package unnamed;

public final class IntEnums {

    public static int[] valuesOf(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinalOf(int value) {
        return value - 1;
    }

    /** "Brightness.light" is 1 and "Brightness.dark" 2; any other name throws. */
    public static int parseBrightness(String name) {
        if ("Brightness.light".equals(name)) {
            return 1;
        }
        if ("Brightness.dark".equals(name)) {
            return 2;
        }
        Checks.failWith(name, "No such Brightness: ");
        return 0;
    }
}
