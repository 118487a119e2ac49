/*
 * Serves a broadcast off the main thread; kind 0 re-arms the stored reminders. The broadcast is
 * finished on every path.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

public final class AsyncReceiverTask implements Runnable {
    public final int kind;
    public final Context context;
    public final BroadcastReceiver.PendingResult pending;

    public AsyncReceiverTask(int kind, Context context, BroadcastReceiver.PendingResult pending) {
        this.kind = kind;
        this.context = context;
        this.pending = pending;
    }

    @Override
    public void run() {
        try {
            new ReminderPlugin(context, 16).rescheduleStoredReminders();
        } catch (Exception e) {
            Log.w("Ginkgo", "reminder re-arm failed");
        } finally {
            pending.finish();
        }
    }
}
