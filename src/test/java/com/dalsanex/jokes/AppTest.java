/*
 * Base for the screen tests. Every test begins after Splash has run, holding the application, a Db
 * on its database and the intent Splash started. Subclasses read the intents that screens start
 * with next and nextScreen.
 */
package com.dalsanex.jokes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalsanex.jokes.utils.Db;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app from Splash before each test; start is the intent that opens Categories. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Application app;
	Db db;
	Intent start;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
		start = Host.launch();
		db = new Db(app);
	}

	/** Waits for the AsyncTasks queued so far, then runs what they posted to the main looper. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this one runs only after every
		// earlier queued task. After ten seconds the wait gives up without failing.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	String nextScreen() {
		return next().getComponent().getClassName();
	}
}
