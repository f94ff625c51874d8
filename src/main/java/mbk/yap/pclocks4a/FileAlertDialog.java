/*
 * Checks that a remote file answers an HTTP GET with status 200, then hands its URL to
 * DownloadTask. If the check fails, a dialog reports that the URL is missing. If a file with the
 * same name is already in the app's external-storage folder, a yes/no dialog asks first: yes
 * starts the download and no shows a cancel toast. Otherwise the download starts at once, and
 * every dialog and task reuses the activity and Common given to the constructor.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

//=============================================================================
// クラス:
//   ダイアログクラス
//=============================================================================
public class FileAlertDialog {
	/**
	 * Copy of the location last passed to show, read later by the yes button when it starts the
	 * download.
	 */
	private String url;
	private Common cmn;

	// 親Act
	private Activity _parent = null;

	//=============================================================================
	// コンストラクタ
	//=============================================================================
	public FileAlertDialog(Activity context, Common common) {
		_parent = context;
		cmn = common;
	}

	//=============================================================================
	// 処理:
	//   ダイアログの表示
	// 引数:
	//   urlの入ったテキストデータ
	// 戻り値:
	//   なし
	//=============================================================================
	public void show(String location, String title) {
		url = location;

		// URLが存在しない場合
		if (chkUrlExist(location) == false) {
			// The check waits for the server's reply, and any failure lands here as well as a
			// non-200 status, including a URL that cannot be parsed.
			AlertDialog.Builder alertDialogBuilder = new
					AlertDialog.Builder(_parent);
			alertDialogBuilder.setIcon(R.drawable.icon);
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setMessage(_parent.getString(R.string.no_url));
			alertDialogBuilder.setPositiveButton(R.string.close_btn,
				new DialogInterface.OnClickListener() {
					// The close button has no action of its own; pressing it only dismisses the
					// dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}
			);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// URLよりXMLが存在するか確認
			int slashIndex = location.lastIndexOf("/");
			// Takes the text after the last slash as the file name, so a location ending in
			// /data/a.xml gives a.xml; with no slash, lastIndexOf gives -1 and the whole string is
			// used.
			String file_name = location.substring(slashIndex + 1,
										url.length());
			// No separator is added here, so the path is only well formed if Common.PCLOCKS_FOLDER
			// carries its own slashes.
			String filePath = Environment.getExternalStorageDirectory()
							+ Common.PCLOCKS_FOLDER + file_name;
			File file = new File(filePath);

			// XMLが存在する時の処理
			if (file.exists()) {
				// ダイアログオブジェクトの作成
				AlertDialog.Builder alertDialogBuilder = new
							AlertDialog.Builder(_parent);
				alertDialogBuilder.setIcon(R.drawable.icon);
				alertDialogBuilder.setTitle("ファイル確認");
				alertDialogBuilder.setMessage("同名のファイルが存在しています。\n削除しますか？\n" + file_name);
				// 「はい」が押された時
				alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadTask task = new DownloadTask(_parent, cmn);
						task.execute(url);
					}
				});
				// 「いいえ」が押された時
				alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cmn.showToast(
								_parent.getString(R.string.dl_cancel), _parent);
					}
				});
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				// XMLが存在しない時の処理
				DownloadTask task = new DownloadTask(_parent, cmn);
				task.execute(url);
			}
		}
	}

	//=============================================================================
	// 処理:
	//   URLの存在確認
	// 引数:
	//   urlの入ったテキストデータ
	// 戻り値:
	//   true  ・・・URL存在
	//   false ・・・URL無し
	//=============================================================================
	private boolean chkUrlExist(String location) {
		boolean ret = false;
		HttpURLConnection http = null;
		try{
			URL get = new URL(location);
			http = (HttpURLConnection)get.openConnection();
			http.setRequestMethod("GET");
			http.connect();

			// responseコードを確認
			int resCode = http.getResponseCode();

			// 切断
			http.disconnect();

			// Only 200 counts, so redirects or other success codes make the method return false.
			if( resCode == HttpURLConnection.HTTP_OK){
				ret = true;
			}
		} catch(Exception e) {
			if(http != null) {
				try {
					// 切断
					http.disconnect();
				} catch (Exception er) {
				}
			}
		}
		return ret;
	}
}
