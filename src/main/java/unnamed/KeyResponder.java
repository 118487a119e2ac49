/*
 * Takes one key event and reports through the callback, later, whether the framework handled it.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyResponder {

    void handleEvent(KeyEvent event, KeyHandledCallback callback);
}
