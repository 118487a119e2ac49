/*
 * Platform-views controller: handler carries out the channel's view calls, accessibility holds the
 * bridge it reports to. The app registers no platform views, so this controller holds none.
 */
package unnamed;

import android.view.View;

public class ViewHostController {
    public ReminderPlugin handler;
    public boolean nativeSync;
    public final Accessibility accessibility = new Accessibility();

    /** The accessibility helper of a controller; also used by SurfaceViewHostController. */
    public static class Accessibility {
        public io.flutter.view.AccessibilityBridge bridge;
    }

    public void detachAccessibility() {
        accessibility.bridge = null;
    }

    public boolean usesVirtualDisplay(int viewId) {
        return false;
    }

    public View viewById(int viewId) {
        return null;
    }
}
