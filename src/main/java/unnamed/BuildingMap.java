/*
 * Insertion-ordered map on parallel key and value arrays (Kotlin's MapBuilder). count is the live
 * entry count and every put, remove and clear keeps it in step. Setting readOnly freezes the map:
 * checkMutable then throws. EMPTY is a shared empty read-only instance.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class BuildingMap extends AbstractMap {
    /**
     * With capacity 0, EMPTY never grows, because once the static block sets readOnly, put throws
     * before it reaches the growth step.
     */
    public static final BuildingMap EMPTY = new BuildingMap(0);

    static {
        EMPTY.readOnly = true;
    }

    public Object[] keys;
    public Object[] values;
    /**
     * Number of live entries. Every slot from count to the end of the arrays is null.
     */
    public int count;
    public boolean readOnly;

    public BuildingMap(int capacity) {
        this.keys = new Object[capacity];
        this.values = new Object[capacity];
    }

    public void checkMutable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    public int indexOfKey(Object key) {
        for (int i = 0; i < this.count; i++) {
            // Objects.equals lets a null key be stored and found like any other key.
            if (Objects.equals(this.keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < this.count; i++) {
            if (Objects.equals(this.values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the entry at index and shifts the later entries down; callers check mutability. */
    public void removeAt(int index) {
        // With count 5 and index 1, tail is 3, so entries 2 to 4 move to slots 1 to 3.
        int tail = this.count - index - 1;
        System.arraycopy(this.keys, index + 1, this.keys, index, tail);
        System.arraycopy(this.values, index + 1, this.values, index, tail);
        this.count--;
        // The freed last slot is cleared so the arrays keep no reference to the removed entry.
        this.keys[this.count] = null;
        this.values[this.count] = null;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public Object get(Object key) {
        int index = indexOfKey(key);
        // A missing key and a key mapped to null both give null.
        return index < 0 ? null : this.values[index];
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        int index = indexOfKey(key);
        // An existing key keeps its place in the insertion order; only its value changes.
        if (index >= 0) {
            Object old = this.values[index];
            this.values[index] = value;
            return old;
        }
        if (this.count == this.keys.length) {
            // Grows when full, doubling but to at least 8: capacity 0 becomes 8, then 16, then 32.
            int capacity = Math.max(8, this.count * 2);
            this.keys = Arrays.copyOf(this.keys, capacity);
            this.values = Arrays.copyOf(this.values, capacity);
        }
        this.keys[this.count] = key;
        this.values[this.count] = value;
        this.count++;
        return null;
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        int index = indexOfKey(key);
        if (index < 0) {
            return null;
        }
        Object old = this.values[index];
        removeAt(index);
        return old;
    }

    @Override
    public void clear() {
        checkMutable();
        // Only the live range is cleared, and the arrays keep their length for later puts.
        Arrays.fill(this.keys, 0, this.count, null);
        Arrays.fill(this.values, 0, this.count, null);
        this.count = 0;
    }

    @Override
    public Collection values() {
        return new MapValuesView(this);
    }

    @Override
    public Set entrySet() {
        // The entry set is a view: size reads count on every call, so it follows later puts and
        // removes.
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new CompactMapIterator(BuildingMap.this, 1);
            }

            @Override
            public int size() {
                return BuildingMap.this.count;
            }
        };
    }
}
