/*
 * Tests DrawPicture on plain bitmaps, without any activity: how one picture is scaled and centred
 * on a black canvas, that a layout of several items picks a new item only when the minute changes,
 * where a layout XML is read from, and that an item missing its end tag is dropped. draw builds a
 * single Item at position 5 with font alpha 0, so that only picture pixels are compared. count
 * builds a DrawPicture from a layout name and reads the size of its mItems.
 */
package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the clock screen and the gallery rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPictureTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void thePictureIsScaledToTheScreenAndCentredOnBlack() {
		// 400x300 on a landscape screen fits its height: 533 wide from x 134
		Bitmap wide = draw("default_green.png", 800, 400);
		assertEquals(Color.BLACK, wide.getPixel(130, 200));
		// Four pixels inside the left edge at x 134 the picture's own colour shows, and at 670,
		// past 134 + 533 = 667, black shows again.
		assertEquals(0xFF003000, wide.getPixel(138, 200));
		assertEquals(Color.BLACK, wide.getPixel(670, 200));
		// on a narrow portrait screen it fits the width, though it is taller than the screen: 75 high from y 63
		Bitmap narrow = draw("default_green.png", 100, 200);
		assertEquals(Color.BLACK, narrow.getPixel(50, 60));
		// The 75-high band runs from y 63 to 137, so y 60 and y 140 fall on black and y 100 on the
		// picture.
		assertEquals(0xFF003000, narrow.getPixel(5, 100));
		assertEquals(Color.BLACK, narrow.getPixel(50, 140));
		// 300x400, taller than the screen, fits its height: 150 wide from x 125
		Bitmap tall = draw("default_red.png", 400, 200);
		assertEquals(Color.BLACK, tall.getPixel(122, 100));
		// The 150-wide band runs from x 125 to 274, so x 128 is inside it and x 122 is not.
		assertEquals(0xFF400000, tall.getPixel(128, 5));
		// otherwise it fits the width: 160 high from y 120
		Bitmap square = draw("default_blue.png", 160, 400);
		assertEquals(Color.BLACK, square.getPixel(80, 117));
		// The band runs from y 120 to 279, so y 117 and y 283 are black and y 123 is the picture.
		assertEquals(0xFF000040, square.getPixel(5, 123));
		assertEquals(Color.BLACK, square.getPixel(80, 283));
	}

	private Bitmap draw(String picture, int width, int height) {
		Item item = new Item();
		item.setXmlName("default.xml");
		item.setFileName(picture);
		// With font alpha 0 the time is drawn invisibly, so the asserted pixels come from the
		// picture and the background only.
		item.setPosition(5);
		item.setFontColorA(0);
		Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new DrawPicture(context, 1, item, null).drawPicture(new Canvas(screen), Color.BLACK);
		return screen;
	}

	@Test
	public void aNewPictureIsPickedOnlyWhenTheMinuteChanges() {
		// Given only a layout name, DrawPicture chooses the item to show from that layout's items.
		DrawPicture dp = new DrawPicture(context, 1, null, "default.xml");
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Set<Integer> within = new HashSet<>();
		Set<Integer> across = new HashSet<>();
		SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
		for (int i = 0; i < 20; i++) {
			dp.drawPicture(new Canvas(screen), Color.BLACK);
			// Twenty draws at the same moment must all give one colour at this pixel.
			within.add(screen.getPixel(1, 50));
		}
		for (int i = 0; i < 20; i++) {
			// Each draw is a minute later than the one before, so over 20 draws the default
			// layout's three pictures must show more than one colour.
			SystemClock.setCurrentTimeMillis(1_800_000_000_000L + 60_000L * i);
			dp.drawPicture(new Canvas(screen), Color.BLACK);
			across.add(screen.getPixel(1, 50));
		}
		assertEquals(1, within.size());
		assertTrue(across.size() > 1);
	}

	@Test
	public void aLayoutIsReadFromTheFolderElseTheFilesElseTheAssets() throws Exception {
		File files = new File(context.getFilesDir(), "default.xml");
		File folder = new File(Host.folder(), "default.xml");
		// The asset default.xml has three items.
		assertEquals(3, count("default.xml"));
		// A one-item copy in the files dir takes the place of the asset.
		Host.layout(files, "x.png", 1);
		assertEquals(1, count("default.xml"));
		// A two-item copy in the folder comes before the one in the files dir.
		Host.layout(folder, "x.png", 2);
		assertEquals(2, count("default.xml"));
		// Once the folder copy is gone, the files dir copy is read again, not the asset.
		folder.delete();
		assertEquals(1, count("default.xml"));
	}

	@Test
	public void anItemWithoutItsEndTagIsDropped() throws Exception {
		Files.write(new File(Host.folder(), "cut.xml").toPath(),
				"<PerfumeClocks><Item><FileName>a.png</FileName></Item><Item><FileName>b.png</FileName>".getBytes());
		assertEquals(1, count("cut.xml"));
	}

	private int count(String xml) {
		return new DrawPicture(context, 1, null, xml).mItems.size();
	}
}
