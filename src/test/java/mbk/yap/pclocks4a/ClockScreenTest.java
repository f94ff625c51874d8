/*
 * Checks that the launcher activity's content view is a PerfumeClocksView that draws a picture on
 * black with light-coloured time text, and that it keeps redrawing itself only while the activity
 * is resumed. The clock is fixed before launch so that the first drawing is the same on every run.
 * Through pause and resume, assertTicks idles the main looper, clears the view's invalidated flag,
 * waits in real time and idles again to see whether a redraw was asked for in between.
 */
package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** The clock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockScreenTest {
	@Test
	public void drawsAPictureOfDefaultXmlWithTheTimeAndTicksWhileResumed() throws Exception {
		// The picture and time drawn during setup depend on the current time, so a fixed value
		// keeps the test repeatable.
		SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View clock = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(clock instanceof PerfumeClocksView);

		Bitmap screen = Host.draw(clock);
		// The corner shows the black background and the centre is covered by the picture, so both
		// must differ.
		assertEquals(Color.BLACK, screen.getPixel(0, 0));
		int centre = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
		assertNotEquals(Color.BLACK, centre);
		boolean text = false;
		for (int x = 0; x < screen.getWidth(); x++) {
			for (int y = 0; y < screen.getHeight(); y++) {
				int p = screen.getPixel(x, y);
				// A pixel with red and green both above 200 is white or yellow, whatever its blue
				// is; one such pixel anywhere on the screen is enough.
				text |= Color.red(p) > 200 && Color.green(p) > 200;
			}
		}
		assertTrue("time drawn in white or yellow", text);

		assertTicks(clock, true);
		controller.pause();
		assertTicks(clock, false);
		controller.resume();
		assertTicks(clock, true);
		// Taking the activity through to destroy ends its timer so it does not run on after the
		// test.
		controller.pause().stop().destroy();
	}

	private static void assertTicks(View clock, boolean ticks) throws InterruptedException {
		ShadowView shadow = shadowOf(clock);
		// Idling first runs any redraw that is already queued, so the flag cleared next only
		// records what happens during the wait.
		shadowOf(Looper.getMainLooper()).idle();
		shadow.clearWasInvalidated();
		// The wait is in real time, so a running timer has 1.2 seconds to post an invalidate
		// before the looper is idled again.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ticks, shadow.wasInvalidated());
	}
}
