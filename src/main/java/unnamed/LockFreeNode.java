/*
 * A node of a lock-free circular doubly linked list (kotlinx LockFreeLinkedListNode). Removing a
 * node swings its next reference to a RemovedMarker; correctPrev then unlinks it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeNode {
    public static final AtomicReferenceFieldUpdater NEXT = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_next");
    public static final AtomicReferenceFieldUpdater PREV = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_prev");
    public static final AtomicReferenceFieldUpdater REMOVED_REF = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_removedRef");
    private volatile Object _next = this;
    private volatile Object _prev = this;
    private volatile Object _removedRef;

    public final Object nextValue() {
        return _next;
    }

    public final boolean isRemoved() {
        return _next instanceof RemovedMarker;
    }

    public final LockFreeNode nextNode() {
        Object next = _next;
        return next instanceof RemovedMarker ? ((RemovedMarker) next).ref : (LockFreeNode) next;
    }

    public final void addLast(LockFreeNode node) {
        while (true) {
            LockFreeNode prev = correctPrev();
            node._prev = prev;
            node._next = this;
            if (NEXT.compareAndSet(prev, this, node)) {
                PREV.compareAndSet(this, prev, node);
                return;
            }
        }
    }

    /** Finds and stores the live node before this one, unlinking removed ones; null if removed. */
    public final LockFreeNode correctPrev() {
        retry:
        while (true) {
            LockFreeNode oldPrev = (LockFreeNode) _prev;
            LockFreeNode prev = oldPrev;
            LockFreeNode last = null; // a live node whose next is prev, once the walk went forward
            while (true) {
                Object prevNext = prev._next;
                if (prevNext == this) {
                    if (prev == oldPrev || PREV.compareAndSet(this, oldPrev, prev)) {
                        return prev;
                    }
                    continue retry;
                }
                if (isRemoved()) {
                    return null;
                }
                if (!(prevNext instanceof RemovedMarker)) {
                    last = prev;
                    prev = (LockFreeNode) prevNext;
                } else if (last == null) {
                    prev = (LockFreeNode) prev._prev;
                } else if (NEXT.compareAndSet(last, prev, ((RemovedMarker) prevNext).ref)) {
                    prev = last; // prev was removed: last now links straight past it
                    last = null;
                } else {
                    continue retry;
                }
            }
        }
    }
}
