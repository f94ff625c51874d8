/*
 * Drives DownloadActivity and DownloadTask against the content server that Host.serve starts, with
 * free space registered for external storage before each test. It covers a pack picked in the
 * setting screen being unpacked into the app folder and listed, the confirm dialog when the zip is
 * already there, an empty or unknown URL, cancelling a held download, failure dialogs, and zip
 * entries that must stay inside the folder. Each test opens the downloader with the URL as an
 * intent extra, then polls through Host.await, because the work finishes on later turns of the
 * main looper.
 */
package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Downloading a pack from the content server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Host.folder creates the folder if it is missing, so files can be written into it straight
	 * away.
	 */
	private final File folder = Host.folder();

	@Before
	public void device() throws Exception {
		Host.serve();
		// aFailureShowsTheFailureDialog clears these stats with ShadowStatFs.reset and expects the
		// download to fail, so every other test relies on them being registered here.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@Test
	public void aPickedPackIsUnpackedIntoTheFolderAndListed() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.xml_list);
		// The list is filled asynchronously, so nothing is picked before its adapter exists.
		Host.await(() -> list.getAdapter() != null);
		// Row 2 is the first server pack after the two fixed rows, which SettingTest shows is
		// sample1.zip.
		SettingTest.select((Spinner) setting.findViewById(R.id.spinner1), 2);
		DownloadActivity download = Host.next(setting, DownloadActivity.class);
		download.findViewById(R.id.BtnDownload).performClick();
		Host.await(download::isFinishing);
		assertEquals(download.getString(R.string.dl_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(folder, "sample1_purple.png").isFile());

		// Returning the result makes the setting screen reload, and the unpacked sample1.xml then
		// follows default.xml as row 1.
		Host.back(setting, download);
		Host.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("sample1.xml", list.getAdapter().getItem(1));
	}

	@Test
	public void aZipAlreadyInTheFolderIsFetchedOnlyAfterYes() throws Exception {
		File zip = new File(folder, "sample2.zip");
		// A one-byte file stands for the earlier zip, and its length later shows whether it was
		// downloaded again.
		Files.write(zip.toPath(), new byte[] {1});
		DownloadActivity download = open(Host.PACKS + "sample2.zip");
		answer(download, DialogInterface.BUTTON_NEGATIVE);
		Host.await(() -> download.getString(R.string.dl_cancel).equals(ShadowToast.getTextOfLatestToast()));
		// After No the zip is untouched, still one byte long.
		assertEquals(1, zip.length());

		// Yes downloads over the existing zip and unpacks it, and the activity finishes with
		// RESULT_OK.
		answer(download, DialogInterface.BUTTON_POSITIVE);
		Host.await(download::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
		assertTrue(new File(folder, "sample2.xml").isFile());
	}

	private static void answer(DownloadActivity download, int button) {
		download.findViewById(R.id.BtnDownload).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The title is checked so that the answer goes to the confirm dialog and not to some other
		// dialog.
		assertEquals("ファイル確認", shadowOf(ask).getTitle());
		ask.getButton(button).performClick();
	}

	@Test
	public void anEmptyOrUnknownUrlShowsNoUrl() throws Exception {
		// An empty URL and a URL the server answers with 404 must both end in the same message.
		for (String url : new String[] {"", Host.PACKS + "missing.zip"}) {
			DownloadActivity download = open(url);
			download.findViewById(R.id.BtnDownload).performClick();
			assertEquals(download.getString(R.string.no_url), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// the download waits until Cancel is pressed, else it may end first
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask work then queues on this executor and only runs at runAll, so Cancel is sure
		// to come before the download.
		ShadowPausedAsyncTask.overrideExecutor(background);
		DownloadActivity download = open(Host.PACKS + "sample1.zip");
		download.findViewById(R.id.BtnDownload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.await(() -> download.getString(R.string.dl_cancel).equals(ShadowToast.getTextOfLatestToast()));
		// Running the held work after Cancel must neither finish the activity nor leave a zip in
		// the folder.
		background.runAll();
		assertFalse(download.isFinishing());
		assertFalse(new File(folder, "sample1.zip").exists());
	}

	@Test
	public void aFailureShowsTheFailureDialog() throws Exception {
		// Without the registered stats the download fails, and OK on the failure dialog closes the
		// activity with RESULT_CANCELED.
		ShadowStatFs.reset();
		DownloadActivity download = open(Host.PACKS + "sample1.zip");
		download.findViewById(R.id.BtnDownload).performClick();
		Host.await(() -> "失敗".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(download::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
	}

	@Test
	public void anUnpackThatFailsPartWayShowsTheFailureDialog() throws Exception {
		// A directory with the layout's name, holding a child, keeps sample1.xml from being
		// written, so unpacking fails after it has started.
		new File(folder, "sample1.xml/inside").mkdirs();
		DownloadActivity download = open(Host.PACKS + "sample1.zip");
		download.findViewById(R.id.BtnDownload).performClick();
		Host.await(() -> "失敗".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void entriesAreWrittenIntoTheFolderAndItsSubfoldersOnly() throws Exception {
		File zip = new File(folder, "slip.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry whose name climbs out with .. would land beside the folder if its path were
			// used as it stands.
			out.putNextEntry(new ZipEntry("../outside.xml"));
			out.putNextEntry(new ZipEntry("inside.xml"));
			out.putNextEntry(new ZipEntry("sub/inside.png"));
		}
		// onPreExecute is called by hand, as AsyncTask would before the background work, so that
		// unPackZipFile can run on its own; the empty URL only serves to open an activity for the
		// task.
		DownloadTask task = new DownloadTask(open(""), new Common());
		task.onPreExecute();
		assertTrue(task.unPackZipFile(zip.getPath()));
		assertTrue(new File(folder, "inside.xml").isFile());
		assertTrue(new File(folder, "sub/inside.png").isFile());
		// The two entries inside are written and unPackZipFile still reports success, but nothing
		// appears in the folder's parent.
		assertFalse(new File(folder.getParentFile(), "outside.xml").exists());
	}

	private static DownloadActivity open(String url) {
		// Every test opens the downloader this way, with the URL under this extra key.
		return Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("mbk.yap.pclocks4a.url", url)).setup().get();
	}
}
