package com.dalsanex.jokes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.jokes.obj.SingleTon;
import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

import java.util.ArrayList;

/**
 * Lists a category's jokes in pages of limit rows. More rows load as the user nears the end, and
 * the list reloads from the top when the filter changes.
 */
public class JokesList extends Activity implements View.OnClickListener{

	// arraylist of jokes
	private ArrayList<mJoke> jokes = new ArrayList<mJoke>();

	// id of the category
	private int catId;

	// name of the category
	private String catName;

	// category and filter buttons
	private Button all,cat,fav,unread,read;

	// listview that holds the jokes.
	private ListView lv;

	// the progress bar on the bottom centre.
	private ProgressBar pbar;

	// the adapter for the listview
	private MyAdapter adapter;

	// object of the db for the query.
	private Db myDb;

	/**
	 * Filter passed to Db.getJokesList. The read button sets 1, unread sets 2 and all sets 3;
	 * the default shows all.
	 */
	private int flag = Db.FLAG_ANY;
	
	LoadData listLoader;
	
	/**
	 * Set when a page comes back empty or fails. It stops scroll loads until reloadData clears it.
	 */
	private boolean error;
	
	
	/**
	 * Rows requested per page.
	 */
	int limit = 100;

	// called when the activity is first created
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setContentView(R.layout.jokeslist);
		MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView)findViewById(R.id.ad);
        adview.addMobclixAdViewListener(new AdListener());
		
		//init the db object
		myDb = new Db(getApplicationContext());

		Bundle b = getIntent().getExtras();

		//grab the category id and the name from the intent.
		catId = b.getInt("catId");
		catName = b.getString("catName");

		// init the adapter
		adapter = new MyAdapter(getApplicationContext());
		setupView();

		Object data = getLastNonConfigurationInstance();

		//if the data is not null. If i has been loaded already
		//by the previous orientation as this instance is destroyed
		//so dont load them .. Instead get from the last orientation.
		if (data != null) {
			// The list restored after a configuration change is used as it is, so no loader starts
			// here; the next scroll near its end starts one.
			jokes = (ArrayList<mJoke>) data;
		} else {
			
			listLoader = new LoadData();
			listLoader.execute("");
		}
	}

	/**
	 * Setup the viewers of this activity including the buttons
	 * click listener and the listview on click listener.
	 */
	public void setupView(){
		// set up the buttons and click listener.
		cat = (Button) findViewById(R.id.Button01);
		cat.setText(catName);
		// The category button serves only as a label on this screen.
		cat.setEnabled(false);
		fav = (Button) findViewById(R.id.Button02);
		read = (Button) findViewById(R.id.Button03);
		unread = (Button) findViewById(R.id.Button04);
		all = (Button)findViewById(R.id.Button05);

		fav.setOnClickListener(this);
		read.setOnClickListener(this);
		unread.setOnClickListener(this);
		all.setOnClickListener(this);

		// set up the list view adapter
		lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(adapter);
		
		//set up the list view onclick listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				Intent i = new Intent(getApplicationContext(),Joke.class);
				i.putExtra("catId", catId);
				i.putExtra("catName", catName);
				// The list is handed over through SingleTon, so the clicked position indexes the
				// same joke in the Joke screen.
				i.putExtra("skipJokes", position);
				i.putExtra("jokeMode", Db.MODE_CATEGORY);
				i.putExtra("flag", Db.FLAG_ANY);
				
				//save the current jokes into a singleton object
				//so we wont have to load them again in the joke 
				//activity. can read from singleton.
				SingleTon.jokes = jokes;
				startActivity(i);
			}
			
		});

		// set up the listview scroll listener.
		// When the view is reaching the end of the listview 
		//this happens
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Loads when fewer than 20 rows remain below the visible ones. For example, first
				// 70, visible 12 and total 100 gives 102 > 100. The zero check keeps this from
				// firing before the first page arrives.
				if(totalItemCount>0 && firstVisibleItem + visibleItemCount + 20 > totalItemCount){
					if(!error){
						try{
							//only start a new thread to load
							//if the old one isn't alive any more.
							if(listLoader == null || listLoader.getStatus()!= AsyncTask.Status.RUNNING){
								// An AsyncTask can run only once, so each page needs a new one.
								listLoader = new LoadData();
								listLoader.execute((String)null);
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		});
		pbar = (ProgressBar)findViewById(R.id.ProgressBar01);
		pbar.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.Button02:
			startActivity(new Intent(getApplicationContext(),Favorites.class));
			break;

		case R.id.Button03:
			flag = Db.FLAG_READ_ONLY;
			reloadData();
			break;

		case R.id.Button04:
			flag = Db.FLAG_UNREAD_ONLY;
			reloadData();
			break;

		case R.id.Button05:
			flag = Db.FLAG_ANY;
			reloadData();
			break;
		
		default:
			break;
		}
	}

	
	public void reloadData(){
		error = false;
		if(listLoader != null){
			// Cancelling keeps the old page's onPostExecute from adding its rows to the cleared
			// list.
			listLoader.cancel(true);
		}
		listLoader = new LoadData();
		
		// Clearing first makes the next query start at offset zero and shows the progress bar,
		// since both depend on jokes.size().
		jokes.clear();
		adapter.notifyDataSetChanged();
		listLoader.execute((String)null);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jokeslist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.item01:
			launchEmailIntent();
			break;
			
		case R.id.item02:
			startActivity(new Intent(getApplicationContext(),Categories.class));
			break;


		default:
			break;
		}

		return true;
	}

	public void launchEmailIntent(){

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		String[] email = {"feedback@mail.example"};
		i.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		String str = "Hello";
		i.putExtra(android.content.Intent.EXTRA_TEXT, str);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(i, "Send us a message"));
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// onCreate picks this list up after a configuration change.
		return jokes;
	}

	// listview adapter; each row shows the joke title, text and a
	// colored marker for its favorite/read state.
	public class MyAdapter extends BaseAdapter{

		LayoutInflater mInflater;

		public MyAdapter(Context context){

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}

		@Override
		public int getCount() {
			return jokes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as both item and id. Rows read their data from jokes directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row reuses its ViewHolder, so child views are looked up once per inflated
		 * row.
		 */
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			
			//if the row is still null, inflate the jokes list item and
			//inflate the variables.
			if (row==null) {
				row = mInflater.inflate(R.layout.jokes_listview, parent,false);
				holder = new ViewHolder();

				holder.title=(TextView) row.findViewById(R.id.TextView01);
				holder.text=(TextView) row.findViewById(R.id.TextView02);
				holder.iv=(ImageView) row.findViewById(R.id.ImageView02);
				row.setTag(holder);
				
			} else {
				holder = (ViewHolder) row.getTag();
			}

			
			// A null entry leaves the recycled row showing whatever it held before. A favorite
			// gets its marker even when it is also read.
			if (jokes.get(position) != null) {
				
				//set the text of the joke; title of the joke.
				holder.text.setText(jokes.get(position).jokeText);
				holder.title.setText(jokes.get(position).jokeTitle);
				
				//favorite jokes get a red marker
				if (jokes.get(position).isFavorite) {
					
					holder.iv.setBackgroundColor(Color.rgb(211,0,114));
				} 
				
				else if(jokes.get(position).isRead){
					
					//read jokes get a blue marker, unread ones white.
					holder.iv.setBackgroundColor(Color.rgb(0,164,211));
				}
				else{
					holder.iv.setBackgroundColor(Color.WHITE);
				}
			}
			return row;
		}
	}

	static class ViewHolder{
		ImageView iv;
		TextView title;
		TextView text;
	}


	// loads the next page of jokes from the db
	public class LoadData extends AsyncTask<String, String, ArrayList<mJoke>>{

		@Override
		protected ArrayList<mJoke> doInBackground(String... params) {
			
			ArrayList<mJoke> list = null;
			
			try{

				// The offset is the number of rows already loaded. After two pages of 100, the
				// next query starts at 200.
				list = myDb.getJokesList(catId,jokes.size(),limit,flag);
			}
			catch(Exception e){}
			
			
			return list;
		}

		@Override
		protected void onPreExecute() {
			
			// The bar shows only while the first page loads. Later pages load behind the visible
			// list.
			if(jokes.size() > 0){
				pbar.setVisibility(View.INVISIBLE);
			}
			else{
				pbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<mJoke> ret) {
			
			// An empty or failed page sets error, which ends scroll loading for the current
			// filter.
			if(ret!=null && ret.size()>0){
				jokes.addAll(ret);
				adapter.notifyDataSetChanged();
				pbar.setVisibility(View.INVISIBLE);
			}
			else{
				error = true;
			}
		}
	}

	@Override
    public void onResume(){
    	super.onResume();
    	
    	
    }

	@Override
    public void onPause(){
    	super.onPause();
    	
    }

}
