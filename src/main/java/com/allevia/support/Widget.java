/*
 * Home-screen widget provider that, on each update, rebuilds every listed widget's layout so that
 * tapping its image opens the Main activity.
 */
package com.allevia.support;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;

public class Widget extends AppWidgetProvider 
{
	/**
	 * Builds fresh views for one widget id and pushes them, so the layout must contain
	 * widget_image_view.
	 */
	static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, 
		 int appWidgetId) 
	{
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), 
				R.layout.widget_main_layout);
		Intent clickIntent = new Intent(context, Main.class);
		// Every widget uses request code 0, so they share one PendingIntent, which
		// FLAG_UPDATE_CURRENT refreshes.
		PendingIntent click = PendingIntent.getActivity(context, 0, clickIntent, 
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_image_view, click);
		appWidgetManager.updateAppWidget(appWidgetId, updateViews); 
	}

	public Widget()
	{
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
			             int[] appWidgetIds)
	{
		// An empty id array updates nothing.
		for(int appWidgetId : appWidgetIds)
			Widget.updateWidgetView(context, appWidgetManager, appWidgetId);
	}

	/**
	 * Nothing is cleaned up when the last widget is removed.
	 */
	@Override
	public void onDisabled(Context context)
	{

	}

	@Override
	public void onEnabled(Context context)
	{

	}
}
