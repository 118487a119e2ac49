package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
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

import unnamed.ReminderExecutor;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    static final String OWNER = "0123456789abcdef0123456789abcdef";
    static final long HOUR = 3600_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private DartSide dart;

    @Before
    public void start() {
        DeviceKeyStore.register();
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().engine);
    }

    static String key(char c) {
        return new String(new char[64]).replace('\0', c);
    }

    static Map<String, Object> plan(String key, String group, long at, long expires) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("key", key);
        plan.put("group", group);
        plan.put("at", at);
        plan.put("expires", expires);
        return plan;
    }

    static Map<String, Object> config(String owner, boolean homework, List<String> groups, Object... plans) {
        Map<String, Object> config = new HashMap<>();
        config.put("owner", owner);
        config.put("checkin", false);
        config.put("homework", homework);
        config.put("groups", groups);
        config.put("plans", Arrays.asList(plans));
        return config;
    }

    private List<String> armedKeys() {
        List<String> keys = new ArrayList<>();
        for (Object alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            keys.add(shadowOf(((org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) alarm).operation).getSavedIntent().getStringExtra("key"));
        }
        keys.sort(null);
        return keys;
    }

    private Object summary(String name) {
        return ((Map<?, ?>) dart.call("reminders", "summary", null).value).get(name);
    }

    private void deliver(String key) throws Exception {
        context.sendBroadcast(new Intent(context, ReminderReceiver.class).putExtra("key", key));
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
    }

    private StatusBarNotification[] shown() {
        return context.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    private void store(JSONObject... plans) {
        context.getSharedPreferences("local-reminders", 0).edit().putString("plans", new JSONArray(Arrays.asList(plans)).toString()).commit();
    }

    @Test
    public void synchronizeArmsEachPlanAndSchedulesTheJobAndClearOwnerUndoesIt() {
        long now = System.currentTimeMillis();
        DartSide.Answer answer = dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("homework", "course"),
                plan(key('a'), "homework", now + HOUR, now + 2 * HOUR), plan(key('b'), "course", now + HOUR, now + 2 * HOUR)));
        assertEquals("value", answer.kind);
        assertEquals(Arrays.asList(key('a'), key('b')), armedKeys());
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(7109));
        assertEquals(2, summary("plans"));

        assertNull(dart.call("reminders", "clearOwner", null).value);
        assertEquals(0, summary("plans"));
        assertEquals(Arrays.asList(), armedKeys());
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(7109));
        assertNull(context.getSharedPreferences("reminder-background-v1", 0).getString("owner", null));
    }

    @Test
    public void replaceKeepsOtherGroupsAndDropsInvalidPlans() {
        long now = System.currentTimeMillis();
        dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("homework", "course"),
                plan(key('a'), "homework", now + HOUR, now + 2 * HOUR), plan(key('b'), "course", now + HOUR, now + 2 * HOUR)));
        Map<String, Object> replace = new HashMap<>();
        replace.put("groups", Arrays.asList("course", "task"));
        replace.put("plans", Arrays.asList(plan(key('c'), "course", now + HOUR, now + 2 * HOUR),
                plan("abc", "course", now, now + HOUR), plan(key('d'), "task", now - 2 * HOUR, now - HOUR),
                plan(key('e'), "homework", now, now + HOUR), plan(key('f'), "exam", now, now + HOUR)));
        assertEquals("value", dart.call("reminders", "replace", replace).kind);
        assertEquals(Arrays.asList(key('a'), key('c')), armedKeys());

        replace.put("groups", Arrays.asList("exam"));
        DartSide.Answer unknownGroup = dart.call("reminders", "replace", replace);
        assertEquals("error", unknownGroup.kind);
        assertEquals("Check failed.", unknownGroup.message);
        assertEquals(2, summary("plans"));
    }

    @Test
    public void badOwnerOrMissingConfigurationAnswersAnErrorAndStoresNothing() {
        long now = System.currentTimeMillis();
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
        Map<String, Object> due = plan(key('a'), "task", now - HOUR, now + HOUR);
        due.put("title", "  Lab report  ");
        dart.call("reminders", "synchronize", config(OWNER, true, Arrays.asList("task"), due));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0);
        alarm.operation.send();
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
        deliver(key('a'));

        assertEquals(1, shown().length);
        Notification posted = shown()[0].getNotification();
        assertEquals(key('a'), shown()[0].getTag());
        assertEquals("campus-reminders-v1", posted.getChannelId());
        assertEquals("Lab report", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有未完成待办进入截止提醒期，点击查看。", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("待办临近截止", posted.publicVersion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tasks", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("ginkgo_destination"));
        assertEquals(1, summary("delivered"));
    }

    @Test
    public void deliveryHonoursTheWindowAndTheCourseGrace() throws Exception {
        long now = System.currentTimeMillis();
        store(new JSONObject(plan(key('a'), "homework", now + HOUR, now + 2 * HOUR)),
                new JSONObject(plan(key('b'), "homework", now - 2 * HOUR, now - 60_000)),
                new JSONObject(plan(key('c'), "course", now - 2 * HOUR, now - 5 * 60_000)),
                new JSONObject(plan(key('d'), "course", now - 2 * HOUR, now - 20 * 60_000)));
        for (char c : "abcd".toCharArray()) deliver(key(c));
        assertEquals(1, shown().length);
        assertEquals(key('c'), shown()[0].getTag());
        assertEquals("schedule", shadowOf(shown()[0].getNotification().contentIntent).getSavedIntent().getStringExtra("ginkgo_destination"));
    }

    @Test
    public void bootReArmsTheStoredPlansAndOtherActionsDoNothing() throws Exception {
        long now = System.currentTimeMillis();
        store(new JSONObject(plan(key('a'), "homework", now + HOUR, now + 2 * HOUR)),
                new JSONObject(plan(key('b'), "checkin", now - 2 * HOUR, now - HOUR)));
        context.sendBroadcast(new Intent("android.intent.action.LOCALE_CHANGED").setClass(context, ReminderRearmReceiver.class));
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
        assertEquals(Arrays.asList(), armedKeys());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        DartSide.settle(() -> true);
        ReminderExecutor.executor.submit(() -> { }).get();
        assertEquals(Arrays.asList(key('a')), armedKeys());
        assertEquals(1, summary("plans"));
    }
}
