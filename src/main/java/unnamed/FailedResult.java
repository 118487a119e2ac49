/*
 * A failed outcome passed to resumeWith (Kotlin's Result.Failure); any other outcome is a success.
 * exceptionOrNull gives the exception of a failed outcome, and null for a success.
 */
package unnamed;

public final class FailedResult {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailedResult ? ((FailedResult) result).exception : null;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
