/*
 * Tests the home-screen widget and the WidgetScreen it opens. Widgets are created through
 * Robolectric's ShadowAppWidgetManager, which runs WidgetProvider's update, and preview reads the
 * text on a widget's current views. cut shortens a text to 100 characters plus three dots, so full
 * joke texts from Db can be compared with what the widgets show.
 */
package com.dalsanex.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalsanex.jokes.obj.CategoryObj;
import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WidgetTest extends AppTest {

	ShadowAppWidgetManager widgets;

	@Before
	public void setUpWidgets() {
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	TextView preview(int widgetId) {
		return (TextView) widgets.getViewFor(widgetId).findViewById(R.id.TextView02);
	}

	static String cut(String text) {
		return text.length() > 100 ? text.substring(0, 100) + "..." : text;
	}

	@Test
	public void updateGivesEachWidgetAJokePreviewAndATapOpensWidgetScreen() {
		List<String> previews = new ArrayList<String>();
		for (CategoryObj c : db.getCategories()) {
			// Every joke of every category, up to 100 per category, cut the same way. Each
			// widget's preview must be one of these.
			for (mJoke j : db.getJokesList(c.id, 0, 100, Db.FLAG_ANY)) previews.add(cut(j.jokeText));
		}
		int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 10);
		for (int id : ids) {
			assertTrue(previews.contains(preview(id).getText().toString()));
		}
		// A widget other than the last one placed opens its own joke.
		preview(ids[0]).performClick();
		Intent open = next();
		assertEquals(WidgetScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(ids[0], open.getIntExtra("widgetId", 0));
		// The extra carries the full text, and cut to the preview's length it matches what the
		// widget shows.
		assertEquals(preview(ids[0]).getText().toString(), cut(open.getStringExtra("joke")));
		assertTrue(open.getIntExtra("id", 0) > 0);
	}

	@Test
	public void widgetScreenShowsTheJokeMarksItReadAndRenewsTheWidget() {
		int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 2);
		preview(ids[0]).performClick();
		Intent open = next();
		// Blanking both previews shows which widget the screen renews.
		for (int id : ids) preview(id).setText("");
		WidgetScreen screen = Robolectric.buildActivity(WidgetScreen.class, open).setup().get();
		String text = open.getStringExtra("joke");
		assertEquals(text, BrowseTest.shown(screen));
		// Opening the screen marked its one joke read.
		assertEquals(1, db.getStats());
		// The tapped widget is renewed, the other one is not.
		assertFalse(preview(ids[0]).getText().toString().isEmpty());
		assertTrue(preview(ids[1]).getText().toString().isEmpty());

		BrowseTest.click(screen, R.id.ImageButton03);
		assertEquals("Joke added to favorites", ShadowToast.getTextOfLatestToast());
		// The first star adds the shown joke's id and the second removes it again.
		assertEquals(open.getIntExtra("id", 0), db.getFavoritesList().get(0).jokeId);
		BrowseTest.click(screen, R.id.ImageButton03);
		assertEquals("Joke removed from favorites", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getFavoritesList().isEmpty());

		BrowseTest.click(screen, R.id.ImageButton02);
		Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text starts with the joke followed by a newline.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + "\n"));
		BrowseTest.click(screen, R.id.TextView01);
		assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("Text Copied to Clipboard", ShadowToast.getTextOfLatestToast());
		BrowseTest.click(screen, R.id.ImageButton05);
		assertEquals(Categories.class.getName(), nextScreen());
	}

	@Test
	public void widgetClickBroadcastOpensWidgetScreenWithItsExtras() {
		app.sendBroadcast(new Intent("com.dalsanex.jokes.widget_click").putExtra("joke", "A joke").putExtra("id", 7));
		// Running the main looper delivers the broadcast to the app's receiver, whose started
		// intent must carry both extras unchanged.
		ShadowLooper.idleMainLooper();
		Intent open = next();
		assertEquals(WidgetScreen.class.getName(), open.getComponent().getClassName());
		assertEquals("A joke", open.getStringExtra("joke"));
		assertEquals(7, open.getIntExtra("id", 0));
	}
}
