/*
 * The state of an active job with no completion handlers (kotlinx Empty).
 */
package unnamed;

public final class EmptyState implements IncompleteState {
    @Override
    public StateList getList() {
        return null;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
