/*
 * Lists the user's favorite jokes, read from Db on a background thread. A Handler on the main
 * thread receives message 0 (loading started) and 1 (list ready) to update the progress bar, the
 * empty-state text and the adapter. A tap opens the Joke screen in favorites mode with the row
 * index, sharing the list through SingleTon.jokes; a long press records the row and shows one
 * reused dialog to view, remove or share it. The list survives configuration changes through
 * onRetainNonConfigurationInstance, and onCreate reuses it instead of reloading. setupHandler and
 * setupView must run before loadData, because the thread and the handler use handler, pbar, nofav
 * and adapter.
 */
package com.dalsanex.jokes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.jokes.obj.SingleTon;
import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

import java.util.ArrayList;

public class Favorites extends Activity{

	private ArrayList<mJoke> jokes;
	private ListView lv;
	private ProgressBar pbar;
	private TextView nofav;
	private Handler handler;
	private Db myDb;
	private MyAdapter adapter;
	int selected;
	private int selectedPosition;
	/**
	 * Starts with an empty list so the adapter reports zero rows before loading finishes.
	 */
	public Favorites(){
		jokes=new ArrayList<mJoke>();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.favorites);

		final MobclixMMABannerXLAdView adview=(MobclixMMABannerXLAdView)findViewById(R.id.ad);
		adview.addMobclixAdViewListener(new AdListener());

		myDb=new Db(getApplicationContext());
		adapter=new MyAdapter(getApplicationContext());
		setupHandler();
		setupView();

		// After a rotation this is the list returned by onRetainNonConfigurationInstance, so the
		// database read is skipped.
		Object data=getLastNonConfigurationInstance();
		if(data!=null){
			jokes=(ArrayList<mJoke>) data;
		}else{
			loadData();
		}
	}

	public void setupHandler(){
		// Created on the main thread, so handleMessage runs there and can touch views that the
		// loader thread must not touch.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){

				case 0:
					nofav.setVisibility(View.VISIBLE);
					pbar.setVisibility(View.VISIBLE);
					break;

				// Sent after jokes has been replaced; "loading..." becomes the empty message when
				// nothing was found, otherwise the label is hidden.
				case 1:
					adapter.notifyDataSetChanged();
					pbar.setVisibility(View.INVISIBLE);
					if(jokes.size()==0){
						nofav.setText("You have not added any favorites");
					}else{
						nofav.setVisibility(View.GONE);
					}
					break;
				}
			};
		};
	}

	public void loadData(){
		new Thread(){
			public void run() {
				handler.sendEmptyMessage(0);
				// The field itself is reassigned; the adapter reads jokes on every call, so
				// notifyDataSetChanged picks up the new list.
				jokes=myDb.getFavoritesList();
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	public void setupView(){

		// The dialog is built once and shown for every long press, so the checked choice and
		// selected carry over from the previous use.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(new CharSequence[]{"View","Remove","Share"}, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selected=which;
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Acts on selectedPosition, the row recorded by the long press that opened the
				// dialog.
				switch(selected){

				case 0:
					Intent i=new Intent(getApplicationContext(),Joke.class);
					i.putExtra("catId", jokes.get(selectedPosition).catId);
					i.putExtra("catName", jokes.get(selectedPosition).catName);
					i.putExtra("skipJokes", selectedPosition);
					i.putExtra("jokeMode", Db.MODE_FAVORITES);
					i.putExtra("flag", Db.FLAG_ANY);
					SingleTon.jokes=jokes;
					startActivity(i);
					break;

				case 1:
					// Deletes by jokeId in the database, then removes the same index from the list
					// so screen and storage stay in step without a reload.
					myDb.removeFromFavorite(jokes.get(selectedPosition).jokeId);
					jokes.remove(selectedPosition);
					adapter.notifyDataSetChanged();
					break;

				case 2:
					Intent i1=new Intent(android.content.Intent.ACTION_SEND);
					i1.setType("text/plain");
					// The shared text is the joke, blank lines and a signature naming the app; the
					// joke title becomes the subject.
					String temp=jokes.get(selectedPosition).jokeText+"\n\n\n\n Sent from "+getResources().getString(R.string.app_name)+" on Android";
					i1.putExtra(Intent.EXTRA_TEXT, temp);
					i1.putExtra(Intent.EXTRA_SUBJECT,jokes.get(selectedPosition).jokeTitle);
					startActivity(Intent.createChooser(i1, "Send via"));
					break;
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog=builder.create();

		lv=(ListView)findViewById(R.id.ListView01);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i=new Intent(getApplicationContext(),Joke.class);
				i.putExtra("catId", jokes.get(position).catId);
				i.putExtra("catName", jokes.get(position).catName);
				// The row index is passed as skipJokes, and the list itself goes through the
				// static SingleTon.jokes rather than the intent.
				i.putExtra("skipJokes", position);
				i.putExtra("jokeMode", Db.MODE_FAVORITES);
				i.putExtra("flag", Db.FLAG_ANY);
				SingleTon.jokes=jokes;
				startActivity(i);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				selectedPosition=position;
				dialog.show();
				// Consumed, so the release does not also fire the item click and open the joke.
				return true;
			}
		});

		// Both widgets start hidden; message 0 from loadData makes them visible.
		pbar=(ProgressBar)findViewById(R.id.ProgressBar01);
		pbar.setVisibility(View.GONE);
		nofav=(TextView)findViewById(R.id.TextView02);
		nofav.setText("loading...");
		nofav.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jokeslist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){

		case R.id.item01:
			launchEmailIntent();
			break;

		case R.id.item02:
			Intent i=new Intent(getApplicationContext(),Categories.class);
			startActivity(i);
			break;

		}

		return true;
	}

	public void launchEmailIntent(){

		Intent i=new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		String[] email={"contact@mail.example"};
		i.putExtra(Intent.EXTRA_EMAIL, email);
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		String temp="Hello";
		i.putExtra(Intent.EXTRA_TEXT, temp);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooser=Intent.createChooser(i, "Send us a message");
		startActivity(chooser);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current list to the next instance, which reads it back with
		// getLastNonConfigurationInstance.
		return jokes;
	}

	/**
	 * Built without backing items; getCount and getView are overridden to read the jokes field
	 * instead of the ArrayAdapter's own storage.
	 */
	public class MyAdapter extends ArrayAdapter{

		public MyAdapter(Context context) {
			super(context, R.layout.jokes_listview);
		}
		
		@Override
		public int getCount() {
			return jokes.size();
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {

			// Reuses the JokesList row holder, since rows use the same jokes_listview layout.
			JokesList.ViewHolder holder;

			if(row==null){

				row=getLayoutInflater().inflate(R.layout.jokes_listview,parent, false);
				holder=new JokesList.ViewHolder();
				holder.title=(TextView)row.findViewById(R.id.TextView01);
				holder.text=(TextView)row.findViewById(R.id.TextView02);
				holder.iv=(ImageView)row.findViewById(R.id.ImageView02);
				row.setTag(holder);
			}else{
				holder=(JokesList.ViewHolder)row.getTag();
			}
			holder.text.setText(jokes.get(position).jokeText);
			holder.title.setText(jokes.get(position).jokeTitle);
			return row;
		}
	}
}
