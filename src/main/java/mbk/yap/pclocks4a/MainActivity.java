/*
 * Runs the full-screen clock screen. On start it reads the xml_file entry of the private PClocks
 * preferences, falling back to default.xml when the entry is missing or empty, and shows a
 * PerfumeClocksView built from that file. A once-a-second timer redraws the view; it is cancelled
 * on pause and restarted on resume. The options menu opens an info dialog, closes the activity or
 * launches SettingActivity, and when that activity returns, the preference is read again and the
 * view is rebuilt.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

//=============================================================================
// クラス:
//   Main Activity
//=============================================================================
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Item ids matched by the switch in onOptionsItemSelected.
	 */
	private final int MENU_ID1 = 0x1;				// メニューボタン1
	private final int MENU_ID2 = 0x2;				// メニューボタン2
	private final int MENU_ID3 = 0x3;				// メニューボタン3

	// view
	private PerfumeClocksView view;
    // タイマー
    private Timer timer;
    /**
     * Created along with the activity, so it posts onto the main thread; the timer thread uses it
     * because views may only be touched from that thread.
     */
    private Handler handler = new Handler();
    /**
     * True while a live timer exists, so onPause cancels only once and onResume never starts a
     * second timer.
     */
    private boolean isTimer = false;
	// REQ-CODE
	private final int REQUEST_CODE = 1223;

	//=============================================================================
	// 処理:
	//   生成時
	// 引数:
	//   savedInstanceState : アプリケーション状態
	// 戻り値:
	//   なし
	//=============================================================================
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, so both window changes come
		// before the view is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// sharedPreference
		final SharedPreferences pref = getSharedPreferences(
									"PClocks", Context.MODE_PRIVATE);
		// xml_file
		String xml_file = pref.getString("xml_file", "default.xml");
		// An empty stored name is treated the same as a missing one.
		if (xml_file.equals("")) {
			xml_file = "default.xml";
		}

		// ビューを追加
		view = new PerfumeClocksView(getApplication(), null, xml_file);
		// The view gets only a file name and no Item; PreviewActivity uses the opposite
		// combination.
		setContentView(view);

		// タイマー設定
		TimeStart();
    }

	//=============================================================================
	// 処理:
	//   タイマーのセット
	// 引数:
	//   なし
	// 戻り値:
	//   なし
	//=============================================================================
	void TimeStart() {
        // 定周期処理
        timer = new Timer(false);
        // First run is immediate, then every 1000 ms, and each tick only posts an invalidate so
        // the drawing itself happens in onDraw. A cancelled Timer cannot be scheduled again, which
        // is why every start builds a new one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post( new Runnable() {
                    public void run() {
                        view.invalidate();
                    }
                });
            }
        }, 0, 1000);
        isTimer = true;
	}

	//=============================================================================
	// 処理:
	//   一時停止モードになる。
	// 引数:
	//   なし
	// 戻り値:
	//   なし
	//=============================================================================
    @Override
    protected void onPause() {
        super.onPause();
        // 定周期処理を終了
        if( isTimer ) {
        	// Clearing the flag lets onResume build a fresh timer.
        	isTimer = false;
        	timer.cancel();
        }
    }

	//=============================================================================
	// 処理:
	//   再開モードになる。
	// 引数:
	//   なし
	// 戻り値:
	//   なし
	//=============================================================================
    @Override
    protected void onResume() {
        super.onResume();
        // 定周期処理開始
        if( !isTimer ) TimeStart();
    }

	//=============================================================================
	// 処理:
	//   破棄されるとき
	// 引数:
	//   なし
	// 戻り値:
	//   なし
	//=============================================================================
    @Override
    protected void onDestroy() {
        // Cancels the timer if onPause has not already done so.
        super.onDestroy();
        // 定周期処理を終了
        if( isTimer ) timer.cancel();
    }

	//=============================================================================
	// 処理:
	//   メニュー表示
	// 引数:
	//   menu : コンテキストメニュー構造体
	// 戻り値:
	//   なし
	//=============================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// add(グループID, アイテムID, 表示順, 表示文字列)
		menu.add(0, MENU_ID1, 0, getString(R.string.menu_info)
			).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_ID2, 0, getString(R.string.menu_end)
			).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_ID3, 0, getString(R.string.menu_setting)
			).setIcon(android.R.drawable.ic_menu_preferences);
		// Returning true makes the menu visible.
		return true;
	}

	//=============================================================================
	// 処理:
	//   メニューが最初に表示されるとき
	// 引数: 
	//   menu : コンテキストメニュー構造体
	// 戻り値:
	//   true  : 表示
	//   false : 非表示
	//=============================================================================
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Always true, so the menu shows on every press and nothing in it changes between presses.
		return true;
	}

	//=============================================================================
	// 処理:
	//   メニューが選択されるとき
	// 引数: 
	//   item : メニューID
	// 戻り値:
	//   true  : 表示
	//   false : 非表示
	//=============================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set true for each handled id; any other id goes to the framework's handling.
		boolean ret = false;
		switch(item.getItemId()) {
		case MENU_ID1 :
			// Infoページ
			LayoutInflater inflater = LayoutInflater.from(this);
	        // The info dialog shows version and notice text from resources, plus a link line whose
	        // clicks go to this activity's onClick.
	        final View layout = inflater.inflate(R.layout.info_dialog,
	        		(ViewGroup)findViewById(R.id.layout_info));
	        // バージョン
	        final TextView text = (TextView)layout.findViewById(R.id.info_version);
	        text.setText("Version " + getString(R.string.version)
	        		     + "\n\n" + getString(R.string.info_notice) + "\n");
	        // 公式サイト
	        final TextView url_btn = (TextView)layout.findViewById(R.id.info_url);
	        url_btn.setOnClickListener(this);				// リスナー登録

	        AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        ad.setIcon(R.drawable.icon);
	        ad.setTitle(R.string.app_name);
	        ad.setView(layout);

			ad.setPositiveButton(R.string.close_btn,
			new DialogInterface.OnClickListener() {
				// Only records RESULT_OK as this activity's result for whoever started it; the
				// button press closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
					// このダイアログを閉じている
					MainActivity.this.setResult(RESULT_OK);
				}
			});
			ad.show();				// 表示
			ret = true;
			break;
		case MENU_ID2 :
			// 終了
			finish();
			ret = true;
			break;
		case MENU_ID3 :
			// setting activity
			Intent intent = new Intent();
			// Started for a result so that onActivityResult can reload the chosen XML file when
			// the settings screen returns.
			intent.setClassName("mbk.yap.pclocks4a",
								"mbk.yap.pclocks4a.SettingActivity");
			startActivityForResult(intent, REQUEST_CODE);
			ret = true;
			break;
		default :
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	//=============================================================================
	// 処理:
	//   onClickリスナー
	// 引数:
	//   v : clickされたview
	// 戻り値:
	//   なし
	//=============================================================================
	@Override
	public void onClick(View v) {
		final int view_id = v.getId();
		// Only the info dialog's link line is registered with this listener; it opens the blog
		// address from resources in whichever app handles ACTION_VIEW.
		if (view_id == R.id.info_url) {
			// 公式ブログ
			final Uri uri = Uri.parse(getString(R.string.blog_url));
			final Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	}

	//=============================================================================
	// 処理:
	//   Setting画面から戻ってきた場合
	// 引数:
	//   requestCode : リクエストコード
	//   resultCode  : コード
	//   data        : データ
	// 戻り値:
	//   なし
	//=============================================================================
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Only returns from the settings screen are handled, and the result code is not checked,
    	// so the view is rebuilt even after a cancel.
    	switch(requestCode) {
    	case REQUEST_CODE :
    		// sharedPreference
    		final SharedPreferences pref = getSharedPreferences(
										"PClocks", Context.MODE_PRIVATE);
    		// xml_file
    		String xml_file = pref.getString("xml_file", "default.xml");
    		if (xml_file.equals("")) {
    			xml_file = "default.xml";
    		}
    		// ビューを再構築
    		view = new PerfumeClocksView(getApplication(), null, xml_file);
     		// The old view is replaced outright, and the running timer keeps invalidating the view
     		// field, which now points at the new view.
     		setContentView(view);
    		break;
    	default :
    		break;
    	}
    }
}
