/*
 * What the accessibility bridge asks of the platform-view controllers. viewById is void as
 * written (the lookup's View is not passed back).
 */
package unnamed;

public interface ViewAccessibilityDelegate {
    void viewById(int viewId);
    boolean usesVirtualDisplay(int viewId);
    void attachAccessibility(io.flutter.view.AccessibilityBridge bridge);
    void detachAccessibility();
}
