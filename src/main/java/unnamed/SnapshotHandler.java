/*
 * Serves the snapshots channel: reads, writes and erases the sealed learning snapshot through the
 * file-role ReminderPlugin on a worker thread, and answers on the main thread. A failure (an
 * IOException, or bytes that are not a byte array) answers the snapshot_failed error with its
 * message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SnapshotHandler implements CallHandler {
    public final ReminderPlugin files;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SnapshotHandler(Context context) {
        this.files = new ReminderPlugin(context, 0);
    }

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        String method = (String) call.primary;
        if (!method.equals("readSnapshot") && !method.equals("writeSnapshot") && !method.equals("eraseSnapshot")) {
            result.notImplemented();
            return;
        }
        executor.execute(() -> {
            try {
                Object answer = null;
                if (method.equals("readSnapshot")) {
                    answer = files.readSnapshot();
                } else if (method.equals("writeSnapshot")) {
                    files.writeSnapshot((byte[]) call.argument("bytes"));
                } else {
                    files.eraseSnapshot();
                }
                Object value = answer;
                mainHandler.post(() -> result.success(value));
            } catch (Exception e) {
                mainHandler.post(() -> result.error("snapshot_failed", e.getMessage(), null));
            }
        });
    }
}
