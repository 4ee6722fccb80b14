/*
 * Handles the widget-click broadcast by readdressing the received intent to the WidgetScreen
 * activity and starting it, so its extras, such as the "joke" string, travel along; other actions
 * are ignored.
 */
package com.dalsanex.jokes.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetClick extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.dalsanex.jokes.widget_click")) {
			ComponentName cn = new ComponentName("com.dalsanex.jokes",
					"com.dalsanex.jokes.WidgetScreen");
			// Setting the component makes the intent explicit, aimed at that one activity.
			intent.setComponent(cn);
			// A receiver's context is no Activity: the screen starts in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Log.i("Alex",
					"Adding broadcast" + intent.getStringExtra("joke") + "");
		}

	}
}
