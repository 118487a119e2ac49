/*
 * The campus-reminders-v1 notification channel (API 26 and later): creates it, reads it back and
 * builds notifications on it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class ReminderNotifications {

    public static final String CHANNEL_ID = "campus-reminders-v1";

    /** Nothing has to be set up before the channel is built. */
    public static void prepareChannel() {
    }

    public static NotificationChannel createReminderChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "校园提醒", NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return channel;
    }

    public static NotificationChannel getReminderChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
