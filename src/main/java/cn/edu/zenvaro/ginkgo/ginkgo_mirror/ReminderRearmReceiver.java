/*
 * Reschedules reminders after boot or after an app update, doing the work on a background
 * executor.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AsyncReceiverTask;
import kotlin.collections.SetsKt;
import unnamed.ReminderExecutor;

/** 开机或应用更新后，在后台线程重新安排提醒。 */
public final class ReminderRearmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SetsKt.setOf(new String[]{
            "android.intent.action.BOOT_COMPLETED",
            "android.intent.action.MY_PACKAGE_REPLACED"
        }).contains(intent.getAction())) return;
        // goAsync keeps the broadcast pending past onReceive. The PendingResult is passed to the
        // task so it can be finished off the main thread.
        android.content.BroadcastReceiver.PendingResult pending = goAsync();
        ReminderExecutor.executor.execute(new AsyncReceiverTask(0, context, pending));
    }
}
