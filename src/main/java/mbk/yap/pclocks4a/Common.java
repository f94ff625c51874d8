/*
 * Shows long toasts and keeps the last one so it can be cancelled, and holds the request code and
 * the storage folder name.
 */
package mbk.yap.pclocks4a;

import android.content.Context;
import android.widget.Toast;

public class Common {

    public final static int REQUEST_CODE = 1223;
	// ファイル保存先フォルダ
	public static String PCLOCKS_FOLDER = "/PerfumeClocks/";
	/**
	 * Holds only the newest toast; showing another replaces this reference without cancelling the
	 * earlier one.
	 */
	private Toast pl_toast = null;
	/*******************
	 * トースト表示
	 * 
	 * 引数：
	 *   msg      表示したい内容
	 *   con      コンテキスト
	 * リターン値:
	 *　なし
	 */
	public void showToast(String msg, Context con) {
		pl_toast = Toast.makeText(con, msg, Toast.LENGTH_LONG);
		pl_toast.show();
	}

	/*******************
	 * トースト消去
	 */
	public void cancelToast() {
		if (pl_toast != null) {
			pl_toast.cancel();
		}
	}
	
}
