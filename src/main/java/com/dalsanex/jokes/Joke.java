package com.dalsanex.jokes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.jokes.obj.SingleTon;
import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

import java.util.ArrayList;

/**
 * Shows one joke at a time from a list shared by JokesList or loaded from Db. Read and favorite
 * changes are held in memory and written in onPause.
 */
public class Joke extends Activity implements View.OnClickListener{

	// jokes from a category or from favorites
	private static int JOKE_MODE = Db.MODE_CATEGORY;
	
	/**
	 * Passed to Db.getJokesFromCat as the filter. Like JOKE_MODE it is static, so a launch whose
	 * extra is missing or zero keeps the value left by an earlier Joke screen.
	 */
	private static int JOKE_FLAG = Db.FLAG_UNREAD_ONLY;

	
	private Db myDb;

	private int CURRENT_JOKE_POSITION = 0;

	// includes title textview
	private TextView title;

	// includes the text textview
	private TextView text;

	// buttons on the joke view
	private ImageButton left, right, star, share, report;
	private ImageButton goCat;
	// reads the category name
	private Button catName;

	private ArrayList<mJoke> jokes;

	// id of the category on the joke screen
	private int catId;

	// name of the category on the joke screen
	private String categoryName;

	// the row loadJokes queries from: the starting joke, then the end of the loaded list.
	private int jokeOffset;

	// these 3 arraylists are used to mark stuff in the db on pause later
	ArrayList<Integer> markRead = new ArrayList<Integer>();
	/**
	 * addFav and removeFav hold only changes not yet written. A toggle that undoes a pending
	 * change removes the id instead of adding it to the other list.
	 */
	ArrayList<Integer> addFav = new ArrayList<Integer>();
	ArrayList<Integer> removeFav = new ArrayList<Integer>();
	

	// collects User stats.
	StatsCollector collector ;
	
	// mark this flag if all the jokes have been loaded.
	boolean NO_MORE_JOKES = false;
	String reportStr;

	// fade animations
	AlphaAnimation fadeIn;
	AlphaAnimation fadeOut;

