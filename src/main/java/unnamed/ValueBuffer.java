/*
 * Holds two arrays of the same length n, one for values and one for context elements.
 */
package unnamed;

public final class ValueBuffer {
    public final ContextElement[] elements;
    public final Object[] values;

    public ValueBuffer(int n, CoroutineContext coroutineContext) {
        this.values = new Object[n];
        this.elements = new ContextElement[n];
    }
}
