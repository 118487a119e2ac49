/*
 * A source of values that consumers attach to and detach from (the window library's backend
 * role); callbackContext is an opaque token of the attaching side.
 */
package unnamed;

import android.content.Context;

public interface ConsumerBackend {
    void onDetached(ValueConsumer consumer);
    void onAttached(Context context, Object callbackContext, ValueConsumer consumer);
}
