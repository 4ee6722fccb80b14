package com.dalsanex.jokes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		Db myDb = new Db(context);
		// Perform this loop procedure for each App Widget that belongs to this provider
	    final int N = appWidgetIds.length;
	    for (int i=0; i<N; i++) {
	        int widgetId = appWidgetIds[i];
	        // Each widget id gets its own random joke, so several widgets can show different
	        // jokes.
	        mJoke joke = myDb.getRandomJoke();
	        String str = joke.jokeText;
	        // Only the preview is cut: a 250-char joke shows its first 100 chars plus "..." (103
	        // in all). The extras carry the full text.
	        if(str.length() > 100) str = str.substring(0,100)+"...";
	        // Create an Intent to launch WidgetScreen
	        Intent intent = new Intent(context, WidgetScreen.class);
	        intent.putExtra("joke", joke.jokeText);
			intent.putExtra("catId", joke.catId);
			intent.putExtra("id", joke.jokeId);
			intent.putExtra("isFav", joke.isFavorite);
	        intent.putExtra("catName", joke.catName);
	        intent.putExtra("widgetId", widgetId);
	        // The widget id as request code gives each widget its own PendingIntent, so
	        // FLAG_UPDATE_CURRENT replaces only that widget's extras.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	        // Get the layout for the App Widget and attach an on-click listener
	        // to the joke text
	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
	        views.setTextViewText(R.id.TextView02, str);
	        views.setOnClickPendingIntent(R.id.TextView02, pendingIntent);
	        
	        // Tell the AppWidgetManager to perform an update on the current app widget
	        appWidgetManager.updateAppWidget(widgetId, views);
	    }
		// Called after all widgets are updated.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
