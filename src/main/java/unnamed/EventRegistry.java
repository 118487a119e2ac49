/*
 * Receives lifecycle events.
 */
package unnamed;

public interface EventRegistry {

    void handleEvent(LifecycleEvent event);
}
