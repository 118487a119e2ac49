/*
 * Passes each reminder broadcast that carries a "key" extra to a background task.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ReminderTask;
import unnamed.ReminderExecutor;

/** 收到带 key 的提醒广播后，交给后台线程处理。 */
public final class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra("key");
        // A broadcast without a key is dropped before goAsync, so no PendingResult is left
        // unfinished.
        if (key == null) return;
        android.content.BroadcastReceiver.PendingResult pending = goAsync();
        ReminderExecutor.executor.execute(new ReminderTask(context, key, pending, 1));
    }
}
