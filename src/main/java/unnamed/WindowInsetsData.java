/*
 * Host of a window's insets (androidx WindowInsetsCompat); compat is an InsetsCompat over it.
 */
package unnamed;

public final class WindowInsetsData {
    public final InsetsCompat compat;

    public WindowInsetsData() {
        this.compat = new InsetsCompat(this);
    }
}
