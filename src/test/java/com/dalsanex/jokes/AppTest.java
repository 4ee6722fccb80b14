package com.dalsanex.jokes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalsanex.jokes.utils.Db;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	String nextScreen() {
		return next().getComponent().getClassName();
	}
}
