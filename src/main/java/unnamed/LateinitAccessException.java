/*
 * A lateinit property read before it was set (Kotlin's UninitializedPropertyAccessException).
 */
package unnamed;

public final class LateinitAccessException extends RuntimeException {
    public LateinitAccessException(String message) {
        super(message);
    }
}
