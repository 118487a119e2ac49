/*
 * The head of a job's list of completion handlers (kotlinx NodeList); as a state it is active.
 */
package unnamed;

public final class StateList extends LockFreeNode implements IncompleteState {
    @Override
    public StateList getList() {
        return this;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
