/*
 * A job's handler node for one of its children (kotlinx ChildHandleNode). childJob is the child; the
 * inherited job is the parent.
 */
package unnamed;

public final class Node extends JobNode {
    public final JobSupport childJob;

    public Node(JobSupport child) {
        this.childJob = child;
    }

    @Override
    public void onCompletion(Throwable cause) {
    }
}
