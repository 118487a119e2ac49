/*
 * A removed LockFreeNode's next reference; ref is the node that followed it.
 */
package unnamed;

public final class RemovedMarker {
    public final LockFreeNode ref;

    public RemovedMarker(LockFreeNode ref) {
        this.ref = ref;
    }
}
