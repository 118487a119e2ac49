/*
 * Handler that, when onCancelled fires, walks on through the remaining children of the same ob.
 * Once no child is left to wait on, it completes the ob with finishState.
 */
package unnamed;

public final class lb extends kb {
    public final ob job2;
    public final MergeState resumeState;
    public final Node node;
    public final Object proposedUpdate;

    public lb(ob jobSupport, MergeState mergeState, Node node, Object obj) {
        this.job2 = jobSupport;
        this.resumeState = mergeState;
        this.node = node;
        this.proposedUpdate = obj;
    }

    @Override
    public final void onCancelled(Throwable th) {
        Node next = ob.nextChild(this.node);
        ob jobSupport = this.job2;
        MergeState mergeState = this.resumeState;
        Object obj = this.proposedUpdate;
        if (next != null) {
            do {
                // A return other than Marker.INSTANCE ends the walk and leaves the newly added
                // handler to continue it; Marker.INSTANCE moves on to the next child.
                if (JobHelpers.addCompletionHandler(next.job, false, new lb(jobSupport, mergeState, next, obj), 1) != Marker.INSTANCE) {
                    return;
                }
                next = ob.nextChild(next);
            } while (next != null);
        }
        jobSupport.complete(jobSupport.finishState(mergeState, obj));
    }
}
