/*
 * A job's handler node for one of its children (kotlinx ChildHandleNode). Its own job field is the
 * child, and hides the inherited one, which is the parent.
 */
package unnamed;

public final class Node extends JobNode {
    public final JobSupport job;

    public Node(JobSupport child) {
        this.job = child;
    }

    @Override
    public void onCancelled(Throwable cause) {
    }
}
