/*
 * Lists the XML setting files found in the external PCLOCKS folder on a background thread. It
 * sorts them with MyComparator and puts "default.xml" at the top. onPostExecute attaches the
 * shared adapter to the given ListView and installs a click handler. That handler records the
 * chosen file name in the "PClocks" preferences and opens SettingListActivity for it. The progress
 * dialog shown in onPreExecute is dismissed in onPostExecute.
 */
package mbk.yap.pclocks4a;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Comparator;

public class SettingListTask extends AsyncTask<String, Integer, String> {
	
	/**
	 * Orders names in this sequence: "First" before everything, then names ending in '/', then
	 * other names in String order, with empty strings last. For example, compare("a/", "b.xml")
	 * returns -1, because only the first ends in '/'.
	 */
	public class MyComparator implements Comparator<String> {
		public int compare(final String s1, final String s2) {
			   if (s1.equals("First")) {
			       return -1;
			   } else if (s2.equals("First")) {
			       return 1;
			   }
			   if (s1.length() == 0) {
			       return 1;
			   } else if (s2.length() == 0) {
			       return -1;
			   }
			   if (s1.charAt(s1.length() - 1) == '/') {
			       if (s2.charAt(s2.length() - 1) != '/') {
			           return -1;
			       }
			   } else if (s2.charAt(s2.length() - 1) == '/') {
			       return 1;
			   }
			    return (s1.compareTo(s2));
		}
	}
	private Context mActivity;
  	private ProgressDialog mProgressDialog;
    private ArrayAdapter<String> mAdapter;
    private ListView listView;
   
    public SettingListTask(Context activity, ArrayAdapter<String> adapter, ListView list) {
        mActivity = activity;
        mAdapter = adapter;
        listView = list;
    }
    
    @Override
    protected void onPreExecute() {
    	//  現在処理中であることを返すダイアログ表示
    	mProgressDialog = new ProgressDialog(mActivity);
    	mProgressDialog.setMessage("Now Loading...");
    	mProgressDialog.show();	
    }

    @Override
	protected String doInBackground(String... params) {
		//	　SDカードからファイル一覧を取得
		String path = Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER;
		String extension = null;
		String fileName = null;

		File[] fileList = new File(path).listFiles();
		if (fileList != null && fileList.length > 0) {
			for (File file : fileList) {
				// The extension is the text after the last dot. With no dot, lastIndexOf gives -1
				// and the whole path is compared. "/x/abc.XML" yields "XML", which matches after
				// lowercasing.
				int dotIndex = file.getPath().lastIndexOf('.');
				extension = file.getPath().substring(dotIndex + 1, file.getPath().length());
		    	// "default.xml" is skipped here and inserted at index 0 after sorting, so it
		    	// always heads the list whether or not a copy exists on external storage.
		    	if (extension.toLowerCase().equals("xml") && !file.getName().equals("default.xml")) {
		    		fileName = file.getName();
		    		mAdapter.add(fileName);
		    	}
			}
		}
		//Adapterをソートする
		MyComparator myComp = new MyComparator();
		mAdapter.sort(myComp);
		mAdapter.insert("default.xml", 0);
        
		return "OK";
    }

    @Override
    protected void onPostExecute(String result) {
    	mProgressDialog.dismiss();
    	if(result == null){
    		//	取得に失敗したことをアラートダイアログで表示
    		AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
    	    ad.setIcon(android.R.drawable.stat_sys_warning);
    	    ad.setTitle("失敗");
    	    ad.setMessage("設定情報取得に失敗しました");
    	    ad.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
    	    	public void onClick(DialogInterface dialog, int whichButton) {
    	    	}
    	    });
    	    ad.create();
    	    ad.show();
    	} else {
    		//アダプタを設定
   	    	listView.setAdapter(mAdapter);
    		
    	    //	選択されたファイルの選択画面も表示
   	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
   		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
   		    		// The clicked position maps straight to the adapter entry, so index 0 is
   		    		// always "default.xml".
   		    		String xml_file = mAdapter.getItem(position).toString();
   		    		
   		    		// The choice is saved under the key "xml_file" before the next screen opens.
   		    		// commit() writes it synchronously.
   		    		mActivity.getSharedPreferences("PClocks", Context.MODE_PRIVATE)
   		    				.edit()
   		    				.putString("xml_file", xml_file)
   		    				.commit();
   		    		
   		    	    Intent intent = new Intent();
   		    	    intent.setClassName("mbk.yap.pclocks4a","mbk.yap.pclocks4a.SettingListActivity");
   		    	    intent.putExtra("mbk.yap.pclocks4a.xml", xml_file);
   		    		mActivity.startActivity(intent);
   		    	}
   	    	});
    	}
    }
}
