/*
 * A result cancelled with a handler (kotlinx CompletedWithCancellation); nothing creates one.
 */
package unnamed;

public final class CancelledState {
}
