/*
 * Keeps rating-prompt state and a registration flag in the "jokes" shared preferences and sends
 * GET requests with query parameters to a stats server. Each request goes through
 * openHttpConnection, which connects at once, and then getInputStream, which returns null instead
 * of throwing; reportJoke also reads the reply with getTextFromStream. Failures are printed or
 * swallowed, so callers see an empty string or nothing at all. The calls block on the network,
 * which is why Splash and WidgetScreen call them from background threads.
 */
package com.dalsanex.jokes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StatsCollector {
	public static final String USAGE_STATS = "http://stats.example/stats.php";
	public static final String REPORT_JOKE = "http://stats.example/report.php";
	public static final String SUBMIT_FAVORITES = "http://stats.example/favorites.php";
	public static final String REGISTER_DEVICE = "http://stats.example/register.php";
	public static final Integer[] showRatePopAt = {10,25,50,100,200,400,800,1000,1500};
	String deviceId;
	SharedPreferences prefs;
	Context ctx;
	public StatsCollector(Context context) {
		ctx = context;
		prefs = ctx.getSharedPreferences("jokes", Context.MODE_PRIVATE);
	}
	public int getWhenLastShown(){
		return prefs.getInt("lastShown", 0);
	}
	public void setLastShown(int lastShown){
		prefs.edit().putInt("lastShown", lastShown).commit();
	}
	public void setShouldShow(boolean shouldShow){
		prefs.edit().putBoolean("shouldShow", shouldShow).commit();
	}
	public boolean shouldShow(){
		return prefs.getBoolean("shouldShow", true);
	}
	public void submitFavorites(String[] favs){
		// Each favorite is followed by a colon, so {"3","7"} gives "fav=3:7:".
		String append = "fav=";
		for(int i = 0; i < favs.length; i++){
			append = append.concat(favs[i]).concat(":");
		}
		HttpURLConnection conn = openHttpConnection(SUBMIT_FAVORITES+"?"+append);
		if(conn != null)
			try {
				// Opening the response stream completes the request; its body is not read.
				getInputStream(conn);
			} catch (Exception e) {
				
			}
	}
	public String reportJoke(int id){
		String append = "jokeId="+id+"&deviceId="+getDeviceId();
		HttpURLConnection conn = openHttpConnection(REPORT_JOKE+"?"+append);
		// Stays empty when the connection, the stream or the read fails.
		String text = "";
		if(conn != null)
			try {
				InputStream is = getInputStream(conn);
				if(is != null)
					text = getTextFromStream(is);
			} catch (Exception e) {
				
			}
		return text;
	}
	public void registerDevice(){
		// The flag is set only after a response stream opens, so a failed attempt is retried on
		// the next call, such as the next launch of Splash.
		if(prefs.getBoolean("isRegistered", false)) return;
		Log.i("JokesLog","registering");
		String append = "deviceId="+getDeviceId()+
				"&buildProduct="+Build.PRODUCT+
				"&buildMan="+Build.BRAND+
				"&buildModel="+Build.MODEL+
				"&buildDevice="+Build.DEVICE+
				"&sdk="+Build.VERSION.SDK_INT;
		HttpURLConnection conn = openHttpConnection(REGISTER_DEVICE+"?"+append);
		if(conn != null)
			try {
				if(getInputStream(conn) == null) return;
			} catch (Exception e) {
				
			}
		else return;
		// Reached only when the request reached the server and its response stream opened.
		prefs.edit().putBoolean("isRegistered", true).commit();
	}
	public String getDeviceId(){
		if(deviceId == null){
			deviceId = ((TelephonyManager)this.ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		return deviceId;
	}
	/**
	 * Reads the whole stream as text in the default charset, 2000 chars at a time, then closes it;
	 * on an IOException it returns what was read so far.
	 */
	public String getTextFromStream(InputStream in){
		String text = "";
		try {
			final int BUFFER = 2000;
			InputStreamReader isr = new InputStreamReader(in);
			char[] inputBuffer = new char[BUFFER];
			String readString;
			int charRead;
			// Read the stream into buffer and get returned length.
			while ((charRead = isr.read(inputBuffer)) > 0) {
				// Convert the chars to a String.
				readString = String.copyValueOf(inputBuffer, 0, charRead);
				text = text+readString;
				// Reset char buffer.
				inputBuffer = new char[BUFFER];
			}
			// Close input stream.
			in.close();
		} catch (IOException e) {
		}
			
		return text;
	}
	/**
	 * Returns null on an IOException, which HttpURLConnection also throws for error statuses such
	 * as 404.
	 */
	public InputStream getInputStream(HttpURLConnection conn){
		InputStream in = null;
		try {
			in = conn.getInputStream();

		} catch (IOException e1) { e1.printStackTrace(); }

		return in;
	}
	/**
	 * Returns null if the URL is malformed or openConnection throws; if only connect fails, the
	 * unconnected object is still returned.
	 */
	public HttpURLConnection openHttpConnection(String mUrl){
		URL url;
		HttpURLConnection httpConn = null;
		try {
			url = new URL(mUrl);
			try {
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return httpConn;
	}
	
}
