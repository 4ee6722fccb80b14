/*
 * Tests the path from Categories through JokesList to Joke on the first category's three jokes.
 * Each helper builds a screen from the intent the previous screen started. open taps the first
 * grid cell and sets JokesList.limit before the list is created, list creates it, and joke opens
 * one row of a fresh list. Rows load off the main thread, so tests wait with awaitRows or settle
 * before reading them.
 */
package com.dalsanex.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.jokes.obj.SingleTon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

	/** Opens the list of the grid's first category, Animals: jokes 1, 2 and 3. */
	ActivityController<JokesList> list(int limit) {
		return open(limit).setup();
	}

	/** The list screen that a tap on Animals starts, not yet created. */
	ActivityController<JokesList> open(int limit) {
		Categories categories = Robolectric.buildActivity(Categories.class, start).setup().get();
		((GridView) categories.findViewById(R.id.GridView01)).performItemClick(null, 0, 0);
		ActivityController<JokesList> c = Robolectric.buildActivity(JokesList.class, next());
		// Set on the uncreated activity so that the first load already uses it. With list(2), two
		// rows come first and the third has to come from a later load.
		c.get().limit = limit;
		return c;
	}

	static ListView rows(JokesList list) {
		return (ListView) list.findViewById(R.id.ListView01);
	}

	static void awaitRows(JokesList list, int count) {
		Host.await(() -> rows(list).getCount() == count);
	}

	ActivityController<Joke> joke(int row) {
		JokesList list = list(100).get();
		awaitRows(list, 3);
		// Position and id are both the row index.
		rows(list).performItemClick(null, row, row);
		return Robolectric.buildActivity(Joke.class, next()).setup();
	}

	static String shown(Activity screen) {
		// Runs posted work due within the next second, so text set by a delayed post is in place
		// before it is read.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return ((TextView) screen.findViewById(R.id.TextView01)).getText().toString();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void listShowsMarkersAndLoadsTheNextPageOnScroll() {
		// Joke 1 is untouched, joke 2 is read and joke 3 is starred, which gives the white, read
		// and favourite markers below in row order.
		db.markRead(2);
		db.addToFavorite(3);
		JokesList list = list(2).get();
		// Limit 2 loads two rows first. Reaching three shows that the visible list's scroll to its
		// end loaded the next page.
		awaitRows(list, 3);
		assertEquals("Animals", ((TextView) list.findViewById(R.id.Button01)).getText().toString());
		int[] markers = { Color.WHITE, Color.rgb(0, 164, 211), Color.rgb(211, 0, 114) };
		for (int i = 0; i < 3; i++) {
			View row = rows(list).getAdapter().getView(i, null, rows(list));
			assertEquals(markers[i], ((ColorDrawable) row.findViewById(R.id.ImageView02).getBackground()).getColor());
		}
	}

	@Test
	public void listButtonsReloadByFlagAndOpenScreens() {
		db.markRead(1);
		JokesList list = list(100).get();
		// Each pair is a filter button and its expected row count with only joke 1 read: 1 read, 2
		// unread and all 3.
		int[][] buttons = { { R.id.Button03, 1 }, { R.id.Button04, 2 }, { R.id.Button05, 3 } };
		for (int[] b : buttons) {
			click(list, b[0]);
			awaitRows(list, b[1]);
		}
		click(list, R.id.Button02);
		assertEquals(Favorites.class.getName(), nextScreen());
		shadowOf(list).clickMenuItem(R.id.item01);
		CategoriesTest.assertMailChooser(next());
		shadowOf(list).clickMenuItem(R.id.item02);
		assertEquals(Categories.class.getName(), nextScreen());
	}

	@Test
	public void jokeStepsThroughTheListAndStopsAtEitherEnd() throws Exception {
		Joke joke = joke(0).get();
		assertTrue(shown(joke).startsWith("A snail"));
		// At the first joke a back step only shows a toast.
		click(joke, R.id.ImageButton01);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can't go back"));
		for (int i = 0; i < 2; i++) {
			click(joke, R.id.ImageButton04);
			// Each forward step may queue background work, and settle lets it finish before the
			// next step.
			settle();
		}
		assertTrue(shown(joke).startsWith("My cat"));
		// The prefetch found no rows after the three loaded, so the list ends at the third joke.
		click(joke, R.id.ImageButton04);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can't go forward"));
		// The shared list in SingleTon still holds only the three loaded jokes.
		assertEquals(3, SingleTon.jokes.size());
		assertTrue(shown(joke).startsWith("My cat"));
	}

	@Test
	public void aPrefetchFromAFilteredListLeavesTheListScreensRowsAlone() throws Exception {
		// With joke 1 read, the filtered list holds jokes 2 and 3. The forward step's prefetch
		// must leave that adapter's count at 2.
		db.markRead(1);
		JokesList list = list(100).get();
		click(list, R.id.Button04);
		awaitRows(list, 2);
		rows(list).performItemClick(null, 0, 0);
		Joke joke = Robolectric.buildActivity(Joke.class, next()).setup().get();
		click(joke, R.id.ImageButton04);
		settle();
		assertEquals(2, rows(list).getAdapter().getCount());
	}

	@Test
	public void anEarlierJokeScreenStillStepsInItsOwnViews() {
		// joke(1) builds a fresh list and a second Joke screen. A step on the first screen must
		// still change the first screen's own text, reaching the joke in row 1.
		Joke first = joke(0).get();
		String second = shown(joke(1).get());
		click(first, R.id.ImageButton04);
		assertEquals(second, shown(first));
	}

	@Test
	public void jokeButtonsAndMenuOpenTheirScreens() {
		Joke joke = joke(1).get();
		click(joke, R.id.Button01);
		Intent list = next();
		assertEquals(JokesList.class.getName(), list.getComponent().getClassName());
		// Joke was reached from Animals, the first cell, whose catId is 1.
		assertEquals(1, list.getIntExtra("catId", 0));
		click(joke, R.id.ImageButton05);
		assertEquals(Categories.class.getName(), nextScreen());
		shadowOf(joke).clickMenuItem(R.id.item01);
		assertEquals(JokesList.class.getName(), nextScreen());
		shadowOf(joke).clickMenuItem(R.id.item02);
		assertEquals(Favorites.class.getName(), nextScreen());
		shadowOf(joke).clickMenuItem(R.id.item03);
		assertEquals(Categories.class.getName(), nextScreen());
	}

	@Test
	public void starShareAndCopyThenPauseWritesReadAndStar() throws Exception {
		ActivityController<Joke> c = joke(1);
		Joke joke = c.get();
		String text = shown(joke);
		click(joke, R.id.ImageButton03);
		ImageButton star = (ImageButton) joke.findViewById(R.id.ImageButton03);
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		click(joke, R.id.ImageButton02);
		// Sharing starts a chooser, and the send intent it wraps is its EXTRA_INTENT.
		Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
		click(joke, R.id.TextView01);
		assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("Text Copied to Clipboard", ShadowToast.getTextOfLatestToast());
		// Starred and unstarred before a pause: nothing is written for the third joke.
		click(joke, R.id.ImageButton04);
		click(joke, R.id.ImageButton03);
		click(joke, R.id.ImageButton03);
		settle();
		c.pause();
		// Two jokes are read: joke 2, shown first, and joke 3, reached by the forward step. Only
		// joke 2 stayed starred.
		assertEquals(2, db.getStats());
		assertEquals(1, db.getFavoritesList().size());
		assertEquals(2, db.getFavoritesList().get(0).jokeId);
	}

	@Test
	public void aStarGivenAfterAResumeIsWrittenOnTheNextPause() {
		ActivityController<Joke> c = joke(1);
		// The star is given only after a pause and resume cycle.
		c.pause().resume();
		click(c.get(), R.id.ImageButton03);
		c.pause();
		assertEquals(1, db.getFavoritesList().size());
		assertEquals(2, db.getFavoritesList().get(0).jokeId);
	}

	@Test
	public void aRecreatedListLoadsTheNextPagesOnScroll() {
		// Not yet visible, so no layout scrolls it: only the first page loads.
		ActivityController<JokesList> c = open(1).create().start().resume();
		awaitRows(c.get(), 1);
		c.recreate().visible();
		// The visible list's layout scrolls it to its end, which loads the next pages.
		awaitRows(c.get(), 3);
	}

	@Test
	public void listAndJokeKeepTheirStateAcrossAConfigurationChange() {
		ActivityController<JokesList> c = list(100);
		awaitRows(c.get(), 3);
		c.recreate();
		// The recreated list reports all three rows at once, with no wait.
		assertEquals(3, rows(c.get()).getCount());
		ActivityController<Joke> j = joke(2);
		// joke(2) opened the third row, and recreate must keep that joke on screen.
		j.recreate();
		assertTrue(shown(j.get()).startsWith("My cat"));
	}
}
