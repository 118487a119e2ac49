/*
 * Wraps one EventHandler as a waiter; toString prints it as WaiterEB(handler).
 */
package unnamed;

public final class WaiterEb {
    public final EventHandler waiter;

    public WaiterEb(EventHandler eventHandler) {
        this.waiter = eventHandler;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
