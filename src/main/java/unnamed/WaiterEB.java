/*
 * Wraps one EventHandler as a waiter; toString prints it as WaiterEB(handler).
 */
package unnamed;

public final class WaiterEB {
    public final EventHandler waiter;

    public WaiterEB(EventHandler waiter) {
        this.waiter = waiter;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
