/*
 * Shows the joke categories from the database in a grid; tapping a cell or the random button opens
 * JokesList with that category's id and title, and the menu opens an email chooser or the
 * Favorites screen. After the grid is built, a background UsageChecker compares the usage count
 * from Db with the thresholds in StatsCollector and may show a rating dialog whose buttons record
 * in the collector whether to ask again. The categories list, the Db and the collector are shared
 * by the adapter, the listeners and the task, so onCreate assigns them before setupView runs.
 */
package com.dalsanex.jokes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.jokes.obj.CategoryObj;
import com.dalsanex.jokes.utils.Db;

import java.util.ArrayList;

public class Categories extends Activity{

	ArrayList<CategoryObj> categories;
	Db myDb;
	StatsCollector collector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);

		final MobclixMMABannerXLAdView adview=(MobclixMMABannerXLAdView)findViewById(R.id.ad);
		adview.addMobclixAdViewListener(new AdListener());

		myDb=new Db(getApplicationContext());
		collector=new StatsCollector(getApplicationContext());
		categories=myDb.getCategories();
		setupView();
	}

	public void setupView(){

		GridView gv=(GridView)findViewById(R.id.GridView01);
		gv.setAdapter(new MyAdapter(this));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i=new Intent(getApplicationContext(),JokesList.class);
				// The adapter's positions match indexes in categories, so the clicked position
				// picks the category directly.
				i.putExtra("catId", categories.get(position).id);
				i.putExtra("catName", categories.get(position).title);
				startActivity(i);
			}
		});
		
		Button random=(Button)findViewById(R.id.Button02);
		random.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Math.random() is in [0,1), so the product is in [0,size) and the cast truncates
				// it to a valid index; with 5 categories, 0.97 gives 4.85 and then 4. This needs
				// at least one category.
				int rand=(int) Math.abs((Math.random()*categories.size()));
				Intent i=new Intent(getApplicationContext(),JokesList.class);
				i.putExtra("catId", categories.get(rand).id);
				i.putExtra("catName", categories.get(rand).title);
				startActivity(i);
			}
		});
		
		View b=findViewById(R.id.Button01);
		b.setEnabled(false);
		// Runs doInBackground on a worker thread; no parameters are used, so null is passed as the
		// varargs array.
		new UsageChecker().execute((String[]) null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.categories, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){

		case R.id.item01:
		
			launchEmailIntent();
			break;

		case R.id.item02:
			Intent i=new Intent(getApplicationContext(),Favorites.class);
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
	/**
	 * Holds the checkbox state in the rating dialog; true means the "Later" button also turns the
	 * prompt off.
	 */
	boolean show;
	public void showRateDialog(){		
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setTitle("Help Us");
		b.setMessage("Hi.\nCan you spare a couple of minutes to give us a good rating at the android market.It will only take you 15 seconds to do so but will help us to improve the app greatly");
		CheckBox cb=new CheckBox(this);
		cb.setText("Do not show this message again.");
		cb.setHint("Do not show this message again.");
		cb.setTextColor(Color.WHITE);
		cb.setChecked(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				show=isChecked;
			}
		});
		b.setView(cb);
		
		b.setPositiveButton("Alright", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Agreeing turns the prompt off for good, then opens the market listing through a
				// chooser.
				collector.setShouldShow(false);
				Intent i;
				i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.dalsanex.jokes"));
				startActivity(Intent.createChooser(i, "Lets Go"));
			}
		});
		b.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only when the box is checked does "Later" stop future prompts; otherwise the
				// prompt may come back at a later threshold.
				if(show)
				collector.setShouldShow(false);
				dialog.dismiss();
			}
		});
		b.create().show();
	}

	/**
	 * getItem and getItemId both return the position itself; the item click handlers index
	 * categories directly.
	 */
	public class MyAdapter extends BaseAdapter{

		LayoutInflater mInflater;
		
		public MyAdapter(Context ctx) {
			mInflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			
			ViewHolder holder;
			
			// A recycled cell already carries its ViewHolder in its tag, so the child views are
			// looked up only when a cell is first inflated.
			if(row==null){
				
				row=mInflater.inflate(R.layout.categories_gridview, parent, false);
				holder=new ViewHolder();
				holder.iv=(ImageView)row.findViewById(R.id.ImageView01);
				holder.tv=(TextView)row.findViewById(R.id.TextView01);
				row.setTag(holder);
			}else{
				holder=(ViewHolder) row.getTag();
			}
			
			CategoryObj c= categories.get(position);
			holder.tv.setText(c.title);
			holder.iv.setImageResource(c.image);
			return row;
		}
	}
	
	public class UsageChecker extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// last indexes the threshold array. The check lets last run only up to length-2; with
			// 3 thresholds, last 0 and 1 are compared and last 2 stops further prompts. Usage must
			// exceed the threshold strictly.
			if(collector.shouldShow()){
				int usage=myDb.getStats();
				int last=collector.getWhenLastShown();
				if(StatsCollector.showRatePopAt.length-last>1){
					if(usage>StatsCollector.showRatePopAt[last]){
						// onProgressUpdate runs on the UI thread, where the dialog can be shown;
						// the index then moves on, so the next launch compares against the next
						// threshold.
						publishProgress();
						collector.setLastShown(last+1);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			showRateDialog();
		}
	}
	
	static class ViewHolder{
		TextView tv;
		ImageView iv;
	}
}
