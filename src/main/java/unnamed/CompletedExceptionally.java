/*
 * The state of a job or continuation that ended with an error, and whether it was handled.
 */
package unnamed;

public final class CompletedExceptionally {
    public final Throwable error;
    public final boolean handled;

    public CompletedExceptionally(Throwable error, boolean handled) {
        this.error = error;
        this.handled = handled;
    }

    @Override
    public String toString() {
        return "CompletedExceptionally[" + error + "]";
    }
}
