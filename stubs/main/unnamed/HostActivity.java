/*
 * Stand-in for Flutter's FlutterActivity: onCreate creates the engine stand-in and hands it to
 * configureFlutterEngine once; onDestroy stops it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterJNI;

public class HostActivity extends Activity {
    public JobRunner engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new JobRunner(this, null, new FlutterJNI(), true, false);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(JobRunner engine) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        engine.stop();
    }
}
