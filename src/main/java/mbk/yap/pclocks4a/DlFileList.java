/*
 * Holds a title and URL pair; both start as empty strings, so the getters return "" until a setter
 * is called.
 */
package mbk.yap.pclocks4a;

/**
 * ダウンロードファイルリスト
 *
 */
public class DlFileList {

	private CharSequence mTitle = "";
	private CharSequence mUrl = "";

	public CharSequence getTitle() {
		return mTitle;
	}

	public void setTitle(CharSequence mTitle) {
		this.mTitle = mTitle;
	}

	public CharSequence getUrl() {
		return mUrl;
	}

	public void setUrl(CharSequence mUrl) {
		this.mUrl = mUrl;
	}
	
}
