/*
 * Walks the notification-permission flow of the permissions channel on one activity. A request
 * stays unanswered until the system's result is dispatched, and a dismissed prompt answers denied.
 * A second request while one is open is refused as busy. A grant answers granted and turns the
 * reminders' background summary to enabled.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import host.DartSide;
import host.DeviceKeyStore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String POST = "android.permission.POST_NOTIFICATIONS";

    @Test
    public void requestIsAnsweredWithTheStateInForceDeniedThenGranted() {
        DeviceKeyStore.register();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        DartSide dart = new DartSide(activity.engine);
        assertEquals("denied", dart.call("permissions", "notificationPermission", null).value);

        DartSide.Answer first = dart.send("permissions", "requestNotificationPermission", null);
        assertEquals("no answer", first.kind);
        // The prompt is started with request code 7211 for that one permission; systemAnswers
        // replies with the same code.
        assertEquals(7211, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{POST}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The prompt was dismissed: the system answers with empty arrays.
        systemAnswers(activity, new String[0], new int[0]);
        assertEquals("denied", first.value);
        // The denied answer also leaves background reminders disabled in the reminders channel's
        // summary.
        assertEquals(false, ((Map<?, ?>) dart.call("reminders", "backgroundSummary", null).value).get("enabled"));

        DartSide.Answer second = dart.send("permissions", "requestNotificationPermission", null);
        // A request while the prompt is open is refused, and the open one still gets its answer.
        assertEquals("busy", dart.call("permissions", "requestNotificationPermission", null).code);
        // Granting in the shadow application makes the permission's checked state granted. The
        // result 0 sent below is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST);
        systemAnswers(activity, new String[]{POST}, new int[]{0});
        assertEquals("granted", second.value);
        assertEquals(true, ((Map<?, ?>) dart.call("reminders", "backgroundSummary", null).value).get("enabled"));
        // Once granted the answer comes at once.
        assertEquals("granted", dart.call("permissions", "requestNotificationPermission", null).value);
    }

    /** The system's answer reaches the activity through Activity's own dispatch, which closes the prompt. */
    private static void systemAnswers(Activity activity, String[] names, int[] results) {
        // The extras carry the permission names and results that Activity's
        // dispatchRequestPermissionsResult reads. That method is not public, so it is called by
        // reflection with the request code the prompt was started with.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 7211), ClassParameter.from(Intent.class, data));
        DartSide.settle(() -> true);
    }
}
