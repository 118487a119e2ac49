/*
 * The two links of a key event's answer. The outer one (built around the inner) receives the
 * framework's decoded reply and reads "handled" from it; the inner one passes that to the event's
 * callback.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyReply implements MessageReply {
    public final KeyHandledCallback callback;
    public final KeyReply inner;

    public KeyReply(KeyHandledCallback callback) {
        this.callback = callback;
        this.inner = null;
    }

    public KeyReply(KeyReply inner) {
        this.callback = null;
        this.inner = inner;
    }

    public void onFrameworkResponse(boolean handled) {
        callback.onHandled(handled);
    }

    /** A null reply, or one that cannot be read, counts as not handled. */
    @Override
    public void reply(Object message) {
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        inner.onFrameworkResponse(handled);
    }
}
