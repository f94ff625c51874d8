/*
 * Rewrites one settings XML file on a background thread, merging a single edited Item into the
 * items already saved in that file. onPreExecute shows a progress dialog, and doInBackground
 * reloads the file's items through DrawPicture. It then writes a PerfumeClocks document in which
 * the entry at the edited item's index is replaced by that item. onPostExecute dismisses the
 * dialog and either shows a toast or finishes PreviewActivity with RESULT_OK. The result string is
 * the file name on success and null when an IOException stops the write.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveXmlTask extends AsyncTask<String, Integer, String> {
    private ProgressDialog mProgressDialog;
    private PreviewActivity mActivity;
    private Item xmlItem;
   
    public SaveXmlTask(PreviewActivity activity, Item item) {
        mActivity = activity;
        xmlItem = item;
    }
    
    @Override
    protected void onPreExecute() {
     	//  現在処理中であることを返すダイアログ表示
    	mProgressDialog = new ProgressDialog(mActivity);
    	mProgressDialog.setMessage("Now Saving...");
    	mProgressDialog.show();	
    }

    @Override
    protected String doInBackground(String... params) {
    	String result = null;
		// The same name is both the file DrawPicture reads back and the file written. That is why
		// the unedited entries survive the save.
		String xml_file = xmlItem.getXmlName().toString();
		int xmlIndex = xmlItem.getIndex();
		// Only dp.mItems is used here, as the list of the file's current entries.
		DrawPicture dp = new DrawPicture(mActivity, 0, null, xml_file);

    	FileOutputStream output = null;
    	try {
	    	// "default.xml" lives in the app's private files directory, and MODE_PRIVATE replaces
	    	// its contents. Every other name is written under Common.PCLOCKS_FOLDER on external
	    	// storage.
	    	if (xml_file.equals("default.xml")) {
	    		output = mActivity.openFileOutput(xml_file, Context.MODE_PRIVATE);
	    	} else {
	    		String SDFile = Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER + xml_file;
	 	    	// SDカード上のファイルが存在してたら消す
	 	    	File file = new File(SDFile);
	 	    	// The stream below opens in append mode, so without this delete the new document
	 	    	// would be written after the old one in the same file.
	 	    	if (file.exists()) {
	 	    		file.delete();
	 	    	}
	 	    	// xmlのディレクトリを作成
	 	    	file.getParentFile().mkdir();
	 	    	
	    		output = new FileOutputStream(file, true);
	    	}
    		Item item;
			// The header values come from the edited item and are passed through htmlEncode, so
			// characters such as & or < in a title cannot break the markup. The numeric fields
			// written later need no escaping.
			String buffer = "<PerfumeClocks>\n";
			buffer += ("\t<link>" + TextUtils.htmlEncode(xmlItem.getLink().toString()) + "</link>\n");
			buffer += ("\t<copyright>" + TextUtils.htmlEncode(xmlItem.getCopyright().toString()) + "</copyright>\n");
			buffer += ("\t<Title>" + TextUtils.htmlEncode(xmlItem.getTitle().toString()) + "</Title>\n");
			output.write(buffer.getBytes());
			for (int idx = 0; idx < dp.mItems.size(); idx++) {
				// Only the entry at the edited item's own index is swapped. For example, with 3
				// saved items and xmlIndex 1, items 0 and 2 are written as loaded and item 1 comes
				// from the editor. An index outside the list writes no edit.
				if (idx == xmlIndex) {
					item = xmlItem;
				} else {
					item = dp.mItems.get(idx);
				}
				buffer = ("\t<Item>\n");
				buffer += ("\t\t<Member>" + TextUtils.htmlEncode(item.getMember().toString()) + "</Member>\n");
				buffer += ("\t\t<FileName>" + TextUtils.htmlEncode(item.getFileName().toString()) + "</FileName>\n");
				buffer += ("\t\t<Position>" + item.getPosition() + "</Position>\n");
				buffer += ("\t\t<PointX>" + item.getPointX() + "</PointX>\n");
				buffer += ("\t\t<PointY>" + item.getPointY() + "</PointY>\n");
				buffer += ("\t\t<FontSize>" + item.getFontSize() + "</FontSize>\n");
				buffer += ("\t\t<FontColorA>" + item.getFontColorA() + "</FontColorA>\n");
				buffer += ("\t\t<FontColorR>" + item.getFontColorR() + "</FontColorR>\n");
				buffer += ("\t\t<FontColorG>" + item.getFontColorG() + "</FontColorG>\n");
				buffer += ("\t\t<FontColorB>" + item.getFontColorB() + "</FontColorB>\n");
				buffer += ("\t\t<FontRotate>" + item.getFontRotate() + "</FontRotate>\n");
				buffer += ("\t</Item>\n");
				output.write(buffer.getBytes());
			}
			buffer = ("</PerfumeClocks>\n");
			output.write(buffer.getBytes());
      	  	output.close();
      	  	// The result is set only after every write and the close have succeeded, so any
      	  	// IOException leaves it null.
      	  	result = xml_file;
    	} catch (IOException e) {
    	} finally {
    		try {
    			output.close();
    		} catch (Exception e) {
    		}
    	}
    	return result;
    }
    
    /**
     * A null result means the write failed: the screen stays open with the edit. RESULT_OK tells
     * the caller to reload the file.
     */
    @Override
    protected void onPostExecute(String result) {
    	// ダイアログを閉じる
	    mProgressDialog.dismiss();
	    if (result == null) {
	    	new Common().showToast("保存に失敗しました", mActivity);
	    	return;
	    }
	    Intent intent = new Intent();
	    mActivity.setResult(Activity.RESULT_OK, intent);
	    mActivity.finish();
	   return;
    }

}
