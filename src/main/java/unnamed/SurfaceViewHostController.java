/*
 * Second platform-views controller, drawing through surface control when flutterJni allows it.
 * It holds no views either.
 */
package unnamed;

import android.view.View;

import io.flutter.embedding.engine.FlutterJNI;

public class SurfaceViewHostController {
    public ReminderPlugin handler;
    public ViewFactoryRegistry registry;
    public FlutterJNI flutterJni;
    public final ViewHostController.Accessibility accessibility = new ViewHostController.Accessibility();

    public void detachAccessibility() {
        accessibility.bridge = null;
    }

    public View viewById(int viewId) {
        return null;
    }
}
