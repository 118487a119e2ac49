/*
 * Serves the permissions channel: notificationPermission answers the current state; a request
 * answers at once when granted or below API 33, is refused as busy while an earlier one waits,
 * otherwise asks for POST_NOTIFICATIONS with request code 7211 and leaves the answer to
 * MainActivity.onRequestPermissionsResult.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionRequester implements CallHandler {
    public final Activity activity;
    public MethodResult pendingResult;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public String permissionState() {
        return ReminderPermissions.activeGrant(activity) != null ? "granted" : "denied";
    }

    @Override
    public void onMethodCall(ReminderPlugin call, MethodResult result) {
        if ("notificationPermission".equals(call.primary)) {
            result.success(permissionState());
        } else if ("requestNotificationPermission".equals(call.primary)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                    == PackageManager.PERMISSION_GRANTED) {
                result.success(permissionState());
                return;
            }
            if (pendingResult != null) {
                result.error("busy", "\u6b63\u5728\u8bf7\u6c42\u901a\u77e5\u6743\u9650", null);
                return;
            }
            pendingResult = result;
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7211);
        } else {
            result.notImplemented();
        }
    }
}
