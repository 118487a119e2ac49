/*
 * Builds the alarm intent of one reminder: a broadcast to ReminderReceiver carrying the key. The
 * key is also the action, so each key has its own PendingIntent (extras alone would not tell
 * two apart).
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderReceiver;

public final class Common {

    public static PendingIntent alarmIntent(Context context, String key) {
        Intent intent = new Intent(context, ReminderReceiver.class)
                .setAction("cn.edu.zenvaro.ginkgo.REMINDER/" + key)
                .putExtra("key", key);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
