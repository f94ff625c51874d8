/*
 * Walks from SettingListActivity's gallery of default.xml to PreviewActivity and
 * SettingParamActivity and back, with Host.next and Host.back passing intents and results as
 * parcels. It checks the preview's bar, which a tap hides and shows, the editor's fields and its
 * handling of a bad number, and saving. An asset layout is saved into the files dir, while a
 * folder layout is saved whole back into the folder. It also checks that cancel gives nothing back
 * and that a failed save shows a toast and keeps the preview open. Items travel as Serializable
 * extras under ITEM.
 */
package mbk.yap.pclocks4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gallery, the preview and the editor. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static final String ITEM = "mbk.yap.pclocks4a.item";

	@Test
	public void aPictureIsPreviewedEditedAndSavedAndTheGalleryReloadsIt() throws Exception {
		SettingListActivity gallery = Robolectric.buildActivity(SettingListActivity.class,
				new Intent().putExtra("mbk.yap.pclocks4a.xml", "default.xml")).setup().get();
		Gallery pictures = (Gallery) gallery.findViewById(R.id.gallery);
		// default.xml has three items, and getView for the last one gives an image with a
		// drawable.
		assertEquals(3, pictures.getCount());
		assertNotNull(((ImageView) pictures.getAdapter().getView(2, null, pictures)).getDrawable());
		pictures.setSelection(1);
		// Idling lets the selection reach the gallery before the preview button reads which item
		// is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		gallery.findViewById(R.id.BtnPreview).performClick();
		PreviewActivity preview = Host.next(gallery, PreviewActivity.class);

		// The preview's buttons have the ids 2, 3 and 4 (cancel, save and edit in these tests),
		// and the parent of one of them is the bar that taps hide and show.
		View bar = (View) preview.findViewById(2).getParent();
		tap(preview);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		tap(preview);
		assertEquals(View.VISIBLE, bar.getVisibility());

		preview.findViewById(4).performClick();
		SettingParamActivity editor = Host.next(preview, SettingParamActivity.class);
		assertEquals("デフォルト", text(editor, R.id.edit_Title));
		assertEquals("中央・中央", ((Spinner) editor.findViewById(R.id.edit_Position)).getSelectedItem());
		((EditText) editor.findViewById(R.id.edit_FontSize)).setText("30");
		((EditText) editor.findViewById(R.id.edit_PointX)).setText("12a");
		editor.findViewById(R.id.EditSet).performClick();
		Item edited = (Item) shadowOf(editor).getResultIntent().getSerializableExtra(ITEM);
		assertEquals(30, edited.getFontSize());
		assertEquals(0, edited.getPointX());
		// The edited item goes back to the preview, so the save below writes the new font size.
		Host.back(preview, editor);

		preview.findViewById(3).performClick();
		Host.await(preview::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// default.xml came from the assets, so saving writes a copy into the files dir.
		assertTrue(new File(preview.getFilesDir(), "default.xml").isFile());
		Host.back(gallery, preview);
		gallery.findViewById(R.id.BtnPreview).performClick();
		// Opening the preview again hands over the reloaded item at index 1, which now has size
		// 30.
		Item saved = (Item) shadowOf(gallery).getNextStartedActivity().getSerializableExtra(ITEM);
		assertEquals(30, saved.getFontSize());
		assertEquals(1, saved.getIndex());
		// The first item still has 36, so only the edited item changed.
		assertEquals(36, new DrawPicture(gallery, 1, null, "default.xml").mItems.get(0).getFontSize());
	}

	@Test
	public void cancelInThePreviewAndTheEditorGivesNothingBack() {
		Item item = new Item();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra(ITEM, item)).setup().get();
		preview.findViewById(4).performClick();
		SettingParamActivity editor = Host.next(preview, SettingParamActivity.class);
		editor.findViewById(R.id.EditCancel).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertNull(shadowOf(editor).getResultIntent());
		preview.findViewById(2).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
	}

	@Test
	public void aLayoutOfTheFolderIsSavedWholeIntoTheFolder() throws Exception {
		File xml = new File(Host.folder(), "two.xml");
		Host.layout(xml, "two.png", 2);
		// DrawPicture only needs a Context here, so an activity that is built but never started is
		// enough.
		Item item = new DrawPicture(Robolectric.buildActivity(Activity.class).get(), 1, null, "two.xml").mItems.get(1);
		item.setFontColorR(7);
		// The title is read back from the first item, so it is stored once for the layout, and the
		// & and angle brackets must survive the XML round trip.
		item.setTitle("赤 & <青>");
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra(ITEM, item)).setup().get();
		preview.findViewById(3).performClick();
		Host.await(preview::isFinishing);

		// A layout from the folder is written back to the folder, and no copy is made in the files
		// dir.
		assertFalse(new File(preview.getFilesDir(), "two.xml").exists());
		DrawPicture saved = new DrawPicture(preview, 1, null, "two.xml");
		assertEquals(2, saved.mItems.size());
		assertEquals(7, saved.mItems.get(1).getFontColorR());
		// Item 1 keeps the PointX of 1 written by Host.layout, so untouched fields are saved too.
		assertEquals(1, saved.mItems.get(1).getPointX());
		assertEquals("赤 & <青>", saved.mItems.get(0).getTitle().toString());
	}

	@Test
	public void aFailedSaveIsToldAndKeepsThePreviewOpen() throws Exception {
		File xml = new File(Host.folder(), "locked.xml");
		// A directory named locked.xml, with a child in it, keeps the layout file from being
		// written.
		new File(xml, "inside").mkdirs();
		Item item = new Item();
		item.setXmlName("locked.xml");
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra(ITEM, item)).setup().get();
		preview.findViewById(3).performClick();
		Host.await(() -> "保存に失敗しました".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(preview.isFinishing());
	}

	private static void tap(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
