/*
 * The state of a job that is finishing (kotlinx Finishing): its handler list, whether it is
 * completing, and the cause of its failure, if any. It stays active until it has a root cause.
 */
package unnamed;

public final class FinishingState implements IncompleteState {
    public final StateList list;
    public volatile boolean completing;
    public volatile Throwable rootCause;

    public FinishingState(StateList list, boolean completing, Throwable rootCause) {
        this.list = list;
        this.completing = completing;
        this.rootCause = rootCause;
    }

    @Override
    public StateList getList() {
        return list;
    }

    @Override
    public boolean isActive() {
        return rootCause == null;
    }

    public boolean isCompleting() {
        return completing;
    }
}
