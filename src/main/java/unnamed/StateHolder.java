/*
 * An immutable holder of one state value.
 */
package unnamed;

public final class StateHolder {
    public final Object value;

    public StateHolder(Object value) {
        this.value = value;
    }
}
