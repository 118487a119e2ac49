/*
 * Handles the refresh action on the check-in code notification. If CheckinQrNotifier.instance
 * exists and is not closed, it shows a syncing status and posts a dispatch to that notifier's
 * handler. Otherwise it cancels notification 4109, the same id MainActivity.onDestroy cancels.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CheckinQrNotifier;
import unnamed.DispatchTask;

/** 处理签到码通知上的「刷新」操作：有可用的通知器时交给它重新同步，否则撤掉残留的通知。 */
public final class CheckinQrActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cn.edu.zenvaro.ginkgo.ACTION_REFRESH_CHECKIN_QR".equals(intent.getAction())) return;
        Context appCtx = context.getApplicationContext();
        // The static field is read once into w, so the closed check and the post both act on
        // the same notifier object.
        CheckinQrNotifier w = CheckinQrNotifier.instance;
        if (w != null && !w.closed) {
            w.showNotification("正在同步最新签到码…");
            w.mainHandler.post(new DispatchTask(0, w));
            return;
        }
        // 没有活动的通知器：撤掉残留的签到码通知
        try {
            NotificationManager mgr = appCtx.getSystemService(NotificationManager.class);
            if (mgr != null) mgr.cancel(4109);
        } catch (Exception ignored) {}
    }
}
