/*
 * Live view of a BuildingMap's values. Reads, iteration and removals go straight to the map, so
 * changes show up on both sides. Adding is unsupported because a value has no key of its own.
 * Every removal calls checkMutable on the map first.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView extends AbstractCollection implements Collection {
    public final BuildingMap map;

    public MapValuesView(BuildingMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        // A null argument throws NullPointerException before the unsupported-operation error is
        // reached.
        collection.getClass();
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        // Clearing the view empties the whole map, keys included.
        this.map.clear();
    }

    @Override
    public final boolean contains(Object o) {
        return this.map.containsValue(o);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        BuildingMap map = this.map;
        map.getClass();
        // Iteration uses a CompactMapIterator over the same map, built with selector 2.
        return new CompactMapIterator(map, 2);
    }

    @Override
    public final boolean remove(Object o) {
        BuildingMap map = this.map;
        map.checkMutable();
        // Removes the single entry whose index indexOfValue returns. If the same value sits under
        // several keys, the other entries stay.
        int index = map.indexOfValue(o);
        if (index < 0) {
            return false;
        }
        map.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        collection.getClass();
        this.map.checkMutable();
        // The inherited implementation removes through this view's iterator. checkMutable runs
        // first, so the mutability check happens even when nothing would match.
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        collection.getClass();
        this.map.checkMutable();
        return super.retainAll(collection);
    }

    @Override
    public final int size() {
        // Size equals the map's entry count, one value per key.
        return this.map.count;
    }
}
