package mbk.yap.pclocks4a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (left out of the default run): Robolectric as the device launches the
 * manifest's launcher activity at the current time, lets its timer run, and saves the screen to
 * target/clock.png.  mvn test -Dtest=StartClock
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartClock {
	@Test
	public void start() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("mbk.yap.pclocks4a");
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Host.draw(activity.getWindow().getDecorView());
		File png = new File("target/clock.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("clock screen saved: " + png);
	}
}
