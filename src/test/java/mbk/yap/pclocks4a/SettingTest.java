/*
 * Covers SettingActivity's two lists. The first shows default.xml and then the folder's .xml
 * files, and a tap saves the chosen name in the PClocks preferences under xml_file and opens the
 * gallery for it. The second is a spinner with two fixed rows, then the server's packs, and a pick
 * opens DownloadActivity. Before each launch, open puts empty files into the folder, including
 * names that are not layouts. select and download are also used by DownloadTest.
 */
package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local layouts and the download list. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private SettingActivity setting;

	@Before
	public void open() throws Exception {
		Host.serve();
		// a.png and the bare name xml must stay off the list, and the mixed case shows the order
		// of the rest.
		for (String name : new String[] {"b.xml", "a.xml", "B.xml", "a.png", "xml"}) {
			new File(Host.folder(), name).createNewFile();
		}
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void listsDefaultThenTheFoldersXmlFilesAndATapOpensTheChosenGallery() throws Exception {
		ListView list = (ListView) setting.findViewById(R.id.xml_list);
		Host.await(() -> list.getAdapter() != null);
		// default.xml comes first, then the names sorted with capital B before the lower-case a
		// and b.
		assertEquals("[default.xml, B.xml, a.xml, b.xml]", rows(list.getAdapter()));

		// Row 2 is a.xml, after default.xml and B.xml.
		list.performItemClick(null, 2, 2);
		assertEquals("a.xml", setting.getSharedPreferences("PClocks", Context.MODE_PRIVATE).getString("xml_file", null));
		assertEquals("a.xml", shadowOf(setting).getNextStartedActivity().getStringExtra("mbk.yap.pclocks4a.xml"));
	}

	@Test
	public void theSpinnerListsTheServersPacksAfterItsTwoRowsAndOpensTheDownloader() {
		Spinner spinner = (Spinner) setting.findViewById(R.id.spinner1);
		assertEquals("[" + setting.getString(R.string.other_download) + ", " + setting.getString(R.string.download_url)
				+ ", サンプル1（黄・紫）, サンプル2（水色）]", rows(spinner.getAdapter()));

		// Row 3, the second pack, opens the downloader with that pack's URL under the packs path.
		assertEquals(Host.PACKS + "sample2.zip", download(setting, 3));
		// Row 1 opens the downloader with an empty URL.
		assertEquals("", download(setting, 1));
		select(spinner, 0);
		// Row 0 opens nothing.
		assertEquals(null, shadowOf(setting).getNextStartedActivity());
	}

	static void select(Spinner spinner, int row) {
		spinner.setSelection(row);
		// Idling lets the spinner's selection listener run, and that is what starts the next
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the download list; gives the URL that the downloader then shows. */
	static String download(SettingActivity setting, int row) {
		select((Spinner) setting.findViewById(R.id.spinner1), row);
		DownloadActivity download = Host.next(setting, DownloadActivity.class);
		return ((TextView) download.findViewById(R.id.edit_url)).getText().toString();
	}

	private static String rows(Adapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The rows are joined the way List.toString does, so each expectation can be written
			// as one string.
			s.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		}
		return "[" + s + "]";
	}
}
