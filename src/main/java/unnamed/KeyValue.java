/*
 * An immutable pair (Kotlin's Pair): first and second, equal by value.
 */
package unnamed;

import java.util.Objects;

public final class KeyValue {
    public final Object first;
    public final Object second;

    public KeyValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyValue && Objects.equals(first, ((KeyValue) other).first)
                && Objects.equals(second, ((KeyValue) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
