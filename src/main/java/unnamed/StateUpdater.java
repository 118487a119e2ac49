/*
 * Something whose state is updated by a flag (DispatchTask kind 3 passes false).
 */
package unnamed;

public interface StateUpdater {

    void update(boolean enabled);
}
