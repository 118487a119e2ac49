/*
 * Immutable description of a fold in a window: a bounding rectangle plus type and state tokens.
 * The constructor rejects a rectangle that is empty in both dimensions or that touches neither the
 * top nor the left window edge. Equality and hashing cover all three fields.
 */
package unnamed;

public final class FoldingFeature {
    public final NamedToken state;
    public final NamedToken type;
    public final EdgeInsets bounds;

    public FoldingFeature(EdgeInsets bounds, NamedToken type, NamedToken state) {
        int top = bounds.top;
        this.bounds = bounds;
        this.type = type;
        this.state = state;
        int left = bounds.left;
        // Only a rectangle that is empty in both width and height fails. A zero-width line such as
        // left 50, right 50, top 0, bottom 800 is accepted.
        if (bounds.right - left == 0) {
            if (bounds.bottom - top == 0) {
                Checks.illegalArgument("Bounds must be non zero");
                throw null;
            }
        }
        // Either top or left must be 0: top 0 with left 300 passes, while top 10 with left 300
        // fails.
        if (top != 0 && left != 0) {
            Checks.illegalArgument("Bounding rectangle must start at the top or left window edge for folding features");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Class otherClass = other == null ? null : other.getClass();
        if (FoldingFeature.class.equals(otherClass)) {
            FoldingFeature feature = (FoldingFeature) other;
            if (this.bounds.equals(feature.bounds)) {
                // type and state are compared by identity rather than with equals.
                if (this.type != feature.type) {
                    return false;
                }
                return this.state == feature.state;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = this.bounds.hashCode();
        // Combines the fields as ((bounds * 31) + type) * 31 + state, using the same three fields
        // that equals checks.
        return this.state.hashCode() + ((this.type.hashCode() + (result * 31)) * 31);
    }

    @Override
    public final String toString() {
        String simpleName = FoldingFeature.class.getSimpleName();
        return simpleName + " { " + this.bounds + ", type=" + this.type + ", state=" + this.state + " }";
    }
}
