/*
 * Tests the Favorites screen reached from the Categories menu, plus two Db queries. favorites can
 * star jokes 5 and 9 directly in the database, builds the screen from the intent the menu started,
 * and waits for the list's background load to end. longPress drives the row options dialog: the
 * long-click listener, a pick in its list, then its Ok button.
 */
package com.dalsanex.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.jokes.obj.CategoryObj;
import com.dalsanex.jokes.obj.mJoke;
import com.dalsanex.jokes.utils.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FavoritesTest extends AppTest {

	/** Opens Favorites from Categories' menu once jokes 5 and 9 are starred. */
	ActivityController<Favorites> favorites(boolean starred) {
		if (starred) {
			db.addToFavorite(5);
			db.addToFavorite(9);
		}
		Categories categories = Robolectric.buildActivity(Categories.class, start).setup().get();
		shadowOf(categories).clickMenuItem(R.id.item02);
		ActivityController<Favorites> c = Robolectric.buildActivity(Favorites.class, next()).setup();
		// The progress bar turns invisible once the loaded list is shown.
		Host.await(() -> c.get().findViewById(R.id.ProgressBar01).getVisibility() == View.INVISIBLE);
		return c;
	}

	static ListView rows(Favorites screen) {
		return (ListView) screen.findViewById(R.id.ListView01);
	}

	static String message(Favorites screen) {
		return ((TextView) screen.findViewById(R.id.TextView02)).getText().toString();
	}

	/** Long-presses a row, picks one of View, Remove and Share and presses Ok. */
	static void longPress(Favorites screen, int row, int choice) {
		// The listener is called directly, with no view and no touch timing. Real touches are
		// covered by aHeldRowOpensTheOptionsAndNotTheJoke.
		rows(screen).getOnItemLongClickListener().onItemLongClick(rows(screen), null, row, row);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, choice, choice);
		CategoriesTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void noFavoritesSaysSo() {
		assertEquals("You have not added any favorites", message(favorites(false).get()));
	}

	@Test
	public void starredJokesAreListedAndATapOpensOneInJoke() {
		Favorites screen = favorites(true).get();
		assertEquals(2, rows(screen).getCount());
		// With rows present, the empty message is removed from the layout, not just hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.TextView02).getVisibility());
		rows(screen).performItemClick(null, 1, 1);
		Intent open = next();
		// The second row opens Joke in favorites mode with skipJokes 1, its position, so Joke
		// shows the second favourite.
		assertEquals(Db.MODE_FAVORITES, open.getIntExtra("jokeMode", 0));
		assertEquals(1, open.getIntExtra("skipJokes", -1));
		Joke joke = Robolectric.buildActivity(Joke.class, open).setup().get();
		assertEquals(db.getFavoritesList().get(1).jokeText, BrowseTest.shown(joke));
	}

	@Test
	public void longPressViewsSharesAndRemoves() {
		Favorites screen = favorites(true).get();
		// Choice 0 is View, which opens Joke in favorites mode.
		longPress(screen, 0, 0);
		Intent view = next();
		assertEquals(Joke.class.getName(), view.getComponent().getClassName());
		assertEquals(Db.MODE_FAVORITES, view.getIntExtra("jokeMode", 0));
		// Choice 2 shares. Choice 1 then removes the first row, joke 5, which leaves only joke 9
		// in both the list and the database.
		longPress(screen, 0, 2);
		Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(db.getFavoritesList().get(0).jokeText));
		longPress(screen, 0, 1);
		assertEquals(1, rows(screen).getCount());
		assertEquals(1, db.getFavoritesList().size());
		assertEquals(9, db.getFavoritesList().get(0).jokeId);
	}

	@Test
	public void aHeldRowOpensTheOptionsAndNotTheJoke() {
		ListView rows = rows(favorites(true).get());
		View row = rows.getChildAt(0);
		// Down and up at the row's centre with a second of looper time between them. That is long
		// enough to count as a long press, so the dialog shows.
		float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Null means the release did not also open the joke.
		assertNull(next());
	}

	@Test
	public void menuAndConfigurationChange() {
		ActivityController<Favorites> c = favorites(true);
		shadowOf(c.get()).clickMenuItem(R.id.item01);
		CategoriesTest.assertMailChooser(next());
		shadowOf(c.get()).clickMenuItem(R.id.item02);
		assertEquals(Categories.class.getName(), nextScreen());
		c.recreate();
		// Counted right after recreate, with no wait for a load.
		assertEquals(2, rows(c.get()).getCount());
	}

	@Test
	public void randomCategoryAndUnreadJokeOfACategoryComeFromTheDatabase() {
		int catId = db.getRandomCatId();
		boolean exists = false;
		for (CategoryObj c : db.getCategories()) exists |= c.id == catId;
		assertTrue(exists);
		db.markRead(1);
		db.addToFavorite(2);
		mJoke joke = db.getRandomJoke(1);
		// Category 1 holds jokes 1 to 3. With joke 1 read, the pick is joke 2, carrying its star
		// and its unread state.
		assertEquals(2, joke.jokeId);
		assertTrue(joke.isFavorite);
		assertFalse(joke.isRead);
		db.markRead(2);
		db.markRead(3);
		// Once all three jokes of category 1 are read there is nothing to pick.
		assertNull(db.getRandomJoke(1));
	}
}
