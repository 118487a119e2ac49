/*
 * Broadcast receiver that finishes its WebViewActivity when it receives the close action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class CloseActionReceiver extends BroadcastReceiver {
    public final WebViewActivity activity;

    public CloseActionReceiver(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The literal is compared against the action, so a null or any other action is ignored.
        if ("close action".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
