/*
 * Runs a schedule-changing reminder call on the shared executor: replace, synchronize or
 * clearOwner. It answers null on the main thread when done, or an error with the failed check's
 * message.
 */
package unnamed;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;

/**
 * Runs on the shared executor thread; only call.primary picks the work, and kind is not read by
 * run.
 */
public final class ReminderCallTask implements Runnable {
    public final ReminderPlugin call;
    public final ReminderPlugin plugin;
    public final Object arguments;
    public final MethodResult result;
    public final int kind;

    public ReminderCallTask(ReminderPlugin call, ReminderPlugin plugin, Object arguments, MethodResult result, int kind) {
        this.call = call;
        this.plugin = plugin;
        this.arguments = arguments;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Both answers below are posted through this handler instead of being called on the
        // executor thread.
        Handler main = (Handler) plugin.secondary;
        try {
            Map map = arguments instanceof Map ? (Map) arguments : null;
            // A null method name makes this switch throw NullPointerException, which the catch
            // below answers as reminder_failed.
            switch ((String) call.primary) {
                case "synchronize":
                    plugin.configureReminders(arguments);
                    break;
                case "replace":
                    Object groups = map == null ? null : map.get("groups");
                    // A missing or non-list groups value becomes an empty list, while plans is
                    // passed on as found, possibly null; for example, arguments of {"plans": p}
                    // schedule p with no groups.
                    plugin.scheduleReminders(groups instanceof List ? (List) groups : EmptyList.INSTANCE,
                            map == null ? null : map.get("plans"));
                    break;
                // Every other method name, clearOwner included, lands here: the schedule is
                // emptied first, then the stored owner state is wiped and job 7109 cancelled.
                default:
                    Context context = (Context) plugin.primary;
                    plugin.replaceSchedule(EmptyList.INSTANCE);
                    // commit, unlike apply, writes before returning and reports success, so a
                    // failed write can become an error answer; if Checks.fail throws, the job
                    // cancel below is skipped.
                    if (!context.getSharedPreferences("reminder-background-v1", Context.MODE_PRIVATE).edit().remove("owner")
                            .remove("checkin").remove("homework").remove("generation").commit()) {
                        Checks.fail("Could not clear reminder owner");
                    }
                    context.getSystemService(JobScheduler.class).cancel(7109);
            }
            main.post(() -> result.success(null));
        } catch (Exception e) {
            // e.getMessage() may be null, and then the error carries no message.
            main.post(() -> result.error("reminder_failed", e.getMessage(), null));
        }
    }
}
