/*
 * Wraps a continuation with a dispatcher, so that a resume either goes through the dispatcher or,
 * when no dispatch is needed, runs in place on the current thread's task loop. The result to
 * deliver waits in state until takeState consumes it. Thread context elements are captured once
 * from the continuation's context and installed around each direct resume.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DispatchedContinuation extends DispatchedTask implements StackFrame, ContinuationHandle {
    public static final AtomicReferenceFieldUpdater REUSABLE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "_reusableCancellableContinuation$volatile");
    private volatile Object _reusableCancellableContinuation$volatile;
    public final TaskDispatcher dispatcher;
    public final Delegate continuation;
    public Object state;
    public final Object countOrElement;

    public DispatchedContinuation(TaskDispatcher dispatcher, Delegate continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        // UNDEFINED marks that no result is pending.
        this.state = CommonUtils.UNDEFINED;
        this.countOrElement = ThreadContextUtils.threadContextElements(continuation.context);
    }

    @Override
    public final StackFrame getCallerFrame() {
        return this.continuation;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.continuation.context;
    }

    @Override
    public final void cancelWith(Object obj, CancellationException cancellationException) {
        if (obj instanceof CancelledState) {
            throw null;
        }
    }

    @Override
    public final Object takeState() {
        // Resetting to UNDEFINED means each stored result is taken only once.
        Object obj = this.state;
        this.state = CommonUtils.UNDEFINED;
        return obj;
    }

    @Override
    public final void resumeWith(Object obj) {
        Delegate frame = this.continuation;
        CoroutineContext coroutineContext = frame.context;
        Throwable exception = FailedResult.exceptionOrNull(obj);
        // A failed result is wrapped in CompletedExceptionally before it is stored; a successful
        // value is stored unchanged.
        Object completedExceptionally = exception == null ? obj : new CompletedExceptionally(exception, false);
        TaskDispatcher taskDispatcher = this.dispatcher;
        if (taskDispatcher.isDispatchNeeded()) {
            // When dispatch is needed the result is stored with resumeMode 0, and this object
            // itself goes to the dispatcher as the task.
            this.state = completedExceptionally;
            this.resumeMode = 0;
            taskDispatcher.dispatch(coroutineContext, this);
            return;
        }
        TaskLoop loop = TaskLoop.current();
        // An unconfined loop is already running on this thread: queue instead of nesting.
        if (loop.useCount >= 4294967296L) {
            this.state = completedExceptionally;
            this.resumeMode = 0;
            // The queue is created lazily on first use; the loop already running on this thread
            // drains it later.
            TaskQueue queue = loop.unconfinedQueue;
            if (queue == null) {
                queue = new TaskQueue();
                loop.unconfinedQueue = queue;
            }
            queue.addLast(this);
            return;
        }
        // Marks the thread as running an unconfined loop, so nested resumes made inside
        // frame.resumeWith take the queue branch above instead of recursing.
        loop.incrementUseCount(true);
        try {
            CoroutineContext resumeContext = frame.context;
            // The captured context is restored even when the frame throws.
            Object previous = ThreadContextUtils.updateThreadContext(resumeContext, this.countOrElement);
            try {
                frame.resumeWith(obj);
            } finally {
                ThreadContextUtils.restoreThreadContext(resumeContext, previous);
            }
            // Drains queued unconfined resumes until the loop reports that none are left.
            do {
            } while (loop.processUnconfinedEvent());
        } catch (Throwable th) {
            // Failures go to handleFatalException, and the use count is decremented on every path,
            // including when that handler throws.
            try {
                handleFatalException(th, null);
            } catch (Throwable th2) {
                loop.decrementUseCount();
                throw th2;
            }
        }
        loop.decrementUseCount();
    }

    @Override
    public final ContinuationHandle getDelegate() {
        return this;
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + CommonUtils.toDebugString(this.continuation) + ']';
    }
}
