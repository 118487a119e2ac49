/*
 * Iterable helpers: the size of a collection, or 10 for other iterables, to presize a list.
 */
package unnamed;

import java.util.Collection;

public final class Iterables {

    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
