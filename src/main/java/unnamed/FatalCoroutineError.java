/*
 * Reports a failure inside the coroutine machinery itself (kotlinx CoroutinesInternalError).
 */
package unnamed;

public final class FatalCoroutineError extends Error {
    public FatalCoroutineError(String message, Throwable cause) {
        super(message, cause);
    }
}
