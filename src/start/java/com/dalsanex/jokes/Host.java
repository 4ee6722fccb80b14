/*
 * Prepares the host before any screen runs and then plays the launcher. Call setUp before launch,
 * because launch needs Db's folder and the proxy properties that route the app's HTTP calls to the
 * shared StatsServer. launch builds Splash from the resolved launcher intent and uses await to run
 * the main looper until Splash finishes.
 */
package com.dalsanex.jokes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.dalsanex.jokes.utils.Db;

import example.stats.StatsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The host's part of a start under Robolectric: what a device gives the app and Robolectric does
 * not. Db is pointed at the host's databases folder, the stats stand-in takes the app's HTTP calls
 * through the JVM's proxy settings, and the launcher's intent starts Splash.
 */
public class Host {

	/**
	 * Static, so it outlives single tests and only one server is bound per JVM; setUp creates it
	 * on the first call.
	 */
	public static StatsServer stats;

	public static Application setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file name only locates the databases folder: its parent plus a slash becomes Db's
		// path.
		new Db(app, app.getDatabasePath("wtf4.mp3").getParent() + "/");
		if (stats == null) {
			// Port 0 lets the system choose a free port, read back through getPort.
			stats = new StatsServer(0);
		}
		// Set on every call, so a test that pointed http.proxyPort elsewhere gets the server back
		// on its next setUp.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stats.getPort()));
		return app;
	}

	/** Launches Splash as the launcher does and returns the intent it starts once it finishes. */
	public static Intent launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		main.setComponent(new ComponentName(info.packageName, info.name));
		Activity splash = Robolectric.buildActivity(Splash.class, main).setup().get();
		await(splash::isFinishing);
		// Null when Splash finished without starting another screen.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper until the app's threads and tasks have brought about the condition. */
	public static void await(BooleanSupplier done) {
		// Ten seconds from now. The do-while still checks the condition once even if the time has
		// already run out.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without failing.
				return;
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
