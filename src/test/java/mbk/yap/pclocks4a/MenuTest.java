/*
 * Opens MainActivity before each test and clicks its menu items by id: 1 shows the info dialog, 2
 * closes the app and 3 opens the settings. The settings test writes a one-item magenta layout into
 * the folder, picks it, hands the result back, and expects the clock to draw that picture. The
 * activity is paused after each test.
 */
package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The clock screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void stopTimer() {
		// Pausing stops the clock's timer, as ClockScreenTest shows, so it does not keep running
		// after the test.
		controller.pause();
	}

	@Test
	public void infoShowsTheVersionAndItsLinkOpensTheBlog() {
		assertTrue(shadowOf(main).clickMenuItem(1));
		View info = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_info);
		// The version text must begin with its version line followed by a blank line.
		assertTrue(((TextView) info.findViewById(R.id.info_version)).getText().toString().startsWith("Version 1.0\n\n"));
		info.findViewById(R.id.info_url).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping the link starts a view intent for the blog URL taken from the app's strings.
		assertEquals(main.getString(R.string.blog_url), view.getDataString());
	}

	@Test
	public void endClosesTheApp() {
		assertTrue(shadowOf(main).clickMenuItem(2));
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingReturnsToTheLayoutNowChosen() throws Exception {
		// The setting screen loads the pack list from the content server, so the server must be
		// up.
		Host.serve();
		Host.picture("magenta.png", Color.MAGENTA);
		Host.layout(new File(Host.folder(), "magenta.xml"), "magenta.png", 1);

		assertTrue(shadowOf(main).clickMenuItem(3));
		SettingActivity setting = Host.next(main, SettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.xml_list);
		Host.await(() -> list.getAdapter() != null);
		// Row 1 is the first folder layout after default.xml, here magenta.xml.
		list.performItemClick(null, 1, 1);
		// Host.back requires a finishing activity, so the screen is finished by hand after the
		// pick.
		setting.finish();
		Host.back(main, setting);
		// Idling lets the clock act on the returned result before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View clock = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// A left-edge pixel 100 above the middle falls on the centred picture, so magenta shows
		// that the chosen layout is now drawn.
		assertEquals(Color.MAGENTA, Host.draw(clock).getPixel(5, clock.getHeight() / 2 - 100));
	}
}
