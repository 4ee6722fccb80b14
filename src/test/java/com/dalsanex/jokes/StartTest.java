/*
 * Tests Splash on its own. A normal first start writes the database file and leads to Categories.
 * A start whose database path can't be used ends with a toast and starts nothing.
 */
package com.dalsanex.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalsanex.jokes.utils.Db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
	}

	@Test
	public void firstStartUnzipsTheDatabaseAndOpensCategories() {
		Intent next = Host.launch();
		assertEquals(Categories.class.getName(), next.getComponent().getClassName());
		assertTrue(app.getDatabasePath("wtf4.mp3").length() > 0);
		assertEquals(44, new Db(app).getCategories().size());
	}

	@Test
	public void startWithoutADatabaseShowsTheToastAndFinishes() {
		// The database file's place is taken by a folder that can't be deleted or written.
		File dir = new File(app.getFilesDir(), "nodb");
		assertTrue(new File(dir, "wtf4.mp3/keep").mkdirs());
		// Db now looks for its file under nodb, where wtf4.mp3 is a folder holding another folder.
		new Db(app, dir.getPath() + "/");
		// Null means Splash finished without starting another screen.
		assertNull(Host.launch());
		assertEquals("Database could not be set. Exiting the app. Please try to launch the app again",
				ShadowToast.getTextOfLatestToast());
	}
}
