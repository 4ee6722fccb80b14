/*
 * Shows the splash layout while two background threads run: one registers the device with the
 * stats server, the other creates and opens the local database. The database thread sends the
 * main-thread handler message 1 on success or 0 on failure, and the handler then opens the
 * category list or shows an error toast, finishing the splash screen in both cases.
 */
package com.dalsanex.jokes;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalsanex.jokes.utils.Db;

import java.io.IOException;

public class Splash extends Activity{
	Db myDbHelper ;
	Handler handler;
	boolean error = false;
	StatsCollector collector;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);	
		collector = new StatsCollector(getApplicationContext());
		myDbHelper = new Db(this);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				switch(msg.what){
				case 0:
					Toast.makeText(getApplicationContext(),"Database could not be set. Exiting the app. Please try to launch the app again",Toast.LENGTH_LONG).show();
					break;
				case 1:
					Intent i = new Intent(getApplicationContext(), Categories.class);
					startActivity(i);
					break;
				}
				finish();
			}
		};
		new Thread(){
			public void run(){
				// Registration errors are swallowed, so startup depends only on the database
				// thread.
				try{
					collector.registerDevice();
				}catch(Exception e){}
			}
		}.start();
		
		new Thread(){
			public void run(){
				try {
					myDbHelper.createDataBase();
				} catch (IOException ioe) {
					Log.i("JokesLog","IOEXCEPTIOn");
					// This thread has no message loop, so the toast is made and shown on the main one.
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(getApplicationContext(), "Unable to create database... exiting", Toast.LENGTH_LONG).show();
						}
					});
					// The flag stays set after a failed create, so message 0 is sent even if the
					// open below succeeds.
					error = true;
				}
				try {					
					myDbHelper.openDataBase();
				}catch(SQLException sqle){
					error = true;		
				}
				if(error) handler.sendEmptyMessage(0);
				else handler.sendEmptyMessage(1);
			}
		}.start();
	}
}
