/*
 * Tests the Categories screen after a Splash start: the grid, the random button, the mail menu and
 * the rate prompt. ratePrompt marks jokes 1 to n read, opens the screen, lets its background work
 * finish with settle, and returns the latest dialog, or null when none showed. A StatsCollector
 * built fresh from the application reads back what the prompt stored.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.jokes.obj.CategoryIcons;
import com.dalsanex.jokes.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesTest extends AppTest {

	Categories open() {
		return Robolectric.buildActivity(Categories.class, start).setup().get();
	}

	@Test
	public void gridShowsCategoriesInNameOrderWithTheirIconsAndATapOpensTheList() {
		Categories screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.GridView01);
		List<String> expected = new ArrayList<String>(Arrays.asList(CategoryIcons.categories));
		// The grid lists every name in CategoryIcons.categories except Practical, in the same
		// order, so position i matches icons[i].
		expected.remove("Practical");
		assertEquals(expected.size(), grid.getCount());
		// The visible screen shows its grid above the banner.
		assertTrue(grid.getHeight() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			android.view.View row = grid.getAdapter().getView(i, null, grid);
			assertEquals(expected.get(i), ((TextView) row.findViewById(R.id.TextView01)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.ImageView01);
			assertEquals(CategoryIcons.icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Position 3 is the fourth cell. Its catId is the position plus one, 4, and it is named
		// Aviation.
		grid.performItemClick(null, 3, 3);
		Intent list = next();
		assertEquals(JokesList.class.getName(), list.getComponent().getClassName());
		assertEquals(4, list.getIntExtra("catId", 0));
		assertEquals("Aviation", list.getStringExtra("catName"));
	}

	@Test
	public void randomOpensTheListOfAnExistingCategory() {
		Categories screen = open();
		screen.findViewById(R.id.Button02).performClick();
		Intent list = next();
		assertEquals(JokesList.class.getName(), list.getComponent().getClassName());
		int catId = list.getIntExtra("catId", 0);
		// catId counts from 1 while the categories list counts from 0, so the title sits at catId
		// - 1.
		assertEquals(screen.categories.get(catId - 1).title, list.getStringExtra("catName"));
	}

	@Test
	public void contactOpensAMailChooser() {
		shadowOf(open()).clickMenuItem(R.id.item01);
		assertMailChooser(next());
		// The helper in Utils must build the same chooser as the menu item.
		Utils.launchEmailIntent(app);
		assertMailChooser(next());
	}

	/**
	 * Shared with BrowseTest and FavoritesTest for their contact menu items.
	 */
	static void assertMailChooser(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
		assertEquals("Jokes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello"));
	}

	AlertDialog ratePrompt(int read) throws Exception {
		for (int id = 1; id <= read; id++) db.markRead(id);
		// Dropping dialogs from earlier calls means a prompt that did not show gives null instead
		// of an old dialog.
		ShadowAlertDialog.reset();
		open();
		settle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void ratePromptShowsOncePerThresholdAndAlrightStopsIt() throws Exception {
		// Ten read jokes bring no prompt and the eleventh does. Showing it stores the value 1 that
		// getWhenLastShown reads.
		assertNull(ratePrompt(10));
		AlertDialog prompt = ratePrompt(11);
		assertEquals(1, new StatsCollector(app).getWhenLastShown());
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = next();
		Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The positive button opens the app's store listing through a chooser, and afterwards
		// shouldShow is false.
		assertEquals("market://details?id=com.dalsanex.jokes", market.getDataString());
		assertFalse(new StatsCollector(app).shouldShow());
	}

	@Test
	public void laterStopsThePromptOnlyWithTheBoxTicked() throws Exception {
		AlertDialog prompt = ratePrompt(11);
		// Later with the box unticked keeps shouldShow true. At 26 read jokes the prompt comes
		// again, and Later with the box ticked turns it off.
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new StatsCollector(app).shouldShow());
		prompt = ratePrompt(26);
		((CheckBox) shadowOf(prompt).getView()).setChecked(true);
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new StatsCollector(app).shouldShow());
	}
}
