/*
 * Tells whether the app may post notifications now: POST_NOTIFICATIONS granted (API 33 and later)
 * and notifications enabled for the app.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class ReminderPermissions {

    /** The notification manager while posting is allowed, otherwise null. */
    public static NotificationManager activeGrant(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager != null && manager.areNotificationsEnabled() ? manager : null;
    }
}
