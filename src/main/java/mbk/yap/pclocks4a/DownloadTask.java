/*
 * Downloads a zip archive over HTTP GET into the PerfumeClocks folder on external storage and
 * unpacks it there, showing a horizontal progress dialog. onPreExecute builds the dialog on the UI
 * thread, doInBackground runs download_zipfile then unPackZipFile, and onPostExecute closes the
 * dialog and ends the host activity with RESULT_OK, or with RESULT_CANCELED after a failure
 * dialog. Background steps report the current file name through a Handler, and both steps poll
 * isCancelled so the Cancel button can stop them. The dialog and the Common helper are shared by
 * all phases.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.client.ClientProtocolException;

public class DownloadTask extends AsyncTask<String,Integer,String> {
	private ProgressDialog mProgressDialog;
	private Activity mActivity;
    private Common cmn;

    // コンストラクタ
	public DownloadTask(Activity activity, Common common) {
		this.mActivity = activity;
		this.cmn  = common;
	}

	// タスク開始
	@Override
	protected void onPreExecute() {
		// プログレスバーの用意
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIcon(R.drawable.icon);
		mProgressDialog.setTitle("Now DownLoading...");
		mProgressDialog.setMessage("");
		// プログレスバー可
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 不明を無効
		mProgressDialog.setIndeterminate(false);
		// プログレスバーのmax値
		mProgressDialog.setMax(0);
		// キャンセル無効
		mProgressDialog.setCancelable(false);
		// ボタン有効
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			// cancel(true) interrupts the background thread and makes AsyncTask call onCancelled
			// instead of onPostExecute; the loops in both steps check isCancelled to stop early.
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				cancel(true);
			}
		});
		// プログレスバー表示
		mProgressDialog.show();
	}
	
	// 非同期処理本体
	@Override
	protected String doInBackground(String... params) {
		// Stays null unless the download returned a path and every entry unpacked without error,
		// so any failure or cancellation leads to the failure dialog or onCancelled.
		String ret = null;
		// ダウンロード
		String zip_file = download_zipfile(params[0]);
		// 解凍
		if( !isCancelled() && zip_file != null ) {
			if( unPackZipFile(zip_file) ) {
				ret = "OK";
			}
		}
		return ret;
	}
	// タスク終了
	@Override
	protected void onPostExecute(String result) {
		// プログレスバーを終了(閉じる)
		mProgressDialog.dismiss();
		// A null result covers a failed connection, too little free space, a zero content length
		// and an unpack error alike.
		if( result == null ) {
	        AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
	        ad.setIcon(android.R.drawable.stat_sys_warning);
	        ad.setTitle("失敗");
	        ad.setMessage("設定情報取得に失敗しました");
	        ad.setPositiveButton("CLOSE",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	        	           // CLOSEを押された時の処理
	        	           mActivity.setResult(Activity.RESULT_CANCELED, null);
				           mActivity.finish();
	                    }
	            });
	        ad.create();
	        ad.show();
		} else {
			// DL成功
           cmn.showToast(mActivity.getString(R.string.dl_success), mActivity.getApplicationContext());
           mActivity.setResult(Activity.RESULT_OK, null);
           mActivity.finish();
		}
	}
	
	// キャンセル時処理
	@Override
	protected void onCancelled(){
		// 中止メッセージの表示
		cmn.showToast(mActivity.getString(R.string.dl_cancel), mActivity.getApplicationContext());
		super.onCancelled();
	}
	
	// ハンドラ（Progress表示）
	private final Handler handler = new Handler(){
		// The Handler binds to the Looper of the thread that constructs the task, so background
		// steps can post file names here and have the dialog message set on that thread; a message
		// without a filename is ignored.
		@Override
		public void handleMessage(Message msg) {
			try {
				String pg_str = msg.getData().get("filename").toString();
				// プログレスダイアログのメッセージ表示
				mProgressDialog.setMessage(pg_str);
			} catch (Exception e) {
				;
			}
		}
	};
	
	// zipファイルのダウンロード
	String download_zipfile(String url) {
		// Returns the saved file's full path, or null on any failure, zero length or cancellation.
		String zip_full = null;

		if( url != null ) {
			int sl_pos = url.lastIndexOf("/");
			// The file name is everything after the last slash, e.g. ".../pack/set1.zip" gives
			// "set1.zip".
			String zip_file = url.substring(sl_pos+1, url.length());

			String filePath = Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER + zip_file;
			File file = new File(filePath);
			// すでに存在するなら、いったん消す
			if( file.exists()) {
				file.delete();
			}
			// 親フォルダを作成しておく
			file.getParentFile().mkdirs();

			HttpURLConnection http = null;
			InputStream in = null;
			OutputStream output = null;
			try {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("filename", zip_file);
				msg.setData(bundle);
				handler.sendMessage(msg);

				URL fileUrl = new URL(url);
				http = (HttpURLConnection) fileUrl.openConnection();
				http.setRequestMethod("GET");
				// 100000 ms, so a connect may wait up to 100 seconds.
				http.setConnectTimeout(100000);
				http.setDoInput(true);
				http.connect();

				in = http.getInputStream();

				//空き容量チェック
				int max_size = http.getContentLength();
				// -1 means the server sent no length; then the free-space check is skipped.
				if( max_size != -1 ) {
					// コンテンツ長さが有効な場合の空き容量チェック
					String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
					StatFs fs = new StatFs(sd_path);
					// The cast comes before the multiply so the product cannot overflow int, e.g.
					// 4096 × 1,000,000 blocks = 4,096,000,000 bytes.
					long space = (long) fs.getBlockSize() * fs.getAvailableBlocks();
					if( space < max_size ) {
						// 容量不足
						return zip_full;
					}
				}

				// With a length of zero nothing is written and null is returned.
				if( max_size != 0 ) {
					mProgressDialog.setMax(max_size);
					output = new FileOutputStream(file);

					int DEFAULT_BUFFER_SIZE = 0x1000;
					byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
					int n = 0;
					int size = 0;

					while (-1 != (n = in.read(buffer))) {
						if( isCancelled() ) {
							// タスクのキャンセル時.ダウンロード中断
							filePath = null;
							break;
						} else {
							output.write(buffer, 0, n);
							size += n;
							// Progress is in bytes, matching the max set from the content length.
							mProgressDialog.setProgress(size);
						}
					}
					output.close();
					// After a cancel, filePath was set to null, so the method still returns null.
					zip_full = filePath;
				}
			} catch (ClientProtocolException e) {
				Log.d("PC", "CP:"+e.getMessage());
			    throw new RuntimeException(e);
			} catch (IOException e) {
				Log.d("PC", "IO:"+e.getMessage());
			} catch (Exception e) {
				Log.d("PC", e.getMessage());
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
				try {
					http.disconnect();
				} catch (Exception e) {
				}
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			// タスクのキャンセル時.ダウンロード中断
			if( isCancelled() ) {
				// Removes the partial file left by a cancelled download.
				file.delete();
			}
		}
		return zip_full;
	}

	// zip解凍
	boolean unPackZipFile(String zipfile) {
		// Stays true when the archive unpacks fully, including an archive with no entries.
		boolean ret = true;
		int cnt = 0;

		String sdPath = Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER;
		ZipInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new ZipInputStream( new BufferedInputStream( new FileInputStream(zipfile)));
			ZipEntry zipEntry;

			// A separate ZipFile is opened only to count entries for the progress max.
			ZipFile zipFile = new ZipFile(zipfile);
			int max_cnt = zipFile.size();
			zipFile.close();

			mProgressDialog.setMax(max_cnt);

			while( (zipEntry = in.getNextEntry()) != null) {
				if( isCancelled() ) {
					// キャンセルされた場合
					ret = false;
					break;
				} else {
					// Counts every entry, directories and skipped ones included, but progress is
					// only set after a file is written.
					cnt++;
				}

				File file = new File(sdPath + zipEntry.getName());
				// Entry names such as "../x.png" resolve outside the folder and are skipped
				// without writing anything.
				if( !isInsideFolder(new File(sdPath), file) ) {
					// 展開先フォルダ外を指すエントリは展開しない
					in.closeEntry();
					continue;
				}

				// ハンドラ（プログレスバー）
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("filename", zipEntry.getName());
				msg.setData(bundle);
				handler.sendMessage(msg);

				if( !zipEntry.isDirectory()) {
					//解凍処理
					if( file.exists() ) {
						file.delete();
					}
					// 親フォルダを作成しておく
					file.getParentFile().mkdirs();
					out = new BufferedOutputStream( new FileOutputStream( sdPath + zipEntry.getName()));
					int data;
					// Copies the current entry one byte at a time; read returns -1 at the end of
					// that entry, not of the archive.
					while( (data = in.read()) != -1 ) {
						out.write(data);
					}
					out.flush();
					out.close();

					mProgressDialog.setProgress(cnt);
				} else {
					//ディレクトリ処理
					if( !file.exists() ) {
						file.mkdirs();
					}
				}
			    in.closeEntry();
			}
		    in.close();
		} catch( IOException e ) {
			//例外処理
			Log.d("CP",e.getMessage());
			ret = false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	// 展開先フォルダ内かどうかの判定
	private boolean isInsideFolder(File base, File target) throws IOException {
		// Canonical paths resolve ".." and symlinks; appending the separator keeps a sibling such
		// as "/sdcard/PerfumeClocksX" from matching "/sdcard/PerfumeClocks".
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
}
