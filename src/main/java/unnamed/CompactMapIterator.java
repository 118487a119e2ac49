/*
 * Insertion-order iterator over a BuildingMap: selector 0 yields keys, 1 entries, 2 values. remove
 * checks mutability, then deletes the last returned entry; iteration resumes at its index.
 */
package unnamed;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads the map's parallel keys and values arrays by slot, checking count afresh on every call, so
 * entries deleted through remove shrink the bound at once. next records the slot it returned in
 * last. remove needs that slot and then clears it, so a second remove without a next in between
 * throws IllegalStateException.
 */
public final class CompactMapIterator implements Iterator {
    public final BuildingMap map;
    public final int selector;
    public int index;
    public int last = -1;

    public CompactMapIterator(BuildingMap map, int selector) {
        this.map = map;
        this.selector = selector;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.map.count;
    }

    @Override
    public Object next() {
        if (this.index >= this.map.count) {
            throw new NoSuchElementException();
        }
        this.last = this.index++;
        Object key = this.map.keys[this.last];
        Object value = this.map.values[this.last];
        // Any selector other than 0 or 2 yields an entry.
        return selector == 0 ? key : selector == 2 ? value : new SimpleImmutableEntry(key, value);
    }

    @Override
    public void remove() {
        if (this.last < 0) {
            throw new IllegalStateException();
        }
        this.map.checkMutable();
        this.map.removeAt(this.last);
        // The index steps back to the removed slot, so whatever removeAt leaves there comes next;
        // after slot 3 is returned, index drops from 4 back to 3.
        this.index = this.last;
        this.last = -1;
    }
}
