/*
 * Completion node tied to a JobSupport job; it is either the job's whole state on its own or one
 * entry in a lock-free node list. getList and isActive answer for the single-node case: no list,
 * still active. remove unlinks the node according to which of those two shapes the job state has
 * at that moment.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.UninitializedPropertyAccessException;

public abstract class JobNode extends LockFreeNode implements Removable, CompletionCallback, IncompleteState {
    public JobSupport job;

    @Override
    public final StateList getList() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    public final JobSupport getJob() {
        JobSupport job = this.job;
        // job is assigned after construction, and reading it earlier throws
        // UninitializedPropertyAccessException.
        if (job == null) {
            UninitializedPropertyAccessException exception = new UninitializedPropertyAccessException("lateinit property job has not been initialized");
            ThreadContextUtils.sanitizeStackTrace(exception, ThreadContextUtils.class.getName());
            throw exception;
        }
        return job;
    }

    // Drops this node from the job: clears the job state if it is this node, otherwise unlinks it from the node list.
    @Override
    public final void remove() {
        JobSupport job = getJob();
        while (true) {
            Object state = job.getState();
            if (!(state instanceof JobNode)) {
                // In the list case the node is marked removed by swinging its next reference to a
                // RemovedMarker for its successor; any other non-node state needs nothing.
                if (state instanceof IncompleteState && ((IncompleteState) state).getList() != null) {
                    while (true) {
                        Object next = nextValue();
                        // Already marked, or next points back at this node: there is nothing to
                        // unlink.
                        if (next instanceof RemovedMarker) {
                            return;
                        }
                        if (next == this) {
                            return;
                        }
                        LockFreeNode nextNode = (LockFreeNode) next;
                        AtomicReferenceFieldUpdater removedRefUpdater = LockFreeNode.REMOVED_REF;
                        RemovedMarker removed = (RemovedMarker) removedRefUpdater.get(nextNode);
                        // The successor's marker is created once and cached on it, so later
                        // removals reuse it.
                        if (removed == null) {
                            removed = new RemovedMarker(nextNode);
                            removedRefUpdater.set(nextNode, removed);
                        }
                        AtomicReferenceFieldUpdater nextUpdater;
                        do {
                            nextUpdater = LockFreeNode.NEXT;
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                // correctPrev on the successor then repairs its back reference
                                // past this node.
                                nextNode.correctPrev();
                                return;
                            }
                        } while (nextUpdater.get(this) == next);
                    }
                }
                return;
            }
            // A different single node holds the state, so this node is left alone.
            if (state != this) {
                break;
            }
            AtomicReferenceFieldUpdater stateUpdater = JobSupport.STATE;
            EmptyState emptyState = CommonUtils.EMPTY_ACTIVE;
            do {
                // Swaps this node out for the empty active state; if the state changed first, the
                // outer loop examines it again.
                if (stateUpdater.compareAndSet(job, state, emptyState)) {
                    return;
                }
            } while (stateUpdater.get(job) == state);
        }
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + CommonUtils.hexAddress(this) + "[job@" + CommonUtils.hexAddress(getJob()) + ']';
    }
}
