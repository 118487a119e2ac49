/*
 * Drives the check-in QR channel of a fully started MainActivity through DartSide, the way Dart
 * would call it, and checks the effects on Robolectric's shadows of the content resolver,
 * notification manager and package manager. Each test starts from a fresh activity built in start
 * and reads results as the value or error code of the channel's answer. The notification tests
 * find the posted notification by id 4109. The refresh test depends on the activity's lifetime:
 * the notification's action reaches Dart only while the activity is alive.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import host.DartSide;
import host.DeviceKeyStore;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CheckinQrTest {
    /**
     * An image the channel accepts; the same array is sent and then expected back byte for byte in
     * the written stream.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 0};
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private ActivityController<MainActivity> controller;
    private DartSide dart;

    @Before
    public void start() {
        // Registered before the activity is built. setup() takes the activity through create,
        // start and resume, so the engine and its channels exist when DartSide wraps it.
        DeviceKeyStore.register();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        dart = new DartSide(controller.get().engine);
    }

    @Test
    public void pngIsSavedToPicturesOthersRefusedAndAFailedWriteDropsTheEntry() {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Only the first media entry gets a writable stream. The second entry, inserted later in
        // this test, has none, which is what makes the third save fail.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external_primary/images/media/1"), written);
        assertEquals("saved", dart.call("checkin_qr", "savePng", Collections.singletonMap("bytes", PNG)).value);
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Ginkgo", values.getAsString("relative_path"));
        assertEquals("image/png", values.getAsString("mime_type"));
        assertArrayEquals(PNG, written.toByteArray());

        // The refused bytes create no media entry. The next save is inserted as entry 2, not 3,
        // which the delete check below relies on.
        assertEquals("invalid", dart.call("checkin_qr", "savePng", Collections.singletonMap("bytes", "not a png".getBytes())).code);
        // Nothing can be written to the second entry: the save fails and the pending entry is deleted.
        assertEquals("save_failed", dart.call("checkin_qr", "savePng", Collections.singletonMap("bytes", PNG)).code);
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(Uri.parse("content://media/external_primary/images/media/2")));
    }

    @Test
    public void quickNotificationIsShownOngoingWithItsRefreshActionThenDismissed() {
        assertEquals("shown", dart.call("checkin_qr", "showQuickNotification", Collections.singletonMap("statusText", "ready")).value);
        Notification shown = shadowOf(notifications).getNotification(4109);
        assertEquals("checkin-qr-v1", shown.getChannelId());
        assertEquals("ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(1, shown.actions.length);
        assertEquals(true, dart.call("checkin_qr", "dismissQuickNotification", null).value);
        assertNull(shadowOf(notifications).getNotification(4109));
    }

    @Test
    public void refreshActionReachesDartWhileTheNotifierLivesAndOnlyCancelsAfter() throws Exception {
        dart.call("checkin_qr", "showQuickNotification", Collections.singletonMap("statusText", "ready"));
        Notification shown = shadowOf(notifications).getNotification(4109);
        // Fires the notification's only action as the system would on a tap. settle then waits
        // until the engine's messenger has sent something to Dart.
        shown.actions[0].actionIntent.send();
        DartSide.settle(() -> !controller.get().engine.executor.messenger.sent.isEmpty());
        assertEquals("[cn.edu.zenvaro.ginkgo/checkin_qr refreshAndSaveFromNotification null]", dart.newCalls().toString());
        assertEquals("正在同步最新签到码…", shadowOf(notifications).getNotification(4109).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After the activity is destroyed, the same action must not reach Dart. It only cancels
        // the re-posted notification, so newCalls stays empty.
        controller.pause().stop().destroy();
        notifications.notify(4109, shown); // left behind, as after the process lost its activity
        shown.actions[0].actionIntent.send();
        DartSide.settle(() -> shadowOf(notifications).getNotification(4109) == null);
        assertNull(shadowOf(notifications).getNotification(4109));
        assertEquals("[]", dart.newCalls().toString());
    }

    @Test
    public void scannerAppsAnswerTheFirstInstalledOneOrNone() {
        // With no candidate package installed as a launchable app, both probing and launching
        // answer none.
        assertEquals("none", dart.call("checkin_qr", "probeScannerApp", null).value);
        assertEquals("none", dart.call("checkin_qr", "launchScannerApp", null).value);
        install("com.tencent.wework");
        assertEquals("wecom", dart.call("checkin_qr", "probeScannerApp", null).value);
        assertEquals("wecom", dart.call("checkin_qr", "launchScannerApp", null).value);
        assertEquals("com.tencent.wework", shadowOf(app).getNextStartedActivity().getPackage());
        // With both packages installed, the answer switches to the second package's name, so that
        // package comes earlier in the order the channel checks.
        install("cn.edu.zenvaro.wxwork");
        assertEquals("ibuaa", dart.call("checkin_qr", "probeScannerApp", null).value);
        assertEquals("ibuaa", dart.call("checkin_qr", "launchScannerApp", null).value);
    }

    /**
     * Makes a package visible as a launchable app by adding a main activity with a MAIN/LAUNCHER
     * intent filter in the shadow package manager.
     */
    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
