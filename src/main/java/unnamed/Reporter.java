/*
 * Records a diagnostic as a log line.
 */
package unnamed;

import android.util.Log;

public final class Reporter {

    public static void report(String message) {
        Log.w("Ginkgo", message);
    }
}
