/*
 * Runnable that resumes a stored continuation with the task's state as a success, a failure or a
 * cancellation. run gets the state from takeState, installs the continuation's context element
 * around the resume and restores it afterwards. Any throwable from that machinery goes to
 * handleFatalException. Subclasses supply getDelegate, which must return a DispatchedContinuation, takeState and
 * cancelWith.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.CancellationException;

import kotlin.ExceptionsKt;
import kotlin.Unit;

public abstract class DispatchedTask extends TaskBase {
    public int resumeMode;

    /**
     * Runs as a non-blocking task with a zero timestamp; resumeMode 1 or 2 makes run check the
     * context's job before resuming.
     */
    public DispatchedTask(int resumeMode) {
        super(0L, TaskModes.NON_BLOCKING);
        this.resumeMode = resumeMode;
    }

    /**
     * Only a CompletedExceptionally state carries an error; any other state, null included, yields null and counts as
     * success.
     */
    public Throwable exceptionOf(Object obj) {
        CompletedExceptionally completedExceptionally = null;
        if (obj instanceof CompletedExceptionally) {
            completedExceptionally = (CompletedExceptionally) obj;
        }
        if (completedExceptionally != null) {
            return completedExceptionally.error;
        }
        return null;
    }

    public Object getSuccessfulResult(Object obj) {
        return obj;
    }

    public final void handleFatalException(Throwable exception, Throwable finallyException) {
        // Nothing is reported when both are null; with both present the second is attached to the
        // first as suppressed, and the first is reported.
        if (exception != null || finallyException != null) {
            if (exception != null && finallyException != null) {
                ExceptionsKt.addSuppressed(exception, finallyException);
            }
            if (exception == null) {
                exception = finallyException;
            }
            CoreSupport.handleException(getDelegate().getCoroutineContext(), new FatalCoroutineError("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", Objects.requireNonNull(exception)));
        }
    }

    @Override
    public final void run() {
        Object result = Unit.INSTANCE;
        TaskModes taskContext = this.taskContext;
        try {
            ContinuationHandle delegateHandle = getDelegate();
            delegateHandle.getClass();
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) delegateHandle;
            Delegate delegate = dispatchedContinuation.continuation;
            Object countOrElement = dispatchedContinuation.countOrElement;
            CoroutineContext coroutineContext = delegate.context;
            coroutineContext.getClass();
            Object oldValue = ThreadContextUtils.updateThreadContext(coroutineContext, countOrElement);
            // prepareResume runs only when an element was actually set, though the finally block
            // restores in every case.
            if (oldValue != ThreadContextUtils.NO_THREAD_ELEMENTS) {
                JobSupport.prepareResume(delegate, coroutineContext);
            }
            try {
                CoroutineContext resumeContext = delegate.context;
                resumeContext.getClass();
                Object takeState = takeState();
                Throwable exceptionOf = exceptionOf(takeState);
                JobSupport jobSupport = null;
                if (exceptionOf == null) {
                    int i = this.resumeMode;
                    // Only modes 1 and 2 look up the job; other modes resume even when the job is
                    // no longer active.
                    if (i == 1 || i == 2) {
                        jobSupport = (JobSupport) resumeContext.get(Codec.jobKey);
                    }
                }
                // An inactive job overrides the state: the state goes to cancelWith and the
                // continuation resumes with the job's cancellation exception.
                if (jobSupport != null && !jobSupport.isActive()) {
                    CancellationException cancellation = jobSupport.cancellationException();
                    cancelWith(takeState, cancellation);
                    delegate.resumeWith(new FailedResult(cancellation));
                } else if (exceptionOf != null) {
                    delegate.resumeWith(new FailedResult(exceptionOf));
                } else {
                    delegate.resumeWith(getSuccessfulResult(takeState));
                }
            } finally {
                ThreadContextUtils.restoreThreadContext(coroutineContext, oldValue);
            }
        } catch (Throwable th) {
            // getClass throws only on a null taskContext, turning that into a failure that joins
            // the report below.
            try {
                taskContext.getClass();
            } catch (Throwable th2) {
                result = new FailedResult(th2);
            }
            handleFatalException(th, FailedResult.exceptionOrNull(result));
            return;
        }
        try {
            taskContext.getClass();
        } catch (Throwable th3) {
            result = new FailedResult(th3);
        }
        handleFatalException(null, FailedResult.exceptionOrNull(result));
    }

    public abstract void cancelWith(Object obj, CancellationException cancellationException);

    public abstract ContinuationHandle getDelegate();

    public abstract Object takeState();
}
