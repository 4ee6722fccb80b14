/*
 * Walks the whole start path once and prints what it reaches instead of asserting. Host brings
 * Splash to its end, the intent Splash started builds Categories, and each grid cell's name and
 * icon resource is printed. It then waits until register.php has reached Host.stats and prints
 * that query.
 */
package com.dalsanex.jokes;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalsanex.jokes.obj.CategoryIcons;

/**
 * Starts the app under Robolectric from its launcher entry, follows Splash into Categories and
 * prints what that screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Intent next = Host.launch();
		System.out.println("Splash started " + next.getComponent().getShortClassName());
		Categories screen = Robolectric.buildActivity(Categories.class, next).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.GridView01);
		System.out.println(screen.getTitle() + ": " + grid.getCount() + " categories");
		for (int i = 0; i < grid.getCount(); i++) {
			// Each cell is built fresh through the adapter, so no layout pass is needed. Icons are
			// paired by position with CategoryIcons.icons.
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.TextView01);
			System.out.println(String.format("%2d. %-16s icon %s", i + 1, name.getText(),
					RuntimeEnvironment.getApplication().getResources().getResourceEntryName(CategoryIcons.icons[i])));
		}
		Host.await(() -> !Host.stats.received("/register.php").isEmpty());
		System.out.println("Stats stand-in got register.php?" + Host.stats.received("/register.php").get(0));
	}
}