	/**
	 * The joke being shown. refreshJoke sets it before the fade-out starts, and the fade-out
	 * listener reads it when the fade ends.
	 */
	mJoke shownJoke;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setContentView(R.layout.joke);
		myDb = new Db(getApplicationContext());
		MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView)findViewById(R.id.ad);
		adview.addMobclixAdViewListener(new AdListener());
		collector = new StatsCollector(getApplicationContext());
		
		setAnimation();
		setupView();
		loadData();
		refreshJoke();
	}

	/**
	 * sets up animation between jokes.
	 */
	public void setAnimation() {

		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(300);
		fadeIn.setInterpolator(new DecelerateInterpolator());

		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(300);
		fadeOut.setInterpolator(new AccelerateInterpolator());

		// The new text, title and star are applied only after the old text has faded out, then the
		// text fades in. The swap is never visible mid-fade.
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				text.setText(shownJoke.jokeText);
				text.startAnimation(fadeIn);

				title.setText(shownJoke.jokeTitle);
				
				if(shownJoke.isFavorite){
					star.setImageResource(R.drawable.star_on);
				}
				else{
					star.setImageResource(R.drawable.star);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Loads the data into this activity and gets the jokes
	 */
	public void loadData() {

		Bundle b = getIntent().getExtras();

		catId = b.getInt("catId");// save the category id
		categoryName = b.getString("catName");// and its name.

		jokeOffset = b.getInt("skipJokes");// how many jokes to skip before showing

		if(b.getInt("jokeMode") > 0){
			JOKE_MODE = b.getInt("jokeMode");
		}

		if(b.getInt("flag") > 0){
			JOKE_FLAG = b.getInt("flag");
		}
		
		// Starts at the requested row. This is replaced below when state was kept across a
		// configuration change.
		CURRENT_JOKE_POSITION = jokeOffset;

		Object data = getLastNonConfigurationInstance();

		// if orientation was changed..
		if (data != null) {
			retainData d = (retainData) data;
			jokes = d.jokes;
			CURRENT_JOKE_POSITION = d.currentJoke;
			jokeOffset = CURRENT_JOKE_POSITION;
		} else {
			// JokesList leaves its list here. A copy of it avoids another query and keeps the
			// clicked row's index pointing at the same joke, while the prefetch appends to this
			// screen's list and not to the one behind the list screen's adapter.
			if(SingleTon.jokes!=null){
				jokes = new ArrayList<mJoke>(SingleTon.jokes);
			}
			else{
				jokes = loadJokes();
			}
		}
	}

	/**
	 * refreshes the joke on the screen using SET TEXT
	 */
	public void refreshJoke() {

		try {
			// Any failure here, such as an index outside an empty list, is printed and leaves the
			// screen as it was.
			shownJoke = jokes.get(CURRENT_JOKE_POSITION);
			catName.setText(shownJoke.catName);

			// Without the animations the joke and star are shown at once.
			if (fadeOut != null) {
				text.startAnimation(fadeOut);
				title.startAnimation(fadeOut);
			} else {
				
				text.setText(shownJoke.jokeText);
				title.setText(shownJoke.jokeTitle);

				if(shownJoke.isFavorite){
					star.setImageResource(R.drawable.star_on);
				}
				else{
					star.setImageResource(R.drawable.star);
				}

			}

			// Each id is kept once so onPause marks each joke read only once.
			if (!markRead.contains(shownJoke.jokeId)) {
				markRead.add(shownJoke.jokeId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads jokes from the database
	 */
	private ArrayList<mJoke> loadJokes(){

		ArrayList<mJoke> jokes = new ArrayList<mJoke>();
		
		// An unknown mode returns an empty list, which LoadJokes treats as no more jokes.
		switch (JOKE_MODE) {
		case Db.MODE_CATEGORY:
			// Only the category query uses JOKE_FLAG. The favorites query takes just the offset.
			jokes = myDb.getJokesFromCat(jokeOffset, catId, categoryName, JOKE_FLAG);
			break;

		case Db.MODE_FAVORITES:
			jokes = myDb.getJokesFromFavorites(jokeOffset);
			break;

		default:
			break;
		}
		
		return jokes;
	}

	/**
	 * sets up listerner etc
	 */
	public void setupView() {

		title = (TextView) findViewById(R.id.TextView02);
		text = (TextView) findViewById(R.id.TextView01);
		text.setOnClickListener(this);

		left = (ImageButton) findViewById(R.id.ImageButton01);
		star = (ImageButton) findViewById(R.id.ImageButton03);
		share = (ImageButton) findViewById(R.id.ImageButton02);
		right = (ImageButton) findViewById(R.id.ImageButton04);
		catName = (Button) findViewById(R.id.Button01);
		report = (ImageButton) findViewById(R.id.ImageButton06);
		goCat = (ImageButton) findViewById(R.id.ImageButton05);

		catName.setOnClickListener(this);

		left.setOnClickListener(this);
		star.setOnClickListener(this);
		share.setOnClickListener(this);
		right.setOnClickListener(this);

		report.setOnClickListener(this);
		goCat.setOnClickListener(this);
	}

	/**
	 * onclick listener of various views
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.Button01:
			// switch from JOKE activity to Jokes list activity
			Intent i = new Intent(getApplicationContext(), JokesList.class);
			i.putExtra("catId", jokes.get(CURRENT_JOKE_POSITION).catId);
			i.putExtra("catName", jokes.get(CURRENT_JOKE_POSITION).catName);
			startActivity(i);
			break;


		case R.id.TextView01:// tapping the joke text copies it
			copyToClipboard();
			break;

		case R.id.ImageButton01://left arrow
			loadPrev();
			break;

		case R.id.ImageButton05://the call goto categories button
			startActivity(new Intent(getApplicationContext(),Categories.class));
			break;

		case R.id.ImageButton02://share button
			Intent k = new Intent(Intent.ACTION_SEND);
			k.setType("text/plain");
			String msg = jokes.get(CURRENT_JOKE_POSITION).jokeText+"\n\n\n\n Sent from "+getResources().getString(R.string.app_name)+" on Android";
			k.putExtra(Intent.EXTRA_TEXT, msg);
			k.putExtra(Intent.EXTRA_SUBJECT, jokes.get(CURRENT_JOKE_POSITION).jokeTitle);
			startActivity(Intent.createChooser(k, "Send via"));			
			break;

		case R.id.ImageButton03:// favoriting button
			if(jokes.get(CURRENT_JOKE_POSITION).isFavorite){
				star.setImageResource(R.drawable.star);
				jokes.get(CURRENT_JOKE_POSITION).isFavorite = false;
				// A star then unstar before a pause leaves the id in neither list, so nothing is
				// written for it.
				if(addFav.contains(jokes.get(CURRENT_JOKE_POSITION).jokeId)){
					// The cast makes this call ArrayList.remove(Object) to drop the id.
					// remove(int) would treat the id as an index.
					addFav.remove((Integer)jokes.get(CURRENT_JOKE_POSITION).jokeId);
				}
				else{
					removeFav.add(jokes.get(CURRENT_JOKE_POSITION).jokeId);
				}
					
			}
			else{
				jokes.get(CURRENT_JOKE_POSITION).isFavorite = true;
				star.setImageResource(R.drawable.star_on);
				if(removeFav.contains(jokes.get(CURRENT_JOKE_POSITION).jokeId)){
					removeFav.remove((Integer)jokes.get(CURRENT_JOKE_POSITION).jokeId);
				}
				else{
					addFav.add(jokes.get(CURRENT_JOKE_POSITION).jokeId);
				}
			}
			break;


			
		case R.id.ImageButton04://right arrow
			loadNext();

			break;

		case R.id.ImageButton06://report button
			new ReportJoke().execute(jokes.get(CURRENT_JOKE_POSITION).jokeId);
			break;
		default:
			break;
		}
	}

	public void copyToClipboard(){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE); 
		clipboard.setText(jokes.get(CURRENT_JOKE_POSITION).jokeText);
		makeToast("Text Copied to Clipboard");
	}

	/**
	 * load next joke.
	 */
	public void loadNext() {
		// if you reach last 10 jokes, prefetch them.
		if(jokes.size() < CURRENT_JOKE_POSITION + 10){
			LoadJokes listLoader = new LoadJokes();
			listLoader.execute("");
		}

		// Steps forward only when the next joke is already loaded.
		if (jokes.size() > CURRENT_JOKE_POSITION + 1) {
			CURRENT_JOKE_POSITION++;
			refreshJoke();
		} else {
			makeToast("You can't go forward as you are at the last joke in the list. To see the all the jokes. Click the button which says "+categoryName);
		}
	}

	/**
	 * load previous joke
	 */
	public void loadPrev() {
		if (CURRENT_JOKE_POSITION > 0) {
			CURRENT_JOKE_POSITION--;
			refreshJoke();
		} else {
			makeToast("You can't go back as you are at the first joke in the list. To see the all the jokes. Click the button which says "+categoryName);
		}
	}


	/**
	 * on orientation changes. Data like the jokes loaded and current position are stored
	 * and then return loaded when the activity is refreshed.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the loaded list and position to the next instance after a configuration change.
		return new retainData(jokes,CURRENT_JOKE_POSITION);
	}

	/**
	 * Data previously loaded on scree ConfigurationInstance
	 */
	private class retainData{

		ArrayList<mJoke> jokes;
		int currentJoke;

		retainData(ArrayList<mJoke> jokeList, int currentJoke){
			jokes = jokeList;
			this.currentJoke = currentJoke; 
		}
	}

	public void makeToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jokes, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.item01:
			Intent i = new Intent(getApplicationContext(), JokesList.class);
			i.putExtra("catName", jokes.get(CURRENT_JOKE_POSITION).catName);
			i.putExtra("catId", jokes.get(CURRENT_JOKE_POSITION).catId);
			startActivity(i);
			break;

		case R.id.item02:
			startActivity(new Intent(getApplicationContext(), Favorites.class));
			break;

		case R.id.item03:
			startActivity(new Intent(getApplicationContext(), Categories.class));
			break;


		default:
			break;
		}

		return true;
	}


	private class LoadJokes extends AsyncTask <String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try{
				// Once a query returns nothing, no further queries run for this screen.
				if(!NO_MORE_JOKES){

					// The next page starts after the jokes already loaded.
					jokeOffset = jokes.size();
					ArrayList<mJoke> newJokes = loadJokes();
					if(newJokes == null || newJokes.size()==0){
						NO_MORE_JOKES = true;
					}
					else{
						// Appends in place, so later navigation sees the new jokes without another
						// refresh.
						jokes.addAll(newJokes);
					}
				}
			}
			catch(Exception e){}

			return null;
		}

	}


	/**
	 * Reports a joke to the stats server off the main thread and shows the server's answer.
	 */
	private class ReportJoke extends AsyncTask <Integer, String, String>{

		@Override
		protected String doInBackground(Integer... params) {
			reportStr = collector.reportJoke(params[0]);
			return reportStr;
		}

		@Override
		protected void onPostExecute(String result) {
			makeToast(result);
		}
	}

	@Override
	public void onPause(){
		super.onPause();

		// All pending changes are written in one call. The fav changes are then cleared so the next
		// pause does not write them again; markRead keeps every joke shown, so a star given after a
		// resume is still among the ids that markReadAll writes.
		myDb.markReadAll(markRead,addFav,removeFav);
		addFav.clear();
		removeFav.clear();
		
	}

	@Override
	public void onResume(){
		super.onResume();

	}

}
