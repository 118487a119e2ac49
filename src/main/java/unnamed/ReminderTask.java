/*
 * Runs one of four deferred jobs for reminders and check-in, chosen by kind, with its inputs
 * passed through three untyped slots. Kind 0 writes PNG bytes into the shared Pictures/Ginkgo
 * media folder and posts the outcome to the saver's main handler. Kind 1 serves a broadcast. It
 * looks up a stored reminder plan by key, posts at most one notification per key while the plan is
 * inside its delivery window, and always finishes the broadcast. Kind 2 starts a background engine
 * for a scheduled job. Kind 3 answers a reply callback and leaves finishing the job to the job's
 * handler.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.MainActivity;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.CredentialVault;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.R;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReminderTask implements Runnable {

    /**
     * Selects the branch in run. Values 0 to 2 come from the four-argument constructor and 3 from
     * the three-argument one. Any value other than 0, 1 or 2 takes the default path, which reads
     * the slots as kind 3 does.
     */
    public final int kind;
    /**
     * The slots are cast differently per kind. Kind 0 reads saver, bytes and callback. Kind 1
     * reads context, key and pending broadcast result. Kind 2 reads job, job parameters and
     * argument map. Kind 3 reads job, parameters and callback.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The callback comes first in the parameter list but is stored in third, which is where the
     * default branch of run reads it.
     */
    public ReminderTask(MethodResult third, ReminderRefreshJob first, JobParameters second) {
        this.kind = 3;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Callers must pair kind with slot values whose types match the casts in run, or run throws
     * ClassCastException.
     */
    public ReminderTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CheckinQrNotifier saver = (CheckinQrNotifier) this.first;
                byte[] bytes = (byte[]) this.second;
                MethodResult callback = (MethodResult) this.third;
                boolean saved = false;
                // Only API level 29 and later take the MediaStore route. On older versions nothing
                // is written, saved stays false, and that failure is what gets reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = saver.context.getContentResolver();
                    Uri collection = MediaStore.Images.Media.getContentUri("external_primary");
                    String relativePath = Environment.DIRECTORY_PICTURES + "/Ginkgo";
                    try {
                        // Deletes any earlier entry with the same display name first, so repeated
                        // saves leave a single image. A failed delete is ignored and the insert
                        // still runs.
                        resolver.delete(collection, "_display_name = ?", new String[]{"ginkgo_checkin_qr.png"});
                    } catch (Exception e) {
                    }
                    long now = System.currentTimeMillis();
                    // date_added and date_modified take seconds while datetaken takes
                    // milliseconds, so both values are kept; for example, now 5123 stores 5 in the
                    // first two fields.
                    long timeSeconds = now / 1000;
                    ContentValues values = new ContentValues();
                    values.put("_display_name", "ginkgo_checkin_qr.png");
                    values.put("mime_type", "image/png");
                    values.put("relative_path", relativePath);
                    values.put("date_added", Long.valueOf(timeSeconds));
                    values.put("date_modified", Long.valueOf(timeSeconds));
                    values.put("datetaken", Long.valueOf(now));
                    // is_pending 1 keeps the entry hidden until the bytes are written and the flag
                    // is cleared further down.
                    values.put("is_pending", 1);
                    Uri uri = null;
                    try {
                        // A failed or null insert skips the write and delete steps entirely,
                        // leaving saved false.
                        uri = resolver.insert(collection, values);
                    } catch (Exception e) {
                    }
                    if (uri != null) {
                        boolean written = false;
                        try {
                            // Mode wt truncates the target, so leftover bytes cannot trail the new
                            // image.
                            OutputStream outputStream = resolver.openOutputStream(uri, "wt");
                            if (outputStream != null) {
                                try {
                                    outputStream.write(bytes);
                                    outputStream.flush();
                                } catch (Throwable e) {
                                    // On a write error the stream is closed with the error
                                    // attached and the error is rethrown. The outer catch swallows
                                    // it, written stays false, and the pending entry is deleted.
                                    CloseableKt.closeFinally(outputStream, e);
                                    throw e;
                                }
                                outputStream.close();
                                written = true;
                            }
                        } catch (Exception e) {
                        }
                        if (written) {
                            try {
                                ContentValues values2 = new ContentValues();
                                values2.put("is_pending", Context.MODE_PRIVATE);
                                // Clearing is_pending publishes the image, and any non-negative
                                // row count counts as success. If the update throws, the
                                // half-finished entry is deleted and saved stays false.
                                saved = resolver.update(uri, values2, null, null) >= 0;
                            } catch (Exception e) {
                                try {
                                    resolver.delete(uri, null, null);
                                } catch (Exception e2) {
                                }
                            }
                        } else {
                            // Nothing was written, so the pending entry is dropped again.
                            try {
                                resolver.delete(uri, null, null);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Every path, including the pre-29 skip and all failures, ends by posting the
                // result to the saver's main handler.
                saver.mainHandler.post(new QrSaveTask(saver, callback, saved));
                return;
            }
            case 1: {
                Context context = (Context) this.first;
                String key = (String) this.second;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
                try {
                    // Plans are stored as a JSON array string under plans. A missing value falls
                    // back to an empty array, which finds no match and returns early.
                    SharedPreferences preferences = context.getSharedPreferences("local-reminders", Context.MODE_PRIVATE);
                    String plansJson = preferences.getString("plans", "[]");
                    JSONArray array = new JSONArray(plansJson != null ? plansJson : "[]");
                    // Copies the array into a list by index. A non-object element throws and ends
                    // in the catch below.
                    IntRange indices = RangesKt.until(0, array.length());
                    ArrayList<JSONObject> plans = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    IntIterator iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        plans.add(array.getJSONObject(iterator.nextInt()));
                    }
                    JSONObject plan = null;
                    // The first plan whose key equals the broadcast key wins; later plans with the
                    // same key are ignored.
                    for (int i = 0; i < plans.size(); i++) {
                        JSONObject candidate = plans.get(i);
                        if (Intrinsics.areEqual(candidate.optString("key"), key)) {
                            plan = candidate;
                            break;
                        }
                    }
                    if (plan == null) {
                        // Returning here still runs the finally block, so the broadcast result is
                        // finished on every path.
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // getString and getLong throw when group, expires or at is missing, which
                    // lands in the catch and only logs a warning.
                    String group = plan.getString("group");
                    long expiresAt = plan.getLong("expires");
                    // Course reminders stay deliverable for 15 more minutes.
                    if (Intrinsics.areEqual(group, "course")) {
                        expiresAt += 900000;
                    }
                    // The delivery window is at <= now < expiresAt. Example: with at 1000, expires
                    // 2000 and group course, expiresAt becomes 902000, so now 500000 delivers,
                    // while the same plan with group task would be skipped.
                    if (plan.getLong("at") <= now && expiresAt > now) {
                        String deliveredJson = preferences.getString("delivered", "{}");
                        JSONObject delivered = new JSONObject(deliveredJson != null ? deliveredJson : "{}");
                        // The delivered object records keys that were already notified, so a
                        // repeated broadcast for the same key posts nothing.
                        if (delivered.has(key)) {
                            return;
                        }
                        NotificationManager manager = context.getSystemService(NotificationManager.class);
                        // When notifications are off the key is not recorded, so a later broadcast
                        // inside the window can still deliver.
                        if (!manager.areNotificationsEnabled()) {
                            return;
                        }
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.O) {
                            // Creating a channel that already exists does not fail, so this runs
                            // on every delivery before the channel is read back.
                            ReminderNotifications.prepareChannel();
                            manager.createNotificationChannel(ReminderNotifications.createReminderChannel());
                        }
                        if (sdk >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = ReminderNotifications.getReminderChannel(manager);
                            // Importance zero means the user blocked the reminder channel. As
                            // above, the key stays unrecorded.
                            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                                return;
                            }
                        }
                        String destination;
                        if (group == null) {
                            destination = "homework";
                        } else {
                            // The switch on the hash, confirmed by equals, maps course to
                            // schedule, task to tasks and checkin to checkin; anything else goes
                            // to homework. The title and body switches below use the same
                            // grouping, with the homework texts as fallback.
                            switch (group.hashCode()) {
                                case -1354571749:
                                    if (!group.equals("course")) {
                                        destination = "homework";
                                        break;
                                    } else {
                                        destination = "schedule";
                                        break;
                                    }
                                case 3552645:
                                    if (!group.equals("task")) {
                                        destination = "homework";
                                        break;
                                    } else {
                                        destination = "tasks";
                                        break;
                                    }
                                case 742314029:
                                    if (!group.equals("checkin")) {
                                        destination = "homework";
                                        break;
                                    } else {
                                        destination = "checkin";
                                        break;
                                    }
                                default:
                                    destination = "homework";
                                    break;
                            }
                        }
                        // Deriving the request code from the destination gives each destination
                        // its own PendingIntent. Reminders for different screens therefore do not
                        // share one.
                        int requestCode = destination.hashCode();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ginkgo_destination", destination);
                        PendingIntent pending = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title;
                        if (group == null) {
                            title = "作业临近截止";
                        } else {
                            switch (group.hashCode()) {
                                case -1354571749:
                                    if (!group.equals("course")) {
                                        title = "作业临近截止";
                                        break;
                                    } else {
                                        title = "课程即将开始";
                                        break;
                                    }
                                case 3552645:
                                    if (!group.equals("task")) {
                                        title = "作业临近截止";
                                        break;
                                    } else {
                                        title = "待办临近截止";
                                        break;
                                    }
                                case 742314029:
                                    if (!group.equals("checkin")) {
                                        title = "作业临近截止";
                                        break;
                                    } else {
                                        title = "签到已开放";
                                        break;
                                    }
                                default:
                                    title = "作业临近截止";
                                    break;
                            }
                        }
                        String body;
                        if (group == null) {
                            body = "有未完成作业进入截止提醒期，点击查看。";
                        } else {
                            switch (group.hashCode()) {
                                case -1354571749:
                                    if (!group.equals("course")) {
                                        body = "有未完成作业进入截止提醒期，点击查看。";
                                        break;
                                    } else {
                                        body = "有课程即将开始，点击进入 Ginkgo 查看时间与地点。";
                                        break;
                                    }
                                case 3552645:
                                    if (!group.equals("task")) {
                                        body = "有未完成作业进入截止提醒期，点击查看。";
                                        break;
                                    } else {
                                        body = "有未完成待办进入截止提醒期，点击查看。";
                                        break;
                                    }
                                case 742314029:
                                    if (!group.equals("checkin")) {
                                        body = "有未完成作业进入截止提醒期，点击查看。";
                                        break;
                                    } else {
                                        body = "课程签到窗口已开放，点击进入 Ginkgo 核对并手动签到。";
                                        break;
                                    }
                                default:
                                    body = "有未完成作业进入截止提醒期，点击查看。";
                                    break;
                            }
                        }
                        // A plan-specific title or body is used when present and non-empty;
                        // otherwise the generic text for the group fills in.
                        String privateTitle = plan.optString("title", "");
                        if (privateTitle.length() <= 0) {
                            privateTitle = title;
                        }
                        String privateBody = plan.optString("body", "");
                        if (privateBody.length() <= 0) {
                            privateBody = body;
                        }
                        // The lock screen only shows the generic texts.
                        Notification publicNotification = (sdk >= Build.VERSION_CODES.O ? ReminderNotifications.newBuilder(context)
                                : new Notification.Builder(context)).setSmallIcon(R.drawable.ic_reminder)
                                .setContentTitle(title).setContentText(body).setAutoCancel(true).build();
                        // Only this notification carries the tap intent, and it embeds the generic
                        // one as its public version.
                        Notification privateNotification = (sdk >= Build.VERSION_CODES.O ? ReminderNotifications.newBuilder(context)
                                : new Notification.Builder(context)).setSmallIcon(R.drawable.ic_reminder)
                                .setContentTitle(privateTitle).setContentText(privateBody).setVisibility(Notification.VISIBILITY_PRIVATE)
                                .setPublicVersion(publicNotification).setContentIntent(pending)
                                .setAutoCancel(true).build();
                        // The key is stored with the extended expiry and committed synchronously
                        // before notify. If the write fails nothing is shown, so no notification
                        // can appear whose key was never recorded as delivered.
                        delivered.put(key, expiresAt);
                        if (!preferences.edit().putString("delivered", delivered.toString()).commit()) {
                            throw new IllegalStateException("Could not persist delivered reminder");
                        }
                        // The plan key is the tag and the id is always 0, so each key has one
                        // notification slot and a repost with the same key replaces it.
                        manager.notify(key, 0, privateNotification);
                    }
                } catch (Exception e) {
                    // Any failure, including JSON errors and a failed commit, is only logged and
                    // never rethrown.
                    Log.w("Ginkgo", "local reminder delivery failed");
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 2: {
                ReminderRefreshJob job = (ReminderRefreshJob) this.first;
                JobParameters params = (JobParameters) this.second;
                Map arguments = (Map) this.third;
                // Proceeds only while the job is still bound to these exact parameters. If
                // jobParams has changed since this task was queued, nothing happens.
                if (job.jobParams == params) {
                    // With no arguments, or with background work disabled, the job is released and
                    // reported finished with reschedule set to false.
                    if (arguments != null && !CoreSupport.backgroundDisabled) {
                        try {
                            Context applicationContext = job.getApplicationContext();
                            // Throws NullPointerException early if there is no application
                            // context.
                            applicationContext.getClass();
                            CredentialVault.initialize(applicationContext);
                            EngineLoader loader = EngineServices.instance().loader;
                            loader.startInitialization(job.getApplicationContext());
                            // Loading is started and then awaited before the engine is built and
                            // the entrypoint below reads loader.settings.
                            loader.ensureInitialized(job.getApplicationContext(), null);
                            FlutterEngine engine = new FlutterEngine(job.getApplicationContext(), null, new FlutterJNI(), true, false);
                            job.activeTask = engine;
                            // Calls arriving on this channel go to a ReminderCallHandler that
                            // holds the arguments, the job and these parameters.
                            Channel channel = new Channel(engine.executor.messenger, "cn.edu.zenvaro.ginkgo/reminder-background");
                            channel.setHandler(new ReminderCallHandler(arguments, job, params));
                            job.channel = channel;
                            // Arms job.timeoutTask for 120000 ms, which is two minutes, before the
                            // entrypoint is started.
                            job.handler.postDelayed(job.timeoutTask, 120000L);
                            engine.executor.runEntrypoint(new Entrypoint(loader.settings.assetsDir,
                                    "package:ginkgo_mirror/infrastructure/background_reminders.dart",
                                    "runBackgroundReminders"), null);
                        } catch (Throwable e) {
                            // Re-reads jobParams, because it may have been cleared meanwhile.
                            // Only a job that still has parameters is released and finished, with
                            // reschedule set to false.
                            JobParameters owner = job.jobParams;
                            if (owner != null) {
                                job.release();
                                job.jobFinished(owner, false);
                            }
                        }
                    } else {
                        JobParameters owner = job.jobParams;
                        if (owner != null) {
                            job.release();
                            job.jobFinished(owner, false);
                        }
                    }
                }
                return;
            }
            default: {
                MethodResult callback = (MethodResult) this.third;
                ReminderRefreshJob job = (ReminderRefreshJob) this.first;
                JobParameters params = (JobParameters) this.second;
                // Replies with null first, then leaves finishing the job to a task posted on the
                // job's handler.
                callback.success(null);
                job.handler.post(new JobFinishTask(job, params, 1));
                return;
            }
        }
    }
}
