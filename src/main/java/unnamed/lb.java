/*
 * Handler that, when onCancelled fires, walks on through the remaining children of the same JobSupport.
 * Once no child is left to wait on, it completes the JobSupport with finishState.
 */
package unnamed;

public final class lb extends JobNode {
    public final JobSupport job2;
    public final FinishingState resumeState;
    public final Node node;
    public final Object proposedUpdate;

    public lb(JobSupport jobSupport, FinishingState mergeState, Node node, Object obj) {
        this.job2 = jobSupport;
        this.resumeState = mergeState;
        this.node = node;
        this.proposedUpdate = obj;
    }

    @Override
    public final void onCancelled(Throwable th) {
        Node next = JobSupport.nextChild(this.node);
        JobSupport jobSupport = this.job2;
        FinishingState mergeState = this.resumeState;
        Object obj = this.proposedUpdate;
        if (next != null) {
            do {
                // A return other than Marker.INSTANCE ends the walk and leaves the newly added
                // handler to continue it; Marker.INSTANCE moves on to the next child.
                if (JobSupport.addCompletionHandler(next.job, false, new lb(jobSupport, mergeState, next, obj), 1) != Marker.INSTANCE) {
                    return;
                }
                next = JobSupport.nextChild(next);
            } while (next != null);
        }
        jobSupport.complete(jobSupport.finishState(mergeState, obj));
    }
}
