/*
 * Handler that, when onCompletion fires, walks on through the remaining children of the same JobSupport.
 * Once no child is left to wait on, it completes the JobSupport with finishState.
 */
package unnamed;

public final class ChildCompletion extends JobNode {
    public final JobSupport parent;
    public final FinishingState state;
    public final Node child;
    public final Object proposedUpdate;

    public ChildCompletion(JobSupport parent, FinishingState state, Node child, Object proposedUpdate) {
        this.parent = parent;
        this.state = state;
        this.child = child;
        this.proposedUpdate = proposedUpdate;
    }

    @Override
    public final void onCompletion(Throwable cause) {
        Node next = JobSupport.nextChild(this.child);
        JobSupport parent = this.parent;
        FinishingState state = this.state;
        Object proposedUpdate = this.proposedUpdate;
        if (next != null) {
            do {
                // A return other than Marker.INSTANCE ends the walk and leaves the newly added
                // handler to continue it; Marker.INSTANCE moves on to the next child.
                if (JobSupport.addCompletionHandler(next.childJob, false, new ChildCompletion(parent, state, next, proposedUpdate), 1) != Marker.INSTANCE) {
                    return;
                }
                next = JobSupport.nextChild(next);
            } while (next != null);
        }
        parent.complete(parent.finishState(state, proposedUpdate));
    }
}
