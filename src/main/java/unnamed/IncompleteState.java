/*
 * A job state that is not final yet; getList is the list of completion handlers, or null when
 * there is none.
 */
package unnamed;

public interface IncompleteState {
    StateList getList();

    boolean isActive();
}
