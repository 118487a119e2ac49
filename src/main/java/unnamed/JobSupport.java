/*
 * A job (kotlinx JobSupport): its state is EMPTY_ACTIVE, then one JobNode or a StateList of them,
 * and at last the result (a CompletedExceptionally on failure), which complete stores.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class JobSupport {
    public static final AtomicReferenceFieldUpdater STATE = AtomicReferenceFieldUpdater.newUpdater(JobSupport.class, Object.class, "_state");
    private volatile Object _state = CommonUtils.EMPTY_ACTIVE;

    public final Object getState() {
        return _state;
    }

    public final boolean isActive() {
        Object state = getState();
        return state instanceof IncompleteState && ((IncompleteState) state).isActive();
    }

    public String cancellationMessage() {
        return "Job was cancelled";
    }

    /** The root or error cause as a CancellationException, else a new JobCancelledException. */
    public final CancellationException cancellationException() {
        Object state = getState();
        Throwable cause = state instanceof FinishingState ? ((FinishingState) state).rootCause
                : state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).error : null;
        return cause instanceof CancellationException ? (CancellationException) cause : new JobCancelledException(cancellationMessage(), cause, this);
    }

    /** The next child Node after node in its list, or null once the walk is back at the head. */
    public static Node nextChild(LockFreeNode node) {
        for (LockFreeNode cur = node.nextNode(); cur != node && !(cur instanceof StateList); cur = cur.nextNode()) {
            if (cur instanceof Node && !cur.isRemoved()) {
                return (Node) cur;
            }
        }
        return null;
    }

    /** The root cause, if any, wraps an update that has not failed. */
    public final Object finishState(FinishingState state, Object proposedUpdate) {
        return state.rootCause == null || proposedUpdate instanceof CompletedExceptionally ? proposedUpdate : new CompletedExceptionally(state.rootCause, false);
    }

    /** Unless already complete, stores finalState and calls each handler with the failure or null. */
    public final boolean complete(Object finalState) {
        Object state;
        do {
            state = getState();
            if (!(state instanceof IncompleteState)) {
                return false;
            }
        } while (!STATE.compareAndSet(this, state, finalState));
        Throwable cause = finalState instanceof CompletedExceptionally ? ((CompletedExceptionally) finalState).error : null;
        StateList list = ((IncompleteState) state).getList();
        LockFreeNode node = list != null ? list.nextNode() : state instanceof JobNode ? (JobNode) state : null;
        for (; node instanceof JobNode; node = list == null ? null : node.nextNode()) {
            if (!node.isRemoved()) {
                ((JobNode) node).onCompletion(cause);
            }
        }
        afterCompletion(finalState);
        return true;
    }

    void afterCompletion(Object state) {
    }

    /** Nothing to prepare: no coroutine here starts undispatched. */
    public static void prepareResume(Delegate delegate, CoroutineContext context) {
    }

    /** Adds handler; on a completed job, calls it if invokeImmediately and returns Marker. */
    public static Removable addCompletionHandler(JobSupport job, boolean invokeImmediately, JobNode handler, int defaultsMask) {
        handler.job = job;
        while (true) {
            Object state = job.getState();
            if (state == CommonUtils.EMPTY_ACTIVE) {
                if (STATE.compareAndSet(job, state, handler)) {
                    return handler;
                }
            } else if (state instanceof JobNode) {
                StateList list = new StateList(); // the single handler moves into a list
                list.addLast((JobNode) state);
                STATE.compareAndSet(job, state, list);
            } else if (state instanceof IncompleteState) {
                ((IncompleteState) state).getList().addLast(handler);
                return handler;
            } else {
                if (invokeImmediately) {
                    handler.onCompletion(state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).error : null);
                }
                return Marker.INSTANCE;
            }
        }
    }
}
