/*
 * A lazily iterated sequence of items (Kotlin's Sequence): iterator hands out its elements.
 */
package unnamed;

import java.util.Iterator;

public interface ItemSequence {
    Iterator iterator();
}
