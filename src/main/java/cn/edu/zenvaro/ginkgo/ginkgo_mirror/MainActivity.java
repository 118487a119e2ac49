/*
 * Hosts the app UI and links Android callbacks to state the bridge layer keeps in public fields. A
 * destination extra from the launching or a new intent goes to the channel, or is parked in
 * pendingDestination until a channel exists. Results for the save-location picker and the
 * permission request are routed back to their pending MethodResult by request code. onStart and
 * onStop keep AppState.inForeground current, and ReminderRefreshJob reads that flag. onDestroy
 * tears down the picker and the check-in notifier.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.UUID;

import unnamed.AppState;
import unnamed.Channel;
import unnamed.CheckinQrNotifier;
import unnamed.HostActivity;
import unnamed.MessageChannel;
import unnamed.PermissionRequester;
import unnamed.MethodResult;
import unnamed.SaveLocationPicker;
import unnamed.ReminderPlugin;
import unnamed.SaveTarget;
import unnamed.SnapshotHandler;
import unnamed.VaultHandler;

public final class MainActivity extends HostActivity {

    public Channel channel;

    public CheckinQrNotifier worker;

    public SaveLocationPicker pickerState;

    public PermissionRequester permissionRequest;

    // 待交给界面打开的目标；通道尚未建立时先暂存在这里
    public String pendingDestination;

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        // 在 super.onCreate 之前初始化凭据保险库
        try {
            // A vault failure is only logged, so the activity still starts and vault calls later
            // return null or false.
            CredentialVault.initialize(getApplicationContext());
        } catch (Throwable error) {
            Log.e("Ginkgo", "credential vault initialization failed");
        }
        super.onCreate(savedInstanceState);
        android.content.Intent launch = getIntent();
        String destination =
            launch == null ? null : launch.getStringExtra("ginkgo_destination");
        if (destination != null && !destination.isEmpty()) pendingDestination = destination;
    }

    /**
     * Called once by the host when it has created the engine: every app channel is created on the
     * engine's messenger and handed its handler. The Dart side takes a parked destination with
     * takePendingDestination on the navigation channel, which clears it.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        MessageChannel messenger = engine.executor.messenger;
        Context context = getApplicationContext();
        channel = new Channel(messenger, "cn.edu.zenvaro.ginkgo/navigation");
        channel.setHandler((call, result) -> {
            if (!"takePendingDestination".equals(call.primary)) {
                result.notImplemented();
                return;
            }
            result.success(pendingDestination);
            pendingDestination = null;
        });
        Channel checkin = new Channel(messenger, "cn.edu.zenvaro.ginkgo/checkin_qr");
        worker = new CheckinQrNotifier(context, checkin);
        checkin.setHandler(worker);
        new Channel(messenger, "cn.edu.zenvaro.ginkgo/reminders").setHandler(new ReminderPlugin(context, 16));
        new Channel(messenger, "cn.edu.zenvaro.ginkgo/credentials").setHandler(new VaultHandler());
        pickerState = new SaveLocationPicker(this);
        new Channel(messenger, "cn.edu.zenvaro.ginkgo/file_saver").setHandler(pickerState);
        permissionRequest = new PermissionRequester(this);
        new Channel(messenger, "cn.edu.zenvaro.ginkgo/permissions").setHandler(permissionRequest);
        new Channel(messenger, "cn.edu.zenvaro.ginkgo/snapshots").setHandler(new SnapshotHandler(context));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        SaveLocationPicker picker = pickerState;
        // Results for any other request code, or results arriving with no picker, go to the
        // superclass untouched.
        if (picker == null || requestCode != 47319) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        MethodResult pending = picker.pendingResult;
        if (pending == null) return;
        // The callback is taken and cleared before replying, so a second result cannot answer it
        // again.
        picker.pendingResult = null;
        // A cancelled picker or a destroyed picker resolves with null rather than an error, so the
        // caller treats both as "no location chosen".
        if (picker.destroyed || resultCode != Activity.RESULT_OK) {
            pending.success(null);
            return;
        }
        Uri location = data == null ? null : data.getData();
        // 只接受 content:// 形式的保存位置，登记后把令牌交回调用方
        if (location != null && "content".equals(location.getScheme())) {
            String token = UUID.randomUUID().toString();
            // The caller gets only a random token. The URI, the pending request and a monotonic
            // timestamp stay in picker.targets under that token.
            picker.targets.put(token, new SaveTarget(location, picker.pendingRequest, SystemClock.elapsedRealtime()));
            pending.success(token);
            return;
        }
        pending.error("invalid", "保存位置无效", null);
    }

    @Override
    public final void onNewIntent(android.content.Intent intent
    ) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this intent rather than the
        // original launch intent.
        setIntent(intent);
        String destination = intent.getStringExtra("ginkgo_destination");
        if (destination == null || destination.isEmpty()) return;
        Channel channelInstance = channel;
        if (channelInstance != null) {
            channelInstance.invokeMethod("openDestination", destination, null);
        } else {
            // No channel yet, so the destination waits here. A later one overwrites an earlier
            // one.
            pendingDestination = destination;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppState.inForeground = true;
    }

    @Override
    public final void onStop() {
        // The flag is cleared before super.onStop, so a job starting during the stop already sees
        // the app as backgrounded.
        AppState.inForeground = false;
        super.onStop();
    }

    @Override
    public final void onRequestPermissionsResult(
        int requestCode,
        java.lang.String[] permissions,
        int[] grantResults
    ) {
        PermissionRequester request = permissionRequest;
        if (request == null || requestCode != 7211) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        MethodResult pending = request.pendingResult;
        // The callback receives the requester's current permissionState rather than the raw
        // grantResults.
        if (pending != null) pending.success(request.permissionState());
        request.pendingResult = null;
    }

    @Override
    public final void onDestroy() {
        SaveLocationPicker picker = pickerState;
        if (picker != null) {
            // The picker is marked destroyed before its maps are cleared, so a result arriving
            // afterwards takes the null-reply path.
            picker.destroyed = true;
            picker.targets.clear();
            picker.pendingWrites.clear();
            MethodResult pending = picker.pendingResult;
            if (pending != null) pending.success(null);
            picker.pendingResult = null;
            picker.executor.shutdown();
        }
        pickerState = null;
        CheckinQrNotifier notifier = worker;
        if (notifier != null) {
            notifier.closed = true;
            // Only clears the shared static if it still points at this activity's notifier, so
            // another notifier is left alone.
            if (CheckinQrNotifier.instance == notifier) CheckinQrNotifier.instance = null;
            Context context = notifier.context;
            try {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                if (manager != null) manager.cancel(4109);
            } catch (Exception ignored) {}
            notifier.executor.shutdown();
        }
        worker = null;
        super.onDestroy();
    }
}
