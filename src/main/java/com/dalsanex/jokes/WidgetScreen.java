package com.dalsanex.jokes;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

public class WidgetScreen extends Activity implements View.OnClickListener{

	private ImageButton star;
	private ImageButton share;
	private ImageButton report;
	private ImageButton goCat;
	private TextView text;
	Toast t;
	/*
	 * var to hold joke object
	 */
	mJoke joke;
	Db db;
	int widgetId;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.widgetscreen);
		// A missing key yields the Bundle default: 0, false or null.
		Bundle b = getIntent().getExtras();
		
		/*
		 * creating new joke object
		 */
		joke = new mJoke();
		
		/*
		 * Declaring interaction layer to the underlying db class
		 */
		db = new Db(this);
		
		/*
		 * getting the joke text from the launching intent
		 */
		joke.jokeText = b.getString("joke");
		
		/*
		 * getting the joke id from the launching intent
		 */
		joke.jokeId = b.getInt("id");
		
		/*
		 * getting the favorite status of the joke from the launching intent
		 */
		joke.isFavorite = b.getBoolean("isFav");
		
		// Identifies the widget that launched this screen, so updateAppWidget refreshes that same
		// one.
		widgetId = b.getInt("widgetId");

		/*
		 * initializing and setting up views
		 */
		setupView();
		
		/*
		 * setting up joke and favorite icon correctly
		 */
		setJoke();
		
		// A failed widget refresh is ignored so the screen still shows the joke.
		try{ updateAppWidget(); }	
		catch(Exception e){}
		
		/*
		 * marking the joke as read
		 */
		db.markRead(joke.jokeId);
	}

	public void setupView(){
		text = (TextView)findViewById(R.id.TextView01);
		text.setOnClickListener(this);
		star = (ImageButton)findViewById(R.id.ImageButton03);
		share = (ImageButton)findViewById(R.id.ImageButton02);
		report = (ImageButton)findViewById(R.id.ImageButton06);
		goCat = (ImageButton)findViewById(R.id.ImageButton05);
		
		star.setOnClickListener(this);
		share.setOnClickListener(this);
		report.setOnClickListener(this);
		goCat.setOnClickListener(this);
		return;
	}
	
	/**
	 * The star icon must mirror joke.isFavorite, which comes from the launching intent.
	 */
	public void setJoke(){
		try{
			text.setText(joke.jokeText);
			if(joke.isFavorite){
				star.setImageResource(R.drawable.star_on);
			}else{
				star.setImageResource(R.drawable.star);
			}
			}catch(Exception e){
		    	e.printStackTrace(); 
		    }
	}
	/**
	 * Opening a joke gives the widget a new random joke, so the next tap shows a different one.
	 * The intent setup matches WidgetProvider so both build the same extras.
	 */
	private void updateAppWidget(){

		Db myDb = new Db(this);
        mJoke joke = myDb.getRandomJoke();
        String str = joke.jokeText;
        // Same 100-char preview rule as WidgetProvider: longer text is cut and gets "...".
        if(str.length() > 100) str = str.substring(0,100)+"...";
        // Create an Intent to launch WidgetScreen
        Intent intent = new Intent(this, WidgetScreen.class);
        intent.putExtra("joke", joke.jokeText);
		intent.putExtra("catId", joke.catId);
		intent.putExtra("id", joke.jokeId);
		intent.putExtra("isFav", joke.isFavorite);
        intent.putExtra("catName", joke.catName);
        intent.putExtra("widgetId", widgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
        // Get the layout for the App Widget and attach an on-click listener
        // to the joke text
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.TextView02, str);
        views.setOnClickPendingIntent(R.id.TextView02, pendingIntent);
        
        // Tell the AppWidgetManager to perform an update on the current app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(widgetId, views);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		/*
		 *joke text controls 
		 */
		case R.id.TextView01:
			// Tapping the joke text copies the full text, not the truncated widget preview.
			copyToClipboard();
			break;
			
		/*
		 *favorite controls 
		 */
		case R.id.ImageButton03:
			// The icon, the in-memory flag and the database change together, so repeated taps keep
			// toggling in step.
			if(joke.isFavorite){
				star.setImageResource(R.drawable.star);
				joke.isFavorite = false;
				db.removeFromFavorite(joke.jokeId);
				
				showToast("Joke removed from favorites");
			}else{
				joke.isFavorite = true;
				star.setImageResource(R.drawable.star_on);
				db.addToFavorite(joke.jokeId);
				showToast("Joke added to favorites");
			}
			break;
		/*
		 * category button
		 */
		case R.id.ImageButton05:
			startActivity(new Intent(getApplicationContext(),Categories.class));
			break;
		case R.id.ImageButton02:
			/*
			 * Share functionality
			 */
			Intent i = new Intent(Intent.ACTION_SEND);
 	        i.setType("text/plain");
 	        String msg = joke.jokeText + "\n\n\n\n Sent from "+getResources().getString(R.string.app_name)+" on Android"; 
 	        i.putExtra(android.content.Intent.EXTRA_TEXT, msg);
 	        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Joke for you");
 	        startActivity(Intent.createChooser(i, "Send via"));
			break;
		case R.id.ImageButton06:
			new ReportJoke().execute(joke.jokeId);
			break;
		}
	}

	/**
	 * Reports the joke to the stats server off the main thread and shows the server's answer.
	 */
	private class ReportJoke extends AsyncTask<Integer, String, String>{
		@Override
		protected String doInBackground(Integer... params) {
			return new StatsCollector(getApplicationContext()).reportJoke(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			showToast(result);
		}
	}

	/**
	 * One Toast is reused. Cancelling before show makes rapid taps replace the message instead of
	 * queueing several.
	 */
	private void showToast(String msg){
		if(t == null)t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.cancel();
     	t.setText(msg);
		t.show();
	}
	
	public void copyToClipboard(){
	    ClipboardManager clipboard
	           = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    // Uses the text-only android.text.ClipboardManager and overwrites any current clip.
	    clipboard.setText(joke.jokeText);
	    showToast("Text Copied to Clipboard");
	}
}
