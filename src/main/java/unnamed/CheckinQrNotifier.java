/*
 * Serves method-channel calls that save PNG QR images, show or dismiss an ongoing notification
 * with a refresh action, and probe or launch scanner apps. onMethodCall rejects every call once
 * closed is set, then dispatches on the method name. PNG saves are validated here and written on a
 * single background thread by ReminderTask kind 0, which answers it. The constructor publishes
 * itself in instance, and DispatchTask kind 0 uses channel to request a refresh unless closed.
 * Show and dismiss share notification id 4109.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.CheckinQrActionReceiver;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.MainActivity;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;

public final class CheckinQrNotifier implements CallHandler {
    public final Context context;
    public final Channel channel;
    public final ExecutorService executor;
    public final Handler mainHandler;
    /**
     * Volatile so a close is seen by later calls and by DispatchTask running on other threads.
     */
    public volatile boolean closed;
    
    /**
     * Holds the most recently constructed notifier; each construction replaces it.
     */
    public static volatile CheckinQrNotifier instance;
    
    public static final byte[] PNG_SIGNATURE = {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };
    
    public CheckinQrNotifier(Context context, Channel channel) {
        this.context = context;
        this.channel = channel;
        // One worker thread, so PNG saves run one after another in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
    }

    @Override
    public final void onMethodCall(ReminderPlugin call, MethodResult result) {
        String method = (String) call.primary;
        
        // Checked before dispatch, so after close no handler runs, unknown methods included.
        if (closed) {
            result.error("unavailable", "\u4e8c\u7ef4\u7801\u4fdd\u5b58\u670d\u52a1\u5df2\u5173\u95ed", null);
            return;
        }
        
        switch (method) {
            case "savePng":
                handleSavePng(call, result);
                break;
            case "showQuickNotification":
                handleShowQuickNotification(call, result);
                break;
            case "dismissQuickNotification":
                handleDismissQuickNotification(result);
                break;
            case "probeScannerApp":
                handleProbeScannerApp(result);
                break;
            case "launchScannerApp":
                handleLaunchScannerApp(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
    
    private void handleShowQuickNotification(ReminderPlugin call, MethodResult result) {
        // A null or blank statusText falls back to the built-in text in showNotification.
        String summary = (String) call.argument("statusText");
        result.success(showNotification(summary));
    }

    private void handleDismissQuickNotification(MethodResult result) {
        try {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.cancel(4109);
            }
        } catch (Exception e) {
            // silent
        }
        // Reports true even when the manager is missing or cancel threw, so dismissing with
        // nothing shown still succeeds.
        result.success(true);
    }

    private void handleProbeScannerApp(MethodResult result) {
        PackageManager pm = context.getPackageManager();
        String app = "none";
        // The first installed package wins; with neither launchable the answer is none.
        if (pm.getLaunchIntentForPackage("cn.edu.zenvaro.wxwork") != null) {
            app = "ibuaa";
        } else if (pm.getLaunchIntentForPackage("com.tencent.wework") != null) {
            app = "wecom";
        }
        result.success(app);
    }

    private void handleLaunchScannerApp(MethodResult result) {
        PackageManager pm = context.getPackageManager();
        Pair[] apps = new Pair[] {
            new Pair("cn.edu.zenvaro.wxwork", "ibuaa"),
            new Pair("com.tencent.wework", "wecom"),
        };
        String chosen = "none";
        for (Pair app : apps) {
            String pkg = (String) app.getFirst();
            String label = (String) app.getSecond();
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            // Packages without a launch intent are skipped, and a failed start falls through to
            // the next one; only a started app's label is returned.
            if (launch == null) continue;
            // Lets the start work from a Context that is not an activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launch);
                chosen = label;
                break;
            } catch (Exception e) {
                // silent
            }
        }
        result.success(chosen);
    }

    /**
     * Returns unavailable when there is no manager or notify fails otherwise, permission_denied
     * when notifications are off, the channel is blocked or notify throws SecurityException, and
     * shown on success.
     */
    public final String showNotification(String summary) {
        Context ctx = context;
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return "unavailable";
        if (!nm.areNotificationsEnabled()) return "permission_denied";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel existing = NotificationApi26.getChannel(nm);
            // The channel is created only on first use; an existing channel set to IMPORTANCE_NONE
            // is reported as denied rather than recreated.
            if (existing == null) {
                NotificationApi26.prepareChannel();
                NotificationChannel ch = NotificationApi26.newChannel();
                NotificationApi26.configureChannel(ch);
                NotificationApi26.finishChannel(ch);
                nm.createNotificationChannel(ch);
            } else if (existing.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return "permission_denied";
            }
        }

        Intent openApp = new Intent(ctx, MainActivity.class);
        // Brings an existing MainActivity forward instead of stacking a new one.
        openApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes 4109 and 4110 keep the open and refresh pending intents separate, and
        // FLAG_UPDATE_CURRENT reuses each one on repeated shows.
        PendingIntent contentIntent = PendingIntent.getActivity(
            ctx, 4109, openApp,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent refreshIntent = new Intent(ctx, CheckinQrActionReceiver.class);
        refreshIntent.setAction("cn.edu.zenvaro.ginkgo.ACTION_REFRESH_CHECKIN_QR");
        PendingIntent refreshPending = PendingIntent.getBroadcast(
            ctx, 4110, refreshIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text = "\u5728\u667a\u6167\u5317\u822a\u626b\u4e00\u626b\u9875\u4e0b\u62c9\u70b9\u4e0b\u65b9\u6309\u94ae\uff0c\u79d2\u5237\u65b0\u76f8\u518c\u9996\u56fe";
        // Blank or null summaries keep the default text.
        if (summary != null && !kotlin.text.StringsKt.isBlank(summary)) {
            text = summary;
        }

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? NotificationApi26.newBuilder(ctx)
            : new Notification.Builder(ctx);
        // Ongoing keeps the notification from being swiped away, only-alert-once silences repeated
        // shows, and private visibility hides its content on a secure lock screen.
        Notification notification = builder
            .setSmallIcon(R.drawable.ic_reminder)
            .setContentTitle("\u7b7e\u5230\u7801\u5feb\u6377\u52a9\u624b")
            .setContentText(text)
            .setStyle(new Notification.BigTextStyle().bigText(text))
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentIntent)
            .addAction(new Notification.Action.Builder(
                null, "\u5237\u65b0\u7801\u5230\u76f8\u518c", refreshPending).build())
            .build();

        try {
            nm.notify(4109, notification);
            return "shown";
        } catch (SecurityException e) {
            return "permission_denied";
        } catch (Exception e) {
            return "unavailable";
        }
    }
    
    private void handleSavePng(ReminderPlugin call, MethodResult result) {
        byte[] bytes = (byte[]) call.argument("bytes");
        
        if (!isValidPng(bytes)) {
            result.error("invalid", "\u4e8c\u7ef4\u7801\u56fe\u50cf\u6570\u636e\u65e0\u6548", null);
            return;
        }
        
        // Below Android Q the call succeeds with unsupported instead of failing, once validation
        // has passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result.success("unsupported");
            return;
        }
        
        // The result is handed on, so ReminderTask kind 0 answers the call, not this method.
        executor.execute(new ReminderTask(this, bytes, result, 0));
    }
    
    private boolean isValidPng(byte[] bytes) {
        if (bytes == null) return false;
        // 最大 4MB 限制
        if (bytes.length < 8 || bytes.length > 4 * 1024 * 1024) return false;
        // Compares the first eight bytes with the PNG signature; an array of exactly those eight
        // bytes passes.
        for (int i = 0; i < 8; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) return false;
        }
        return true;
    }
}
