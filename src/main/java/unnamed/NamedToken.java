/*
 * A named marker compared by identity: kotlinx sentinels (Symbol), FoldingFeature type and state.
 */
package unnamed;

public final class NamedToken {
    public final String name;

    public NamedToken(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
