/*
 * The app process's lifecycle counts (resumed and started activities) and which of pause and stop
 * were sent to registry; DispatchTask kind 4 sends them after a delay.
 */
package unnamed;

public final class ProcessLifecycleState {
    public EventRegistry registry;
    public int resumedCount;
    public int startedCount;
    public boolean pauseSent;
    public boolean stopSent;
}
