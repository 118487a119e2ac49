/*
 * Stand-in for Flutter's FlutterActivity: onCreate creates the engine stand-in and hands it to
 * configureFlutterEngine once; onDestroy stops it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;

public class HostActivity extends Activity {
    public FlutterEngine engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine(this, null, new FlutterJNI(), true, false);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        engine.stop();
    }
}
