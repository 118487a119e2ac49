/*
 * Builds the schedule widget's views: the next stored course plan (title and start time), or a
 * line saying there is none. A tap opens MainActivity on the schedule screen.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.edu.zenvaro.ginkgo.ginkgo_mirror.MainActivity;
import cn.edu.zenvaro.ginkgo.ginkgo_mirror.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppSupport {

    /**
     * Rebuilds the widget from the stored plans on every call, so each update shows the plans as
     * last saved.
     */
    public static RemoteViews scheduleWidgetViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_widget);
        JSONObject next = null;
        try {
            // A store with no plans entry reads as "[]", so it reaches the none branch without an
            // error.
            JSONArray plans = new JSONArray(context.getSharedPreferences("local-reminders", Context.MODE_PRIVATE).getString("plans", "[]"));
            long now = System.currentTimeMillis();
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.getJSONObject(i);
                // Keeps the unexpired course plan with the smallest at. optLong gives 0 for a
                // missing field, so a plan with no expires is skipped, and one with no at counts
                // as the earliest. With two unexpired course plans at 900 and 600, the loop ends
                // holding the one at 600.
                if ("course".equals(plan.optString("group")) && plan.optLong("expires") > now
                        && (next == null || plan.optLong("at") < next.optLong("at"))) {
                    next = plan;
                }
            }
        } catch (JSONException e) {
            // A malformed entry drops any plan picked so far, so bad JSON shows the none line
            // rather than a half-scanned result.
            next = null;
        }
        if (next == null) {
            views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_none));
            views.setTextViewText(R.id.widget_time, "");
        } else {
            String title = next.optString("title", "");
            // An empty or missing title falls back to the generic course label.
            views.setTextViewText(R.id.widget_title, title.isEmpty() ? context.getString(R.string.widget_course) : title);
            views.setTextViewText(R.id.widget_time,
                    new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(next.optLong("at"))));
        }
        Intent open = new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("ginkgo_destination", "schedule");
        // The request code is fixed, so every rebuild refers to the same PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its intent instead of adding another.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, "schedule".hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }
}
