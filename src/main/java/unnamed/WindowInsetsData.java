/*
 * Host of a window's insets (androidx WindowInsetsCompat); impl is an InsetsCompat over it.
 */
package unnamed;

public final class WindowInsetsData {
    public final InsetsCompat impl;

    public WindowInsetsData() {
        this.impl = new InsetsCompat(this);
    }
}
