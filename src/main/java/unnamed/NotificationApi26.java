/*
 * The check-in helper's notification channel (API 26 and later, low importance): created in steps
 * by CheckinQrNotifier, read back, and used to build its ongoing notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationApi26 {

    public static final String CHANNEL_ID = "checkin-qr-v1";

    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    /** Nothing has to be set up before the channel is built. */
    public static void prepareChannel() {
    }

    public static NotificationChannel newChannel() {
        return new NotificationChannel(CHANNEL_ID, "\u7b7e\u5230\u7801\u5feb\u6377\u52a9\u624b", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void finishChannel(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
