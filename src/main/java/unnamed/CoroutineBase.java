/*
 * The base of a coroutine (kotlinx AbstractCoroutine): a job with a context. A success goes to
 * onCompleted, a failure to handleException (handled for a cancellation); cancel ends it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class CoroutineBase extends JobSupport {
    public final CoroutineContext context;

    /** initParentJob is unused: no context here holds a parent job to attach to. */
    public CoroutineBase(CoroutineContext context, boolean initParentJob) {
        this.context = context;
    }

    public void onCompleted(Object value) {
    }

    public void handleException(Throwable cause, boolean handled) {
    }

    /** A null cause is replaced by a JobCancelledException built from cancellationMessage. */
    public void cancel(CancellationException cause) {
        cancelWith(cause != null ? cause : new JobCancelledException(cancellationMessage(), null, this));
    }

    public void cancelWith(CancellationException cause) {
        cancelCoroutine(cause);
    }

    public final boolean cancelCoroutine(Throwable cause) {
        return complete(new CompletedExceptionally(cause, cause instanceof CancellationException));
    }

    @Override
    void afterCompletion(Object state) {
        if (state instanceof CompletedExceptionally) {
            handleException(((CompletedExceptionally) state).error, ((CompletedExceptionally) state).handled);
        } else {
            onCompleted(state);
        }
    }
}
