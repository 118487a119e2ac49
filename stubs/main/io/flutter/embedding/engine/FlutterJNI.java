/*
 * Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterJNI (the native bridge of
 * the Flutter embedding, not on Maven Central). It loads no engine: surface control is off and the
 * font-manager prefetch does nothing. Also serves as the app's NativeBridge.
 */
package io.flutter.embedding.engine;

public class FlutterJNI {

    public FlutterJNI() {
    }

    public boolean IsSurfaceControlEnabled() {
        return false;
    }

    public void prefetchDefaultFontManager() {
    }
}
