/*
 * Background task that does one of two jobs, chosen by mode, which the constructor used sets. Mode
 * 0 writes bytes to a save target's URI and reports the outcome on the UI thread through
 * FileSaveTask. Mode 1 checks that a reminder refresh is still current, schedules the reminders it
 * carries, stores a status, and always posts a ReminderTask to the job's handler. The generic
 * fields hold different types per mode and are cast back in run.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Context;
import android.util.Log;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.MainActivity;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.ReminderRefreshJob;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object params;
    public final Object data;
    public final Object extras;
    public final MethodResult callback;

    public DeferredTask(SaveLocationPicker owner, SaveTarget saveTarget, byte[] bytes, MethodResult result, String token) {
        this.mode = 0;
        this.target = owner;
        this.params = saveTarget;
        this.data = bytes;
        this.callback = result;
        this.extras = token;
    }

    public DeferredTask(ReminderRefreshJob job, JobParameters params, Map expected, Map payload, MethodResult result) {
        this.mode = 1;
        this.target = job;
        this.params = params;
        this.data = expected;
        this.extras = payload;
        this.callback = result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SaveLocationPicker owner = (SaveLocationPicker) this.target;
                MainActivity activity = owner.activity;
                SaveTarget saveTarget = (SaveTarget) this.params;
                byte[] bytes = (byte[]) this.data;
                MethodResult result = this.callback;
                String token = (String) this.extras;
                boolean saved = false;
                try {
                    // Mode "wt" opens for writing with truncation, so a shorter payload leaves no
                    // old trailing bytes.
                    OutputStream openOutputStream = activity.getContentResolver().openOutputStream(saveTarget.uri, "wt");
                    // saved turns true only when a stream opened and both write and close
                    // succeeded; a null stream or any exception leaves it false without
                    // rethrowing.
                    if (openOutputStream != null) {
                        try {
                            openOutputStream.write(bytes);
                        } catch (Throwable th) {
                            // On a write failure the stream is closed with that failure attached
                            // before it is rethrown.
                            CloseableKt.closeFinally(openOutputStream, th);
                            throw th;
                        }
                        openOutputStream.close();
                        saved = true;
                    }
                } catch (Exception unused) {
                }
                // The outcome is reported on the UI thread whether or not the save worked.
                activity.runOnUiThread(new FileSaveTask(owner, result, saved, token, saveTarget));
                return;
            }
            default: {
                ReminderRefreshJob job = (ReminderRefreshJob) this.target;
                JobParameters jobParameters = (JobParameters) this.params;
                Map expected = (Map) this.data;
                Map payload = (Map) this.extras;
                MethodResult result = this.callback;
                try {
                    Context applicationContext = job.getApplicationContext();
                    Map current = CommonUtils.readSettings(applicationContext);
                    // All four checks must pass, or nothing is scheduled and no status is written:
                    // the job still holds these parameters, reminders are not paused, stored
                    // settings equal the expected map, and the generation values match. If
                    // jobParams was replaced after this task was built, the task skips quietly.
                    if (job.jobParams == jobParameters && !CommonUtils.paused && Intrinsics.areEqual(current, expected) && Intrinsics.areEqual(payload.get("generation"), expected.get("generation"))) {
                        Object groupsValue = payload.get("groups");
                        // A missing or non-list groups value becomes the empty list.
                        List groups = groupsValue instanceof List ? (List) groupsValue : null;
                        if (groups == null) {
                            groups = EmptyList.INSTANCE;
                        }
                        if (!groups.isEmpty()) {
                            for (Object group : groups) {
                                // Each group must be an enabled kind, "checkin" with checkin TRUE
                                // or "homework" with homework TRUE; for example ["homework"] with
                                // homework false throws, the catch logs a warning, and nothing is
                                // scheduled.
                                if ((!Intrinsics.areEqual(group, "checkin") || !Intrinsics.areEqual(expected.get("checkin"), Boolean.TRUE))
                                        && (!Intrinsics.areEqual(group, "homework") || !Intrinsics.areEqual(expected.get("homework"), Boolean.TRUE))) {
                                    throw new IllegalStateException("Check failed.");
                                }
                            }
                        }
                        ReminderPlugin reminderPlugin = new ReminderPlugin(Objects.requireNonNull(job.getApplicationContext()), 16);
                        reminderPlugin.scheduleReminders(groups, payload.get("plans"));
                        Context statusContext = job.getApplicationContext();
                        Object statusValue = payload.get("status");
                        String status = statusValue instanceof String ? (String) statusValue : null;
                        if (status == null) {
                            // A missing or non-string status defaults to retryLater.
                            status = "retryLater";
                        }
                        CommonUtils.writeStatus(statusContext, status);
                    }
                } catch (Exception unused) {
                    Log.w("Ginkgo", "background reminder scheduling failed");
                } finally {
                    // Posting in finally hands back the result and the job parameters even after a
                    // failed check or exception.
                    job.handler.post(new ReminderTask(result, job, jobParameters));
                }
                return;
            }
        }
    }
}
