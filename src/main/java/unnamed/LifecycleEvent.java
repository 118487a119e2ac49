/*
 * Lifecycle events sent by the process lifecycle.
 */
package unnamed;

public enum LifecycleEvent {
    ON_PAUSE,
    ON_STOP
}
