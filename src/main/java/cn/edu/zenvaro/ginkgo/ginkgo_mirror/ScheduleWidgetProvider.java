/*
 * Refreshes every placed schedule widget with a freshly built set of views for each id. An empty
 * id array updates nothing.
 */
package cn.edu.zenvaro.ginkgo.ginkgo_mirror;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import unnamed.AppSupport;

public final class ScheduleWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) manager.updateAppWidget(widgetId, AppSupport.scheduleWidgetViews(context));
    }
}
