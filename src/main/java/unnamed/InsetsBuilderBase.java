/*
 * Window insets builder below SDK 29 and base of the per-level ones; build gives new insets.
 */
package unnamed;

public class InsetsBuilderBase {
    public WindowInsetsData build() {
        return new WindowInsetsData();
    }
}
