/*
 * Throwing checks (Kotlin's check, error and require, and a failed cast); every one of them throws.
 * The class is also the type of a view resize's completion callback, so it is not final.
 */
package unnamed;

public class Checks {

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failWith(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    public static void failCast() {
        throw new ClassCastException();
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
