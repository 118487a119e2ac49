/*
 * Left, top, right and bottom edges (androidx Insets; also a fold's bounds), equal by value.
 */
package unnamed;

/**
 * Immutable holder of four int edges. equals and hashCode both use all four fields, so equal
 * insets hash alike, and NONE equals any instance whose four edges are zero.
 */
public final class EdgeInsets {
    public static final EdgeInsets NONE = new EdgeInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object other) {
        EdgeInsets o = other instanceof EdgeInsets ? (EdgeInsets) other : null;
        return o != null && left == o.left && top == o.top && right == o.right
                && bottom == o.bottom;
    }

    @Override
    public int hashCode() {
        // For edges 1, 2, 3, 4 the hash is ((1*31+2)*31+3)*31+4 = 31810; large edges overflow int
        // without error.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public String toString() {
        return "EdgeInsets{left=" + left + ", top=" + top + ", right=" + right + ", bottom="
                + bottom + "}";
    }
}
