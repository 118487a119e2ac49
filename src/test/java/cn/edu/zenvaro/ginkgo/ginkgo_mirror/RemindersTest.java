/*
 * Drives the reminders channel of MainActivity's engine through DartSide under Robolectric, then
 * checks what ends up in AlarmManager, JobScheduler, the notification shade and the
 * local-reminders preferences. Each test builds a fresh activity in start(). It then sends
 * synchronize, replace, clearOwner or summary calls as the Dart side would, or writes plans
 * straight into preferences with store() and fires broadcasts at the receivers. Helpers idle the
 * main looper and then wait on ReminderExecutor's executor, so work the app handed that executor
 * has had its turn before an assertion reads state. Taps are judged by the calls MainActivity
 * makes toward Dart, read through opened().
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import host.DartSide;
import host.DeviceKeyStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.ReminderExecutor;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Thirty-two hex digits, an owner that synchronize accepts here; the bad-owner test shows
     * "NOT-HEX" is refused with "Check failed.".
     */
    static final String OWNER = "0123456789abcdef0123456789abcdef";
    /**
     * One hour in milliseconds; every plan time below is the current clock plus or minus a
     * multiple of it.
     */
    static final long HOUR = 3600_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> app;
    private DartSide dart;

    @Before
    public void start() {
        // Robolectric has no AndroidKeyStore, so the in-memory provider goes in before the
        // activity starts; register() adds it only if no provider of that name exists yet.
        DeviceKeyStore.register();
        // setup() takes the activity through create, start and resume, so its engine and channel
        // handlers exist before the first call.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(app.get().engine);
    }

    /**
     * The new array holds only '\0' chars, and replace turns each into c, so key('a') is
     * sixty-four 'a' characters, the key length the plans use.
     */
    static String key(char c) {
        return new String(new char[64]).replace('\0', c);
    }

    /**
     * at and expires are epoch milliseconds autoboxed as Long, which assertArmed casts back; tests
     * may add optional fields such as "title" to the returned mutable map.
     */
    static Map<String, Object> plan(String key, String group, long at, long expires) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("key", key);
        plan.put("group", group);
        plan.put("at", at);
        plan.put("expires", expires);
        return plan;
    }

    /**
     * "checkin" is always false here, and "plans" becomes a fixed-size list over the varargs, in
     * the order given.
     */
    static Map<String, Object> config(String owner, boolean homework, List<String> groups, Object... plans) {
        Map<String, Object> config = new HashMap<>();
        config.put("owner", owner);
        config.put("checkin", false);
        config.put("homework", homework);
        config.put("groups", groups);
        config.put("plans", Arrays.asList(plans));
        return config;
    }

    /** The armed alarms are these plans', each at its plan's "at", or about a second from now when that is past. */
    private void assertArmed(Map<?, ?>... plans) {
        long now = System.currentTimeMillis();
        Map<String, Long> at = new HashMap<>();
        for (Map<?, ?> plan : plans) at.put((String) plan.get("key"), (Long) plan.get("at"));
        List<String> keys = new ArrayList<>();
        // Each alarm's PendingIntent carries its plan key as the "key" extra, which is how an
        // alarm is matched back to a plan.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            String key = shadowOf(alarm.operation).getSavedIntent().getStringExtra("key");
            keys.add(key);
            // Keys with no expected plan are still collected, so the list comparison below fails
            // on any extra alarm.
            if (!at.containsKey(key)) continue;
            long trigger = alarm.getTriggerAtMs();
            // A future "at" must be the exact trigger; a past one must fall in (now - 5000, now +
            // 1000], e.g. at = now - HOUR is armed within a second of now.
            if (at.get(key) > now) assertEquals(key, (long) at.get(key), trigger);
            else assertTrue(key + " armed at " + trigger, trigger > now - 5000 && trigger <= now + 1000);
        }
        // Sorting both lists makes the check order-free, yet two alarms for one key still fail it,
        // since expected holds each key once.
        keys.sort(null);
        List<String> expected = new ArrayList<>(at.keySet());
        expected.sort(null);
        assertEquals(expected, keys);
    }

    /** Android starts what a tap sends; it must be MainActivity, which tells the Dart side what to open. */
    static List<String> opened(ActivityController<MainActivity> app, DartSide dart) {
        // The tap's PendingIntent only records the activity it started on the application shadow;
        // the assertion fails if that is not MainActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(app.get(), MainActivity.class), started.getComponent());
        // newIntent hands the intent to the live activity as onNewIntent, and newCalls returns
        // only the calls made toward Dart since the last look.
        app.newIntent(started);
        return dart.newCalls();
    }

    private Object summary(String name) {
        // summary answers a map; callers read integer counts such as "plans" and "delivered" from
        // it.
        return ((Map<?, ?>) dart.call("reminders", "summary", null).value).get(name);
    }

    private void deliver(String key) throws Exception {
        context.sendBroadcast(new Intent(context, ReminderReceiver.class).putExtra("key", key));
        // Idle the main looper so the receiver runs, then wait for an empty task on
        // ReminderExecutor's executor, so work queued there ahead of it has had its turn before
        // anyone looks at notifications.
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
    }

    private StatusBarNotification[] shown() {
        return context.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    private void store(JSONObject... plans) {
        // Writes plans straight to the "local-reminders" preferences as a JSON array under
        // "plans", bypassing synchronize; commit() finishes the write before the broadcast that
        // reads it.
        context.getSharedPreferences("local-reminders", 0).edit().putString("plans", new JSONArray(Arrays.asList(plans)).toString()).commit();
    }

    @Test
    public void synchronizeArmsEachPlanAndSchedulesTheJobAndClearOwnerUndoesIt() {
        long now = System.currentTimeMillis();
        Map<String, Object> a = plan(key('a'), "homework", now + HOUR, now + 2 * HOUR);
        Map<String, Object> b = plan(key('b'), "course", now + 2 * HOUR, now + 3 * HOUR);
        // Both plans lie in the future, so each must be armed exactly at its own "at".
        DartSide.Answer answer = dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("homework", "course"), a, b));
        assertEquals("value", answer.kind);
        assertArmed(a, b);
        // 7109 is the id under which the pending refresh job is looked up, here and in
        // ScriptRunner's job step.
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(7109));
        assertEquals(2, summary("plans"));

        // clearOwner answers null and must undo all of synchronize: no plans, no alarms, no
        // pending job, and no owner left in reminder-background-v1.
        assertNull(dart.call("reminders", "clearOwner", null).value);
        assertEquals(0, summary("plans"));
        assertArmed();
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(7109));
        assertNull(context.getSharedPreferences("reminder-background-v1", 0).getString("owner", null));
    }

    @Test
    public void replaceKeepsOtherGroupsAndDropsInvalidPlans() {
        long now = System.currentTimeMillis();
        Map<String, Object> a = plan(key('a'), "homework", now + HOUR, now + 2 * HOUR);
        Map<String, Object> c = plan(key('c'), "course", now + 3 * HOUR, now + 4 * HOUR);
        // b is a course plan and must be gone after the replace below, because course is one of
        // the groups that replace names.
        dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("homework", "course"),
                a, plan(key('b'), "course", now + HOUR, now + 2 * HOUR)));
        Map<String, Object> replace = new HashMap<>();
        replace.put("groups", Arrays.asList("course", "task"));
        // Only c is expected armed afterwards. "abc" is short of the 64-character key, d expired
        // an hour ago, and e and f belong to groups this replace does not name. a stays because
        // homework is not replaced.
        replace.put("plans", Arrays.asList(c,
                plan("abc", "course", now, now + HOUR), plan(key('d'), "task", now - 2 * HOUR, now - HOUR),
                plan(key('e'), "homework", now, now + HOUR), plan(key('f'), "exam", now, now + HOUR)));
        assertEquals("value", dart.call("reminders", "replace", replace).kind);
        assertArmed(a, c);

        // exam is refused as a group, and the failed replace leaves the two stored plans, a and c,
        // as they were.
        replace.put("groups", Arrays.asList("exam"));
        DartSide.Answer unknownGroup = dart.call("reminders", "replace", replace);
        assertEquals("error", unknownGroup.kind);
        assertEquals("Check failed.", unknownGroup.message);
        assertEquals(2, summary("plans"));

        // A plan with no "at" is skipped and the rest are armed.
        Map<String, Object> h = plan(key('1'), "course", now + 5 * HOUR, now + 6 * HOUR);
        // The Answer prints "null" only for a success with a null value, so this asserts success
        // rather than an error.
        assertEquals("null", dart.call("reminders", "replace", Map.of("groups", List.of("course"),
                "plans", List.of(Map.of("key", key('0'), "group", "course", "expires", now + HOUR), h))).toString());
        // c is gone because this replace covers course again; the plan without "at" is not armed,
        // while h is.
        assertArmed(a, h);
    }

    @Test
    public void badOwnerOrMissingConfigurationAnswersAnErrorAndStoresNothing() {
        long now = System.currentTimeMillis();
        // Neither a non-hex owner nor a missing argument may leave plans or a pending job behind;
        // each answers its own error message.
        DartSide.Answer bad = dart.call("reminders", "synchronize", config("NOT-HEX", true, Arrays.asList("homework"),
                plan(key('a'), "homework", now + HOUR, now + 2 * HOUR)));
        assertEquals("error", bad.kind);
        assertEquals("Check failed.", bad.message);
        assertEquals("Missing reminder configuration", dart.call("reminders", "synchronize", null).message);
        assertEquals(0, summary("plans"));
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(7109));
    }

    @Test
    public void firedAlarmPostsOnceWithThePlanTextsAndOpensTheGroupScreen() throws Exception {
        long now = System.currentTimeMillis();
        // "at" is an hour past but "expires" is an hour ahead, so the plan is armed about a second
        // from now.
        Map<String, Object> due = plan(key('a'), "task", now - HOUR, now + HOUR);
        due.put("title", "  Lab report  ");
        dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("task"), due));
        assertArmed(due);
        // Sends the alarm's PendingIntent directly, as AlarmManager would at the trigger time; the
        // shadow never fires alarms on its own.
        shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation.send();
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
        // The same key is delivered a second time, yet only one notification may be shown.
        deliver(key('a'));

        assertEquals(1, shown().length);
        Notification posted = shown()[0].getNotification();
        // The notification is tagged with the plan key, and the title comes from the plan with its
        // surrounding spaces trimmed.
        assertEquals(key('a'), shown()[0].getTag());
        assertEquals("campus-reminders-v1", posted.getChannelId());
        assertEquals("Lab report", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有未完成待办进入截止提醒期，点击查看。", posted.extras.getString(Notification.EXTRA_TEXT));
        // The lock-screen public version carries a fixed title instead of the plan's own.
        assertEquals("待办临近截止", posted.publicVersion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, summary("delivered"));
        posted.contentIntent.send();
        // Tapping a plan of group "task" must make MainActivity ask Dart to open "tasks".
        assertEquals(Arrays.asList("cn.edu.zenvaro.ginkgo/navigation openDestination \"tasks\""), opened(app, dart));
    }

    @Test
    public void deliveryHonoursTheWindowAndTheCourseGrace() throws Exception {
        long now = System.currentTimeMillis();
        // a is not due yet, b (homework) expired a minute ago, c (course) five minutes ago and d
        // (course) twenty minutes ago. Only c may show, so a course keeps some grace after expiry,
        // shorter than twenty minutes, that homework lacks.
        store(new JSONObject(plan(key('a'), "homework", now + HOUR, now + 2 * HOUR)),
                new JSONObject(plan(key('b'), "homework", now - 2 * HOUR, now - 60_000)),
                new JSONObject(plan(key('c'), "course", now - 2 * HOUR, now - 5 * 60_000)),
                new JSONObject(plan(key('d'), "course", now - 2 * HOUR, now - 20 * 60_000)));
        for (char c : "abcd".toCharArray()) deliver(key(c));
        assertEquals(1, shown().length);
        assertEquals(key('c'), shown()[0].getTag());
        shown()[0].getNotification().contentIntent.send();
        assertEquals(Arrays.asList("cn.edu.zenvaro.ginkgo/navigation openDestination \"schedule\""), opened(app, dart));
    }

    @Test
    public void bootReArmsTheStoredPlansAndOtherActionsDoNothing() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, Object> a = plan(key('a'), "homework", now + HOUR, now + 2 * HOUR);
        store(new JSONObject(a), new JSONObject(plan(key('b'), "checkin", now - 2 * HOUR, now - HOUR)));
        // LOCALE_CHANGED sent explicitly to the re-arm receiver must arm nothing.
        context.sendBroadcast(new Intent("android.intent.action.LOCALE_CHANGED").setClass(context, ReminderRearmReceiver.class));
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
        assertArmed();

        // The boot broadcast reaches the app's receivers by package. Afterwards only a is armed,
        // and the count of one shows the expired checkin plan b is no longer stored.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
        assertArmed(a);
        assertEquals(1, summary("plans"));
    }
}
