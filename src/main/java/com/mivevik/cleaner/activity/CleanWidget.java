/*
 * Home-screen widget whose button opens LockCleanActicity. On each update it builds one
 * RemoteViews from the widget layout, attaches a click PendingIntent, and pushes the views to
 * every widget id it was given. Enabling the first instance shows a short toast.
 */
package com.mivevik.cleaner.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mivevik.cleaner.SecurityApplication;
import com.smarttap.allcleaner.R;

public class CleanWidget extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// The toast uses the application instance from SecurityApplication rather than the
		// receiver's context.
		Toast.makeText(SecurityApplication.getInstance(), ">>", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// 获取AppWidget对应的视图
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, LockCleanActicity.class), 0);
        // The same views object, with the same PendingIntent, is applied to each widget id.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setOnClickPendingIntent(R.id.imageButton_widget, pi);
        // 调用AppWidgetManager中的更新方法
        final int N = appWidgetIds.length;
        if (N > 0) {
            for (int appWidgetId : appWidgetIds) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
	}

}
