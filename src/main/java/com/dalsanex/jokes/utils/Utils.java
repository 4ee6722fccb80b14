package com.dalsanex.jokes.utils;

import android.content.Context;
import android.content.Intent;

import com.dalsanex.jokes.R;

public class Utils {
	public static void launchEmailIntent(Context mContext) {
		// Shows a chooser instead of sending through one fixed mail app.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		String[] email = { "feedback@mail.example" };
		i.putExtra(Intent.EXTRA_EMAIL, email);
		i.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(
				R.string.app_name));
		String str = "Hello Alex";
		i.putExtra(Intent.EXTRA_TEXT, str);
		// Needed when mContext is not an Activity, for example an application or widget context:
		// the chooser is what starts from it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(i, "Send us a message").addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
