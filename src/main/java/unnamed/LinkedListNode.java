/*
 * Lock-free doubly linked node whose next and prev references change only through atomic field
 * updaters. A next value equal to CLOSED marks a closed tail, which getNext reports as null.
 * remove uses the subclass's isRemoved to skip dead neighbours on both sides before it relinks
 * them.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LinkedListNode {
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_next$volatile");
    public static final AtomicReferenceFieldUpdater PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_prev$volatile");
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    public final void clearPrev() {
        // After this, remove walks from a null prev and only updates the next node's back
        // reference.
        PREV_UPDATER.set(this, null);
    }

    public LinkedListNode(LinkedListNode prev) {
        this._prev$volatile = prev;
    }

    public final LinkedListNode getNext() {
        Object obj = NEXT_UPDATER.get(this);
        if (obj == CommonUtils.CLOSED) {
            return null;
        }
        return (LinkedListNode) obj;
    }

    public abstract boolean isRemoved();

    // Links the nearest live previous node to the nearest live next node, retrying while they change.
    public final void remove() {
        // A closed node is the tail and is never unlinked.
        if (getNext() == null) {
            return;
        }
        retry:
        while (true) {
            LinkedListNode prev = (LinkedListNode) PREV_UPDATER.get(this);
            while (prev != null && prev.isRemoved()) {
                prev = (LinkedListNode) PREV_UPDATER.get(prev);
            }
            LinkedListNode next = getNext();
            while (next.isRemoved()) {
                LinkedListNode following = next.getNext();
                if (following == null) {
                    break;
                }
                next = following;
            }
            while (true) {
                Object current = PREV_UPDATER.get(next);
                // A next node whose prev is already null keeps it null, so a cleared back
                // reference is not restored.
                LinkedListNode newPrev = current == null ? null : prev;
                do {
                    if (PREV_UPDATER.compareAndSet(next, current, newPrev)) {
                        if (prev != null) {
                            NEXT_UPDATER.set(prev, next);
                        }
                        // Starts over when a neighbour was removed during relinking, because the
                        // link just written may point at a dead node; a closed next node does not
                        // force a retry.
                        if (next.isRemoved() && next.getNext() != null || prev != null && prev.isRemoved()) {
                            continue retry;
                        }
                        return;
                    }
                } while (PREV_UPDATER.get(next) == current);
            }
        }
    }
}
