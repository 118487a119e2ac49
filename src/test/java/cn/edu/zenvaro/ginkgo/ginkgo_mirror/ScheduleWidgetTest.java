/*
 * Checks the schedule home-screen widget under Robolectric's AppWidgetManager shadow. After a
 * reminders synchronize, a newly placed widget shows the earliest course plan's title and time,
 * and tapping it makes MainActivity ask Dart to open the schedule. When nothing has been
 * synchronized, the title is the widget_none string.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import static cn.edu.zenvaro.ginkgo.ginkgo_mirror.RemindersTest.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import host.DartSide;
import host.DeviceKeyStore;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void keystore() {
        DeviceKeyStore.register();
    }

    private View place() {
        // createWidget has the provider fill the new widget at once, and getViewFor returns the
        // views it set, so the view reflects the plans stored at placing time.
        return widgets.getViewFor(widgets.createWidget(ScheduleWidgetProvider.class, R.layout.schedule_widget));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> plan(String key, String group, long at, String title) {
        Map<String, Object> plan = new HashMap<>();
        // key.repeat(64) turns the one-character key into the 64-character form, and "expires" is
        // always an hour after "at".
        plan.put("key", key.repeat(64));
        plan.put("group", group);
        plan.put("at", at);
        plan.put("expires", at + 3_600_000L);
        plan.put("title", title);
        return plan;
    }

    @Test
    public void widgetShowsTheNextSynchronizedCourseAndOpensTheSchedule() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        DartSide dart = new DartSide(app.get().engine);
        // A day ahead, so all three plans, including the homework an hour earlier, lie in the
        // future.
        long soon = System.currentTimeMillis() + 86_400_000L;
        Map<String, Object> args = new HashMap<>();
        args.put("owner", "a".repeat(32));
        args.put("checkin", false);
        args.put("homework", true);
        args.put("groups", Arrays.asList("course", "homework"));
        // The widget must show plan 3: plan 1 is a later course, and plan 2, though earliest, is
        // homework, not course.
        args.put("plans", Arrays.asList(plan("1", "course", soon + 7_200_000L, "Later course"),
                plan("2", "homework", soon - 3_600_000L, "Essay"), plan("3", "course", soon, "Linear Algebra")));
        assertEquals("value", dart.call("reminders", "synchronize", args).kind);
        View widget = place();
        assertEquals("Linear Algebra", text(widget, R.id.widget_title));
        // The expected time is the "at" of plan 3 formatted as month-day hour:minute in the
        // default locale.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(soon)), text(widget, R.id.widget_time));
        widget.findViewById(R.id.widget_root).performClick();
        assertEquals(Arrays.asList("cn.edu.zenvaro.ginkgo/navigation openDestination \"schedule\""), opened(app, dart));
    }

    @Test
    public void withNoCourseTheWidgetSaysSo() {
        // No activity is built and nothing is synchronized here, so a freshly placed widget must
        // fall back to the widget_none text.
        assertEquals(context.getString(R.string.widget_none), text(place(), R.id.widget_title));
    }
}
