/*
 * Stand-in for Flutter's loader (FlutterLoader): initialization only fills in the settings the
 * engine start reads; there are no native libraries or assets to load.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

public final class EngineLoader {
    public final Settings settings = new Settings();
    public FlutterJNI flutterJNI = new FlutterJNI();

    public void startInitialization(Context context) {
        settings.assetsDir = "flutter_assets";
    }

    public void ensureInitialized(Context context, String[] arguments) {
        if (settings.assetsDir == null) throw new IllegalStateException("startInitialization must run first");
    }

    public static final class Settings {
        public String assetsDir;
    }
}
