package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.ContentServer;

/**
 * What Android and the other side do for the tests: the content server, the main looper while
 * AsyncTasks run, and the hand-over of intents and results between the app's activities.
 */
final class Host {
	static final String PACKS = "http://www.pclocks.example/yap/pclocks/";

	/** The content server's stand-in on port 80, once for the JVM, whichever sandbox asks first. */
	static void serve() throws IOException {
		try {
			ContentServer.start(new File("stubs/www"), 80);
		} catch (BindException alreadyServing) {
		}
	}

	static File folder() {
		File folder = new File(Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER);
		folder.mkdirs();
		return folder;
	}

	/** Runs the main looper until cond holds. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Starts the activity that from asked for, with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, parcel(intent)).setup().get();
	}

	/** Hands a finished activity's result back to the one that started it. */
	static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		Intent result = shadowOf(from).getResultIntent();
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), result == null ? null : parcel(result));
	}

	/** Intents cross between activities as parcels, so no object is shared. */
	private static Intent parcel(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/** Writes a layout XML of items that show picture in the middle. */
	static void layout(File xml, String picture, int items) throws IOException {
		StringBuilder s = new StringBuilder("<PerfumeClocks><Title>t</Title>");
		for (int i = 0; i < items; i++) {
			s.append("<Item><FileName>" + picture + "</FileName><Position>5</Position><PointX>" + i + "</PointX></Item>");
		}
		Files.write(xml.toPath(), s.append("</PerfumeClocks>").toString().getBytes("UTF-8"));
	}

	/** Writes a solid picture into the folder. */
	static void picture(String name, int colour) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(new File(folder(), name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
