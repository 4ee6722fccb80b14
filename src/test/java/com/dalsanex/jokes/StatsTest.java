/*
 * Tests what the app sends to Host.stats and how it handles the answers. setUp fixes the device id
 * that register and report queries carry. last reads the newest query received on a path.
 * serverDown points the proxy at a port that was just freed, so requests fail.
 */
package com.dalsanex.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35000000000001");
	}

	static String last(String path) {
		List<String> got = Host.stats.received(path);
		return got.get(got.size() - 1);
	}

	/** Points the app's HTTP calls at a port where nothing listens. */
	static void serverDown() throws Exception {
		// Binding port 0 on loopback takes a free port, and closing it at once leaves that port
		// with no listener.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
	}

	@Test
	public void splashRegistersTheDeviceOnce() throws Exception {
		// A start without the server leaves the device unregistered, so the next start tries again.
		serverDown();
		Host.launch();
		// Registration runs off the main thread; the pause gives the failing attempt time to end
		// before the preference is read.
		Thread.sleep(300);
		assertFalse(app.getSharedPreferences("jokes", 0).getBoolean("isRegistered", false));
		// setUp points http.proxyPort back at the server.
		Host.setUp();
		Host.launch();
		Host.await(() -> app.getSharedPreferences("jokes", 0).getBoolean("isRegistered", false));
		int sent = Host.stats.received("/register.php").size();
		assertEquals("deviceId=35000000000001&buildProduct=" + Build.PRODUCT + "&buildMan=" + Build.BRAND
				+ "&buildModel=" + Build.MODEL + "&buildDevice=" + Build.DEVICE + "&sdk=35", last("/register.php"));
		// A start after registering must send nothing, so the count stays as it was.
		Host.launch();
		Thread.sleep(300);
		assertEquals(sent, Host.stats.received("/register.php").size());
	}

	@Test
	public void reportButtonsSendTheShownJokeAndShowTheAnswer() throws Exception {
		// BrowseTest is built by hand for its helpers, so its setUp has to be called here; JUnit
		// runs it only for BrowseTest's own tests.
		BrowseTest browse = new BrowseTest();
		browse.setUp();
		Joke joke = browse.joke(0).get();
		BrowseTest.click(joke, R.id.ImageButton06);
		AppTest.settle();
		assertEquals("jokeId=1&deviceId=35000000000001", last("/report.php"));
		// The toast is the server's answer. The server is shared across tests, so its report count
		// depends on earlier reports, hence the pattern.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Joke 1 reported\\. Reports for it: \\d+"));

		WidgetScreen screen = Robolectric.buildActivity(WidgetScreen.class,
				new Intent(app, WidgetScreen.class).putExtra("id", 7).putExtra("joke", "A joke")).setup().get();
		BrowseTest.click(screen, R.id.ImageButton06);
		AppTest.settle();
		assertTrue(last("/report.php").startsWith("jokeId=7&"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Joke 7 reported."));
	}

	@Test
	public void submitFavoritesSendsTheIds() {
		new StatsCollector(app).submitFavorites(new String[] { "3", "7" });
		// Each id is followed by a colon, the last one too.
		assertEquals("fav=3:7:", last("/favorites.php"));
	}

	@Test
	public void reportWithoutTheServerAnswersEmpty() throws Exception {
		serverDown();
		assertEquals("", new StatsCollector(app).reportJoke(1));
	}
}
