/*
 * Previews one Item, received under the extra key mbk.yap.pclocks4a.item, on a full-screen
 * PerfumeClocksView with a bottom bar of cancel, save and setting buttons laid over it. Touching
 * the screen shows or hides the bar. Cancel closes the screen, save runs SaveXmlTask on the
 * current Item, and setting opens SettingParamActivity with that Item. When that screen returns
 * RESULT_OK with an Item in its extras, the Item is replaced and the whole layout is rebuilt.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

//=============================================================================
// クラス:
//   Preview Activity
//=============================================================================
public class PreviewActivity extends Activity implements View.OnClickListener {
	/**
	 * Points at the button bar built by the latest setView call, which the touch handler shows and
	 * hides.
	 */
	private RelativeLayout c_layout;				// 設定レイアウト
	/**
	 * Tracks what the last touch set the bar to; it starts true because setView shows the bar.
	 */
	private boolean isVisble = true;				// 設定ボタンの表示・非表示
	/**
	 * Ids given to the buttons by hand so that onClick can tell them apart.
	 */
	private final int CANCEL_BUTTON_ID = 0x2;		// キャンセルボタン
	private final int SAVE_BUTTON_ID = 0x3;			// 保存ボタン
	private final int SETTING_BUTTON_ID = 0x4;		// 設定ボタン
	// item
	private Item item = null;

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

		// 親から変数を受け取り
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays null when the intent carries no extras.
			item = (Item) extras.getSerializable("mbk.yap.pclocks4a.item");
		}

		// タイトルバーを非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Has to come before setView, because setView calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Viewのセット
		setView();
    }

	//=============================================================================
	// 処理:
	//   Viewのセット
	// 引数:
	//   なし
	// 戻り値:
	//   なし
	//=============================================================================
	private void setView() {
		// メインレイアウト
		RelativeLayout main_view = new RelativeLayout(this);
		// ビューを追加
		PerfumeClocksView view = new PerfumeClocksView(getApplication(),
														item, null);
		// The clock view fills the parent and is added first, so the button bar added later is
		// drawn on top of it.
		main_view.addView(view, new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT,
        		RelativeLayout.LayoutParams.FILL_PARENT));

		// 設定ボタンレイアウト
		c_layout = new RelativeLayout(this);
		// Full width and wrapped height make the bar a strip as tall as its buttons.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Any value but 0 turns the rule on, as RelativeLayout.TRUE (-1) does. The bar sticks to
		// the bottom edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		c_layout.setLayoutParams(params);
		// キャンセルボタン
		final Button cancel_button = new Button(this);
		cancel_button.setId(CANCEL_BUTTON_ID);
		cancel_button.setText("　キャンセル　");
		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bparams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		cancel_button.setLayoutParams(bparams);
		c_layout.addView(cancel_button);
		// 保存ボタン
		final Button save_button = new Button(this);
		save_button.setId(SAVE_BUTTON_ID);
		save_button.setText("　保　　存　");
		RelativeLayout.LayoutParams bparams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		// bparams2 carries no rule, so RelativeLayout puts the save button at the bar's top-left.
		save_button.setLayoutParams(bparams2);
		c_layout.addView(save_button);
		// 設定ボタン
		final Button setting_button = new Button(this);
		setting_button.setId(SETTING_BUTTON_ID);
		setting_button.setText("　設　　定　");
		RelativeLayout.LayoutParams bparams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bparams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		setting_button.setLayoutParams(bparams3);
		c_layout.addView(setting_button);

		main_view.addView(c_layout);
		c_layout.setVisibility(View.VISIBLE);

		// ビューを追加
		setContentView(main_view);

		// All three buttons go to this activity's onClick, which tells them apart by id.
		cancel_button.setOnClickListener(this);			// リスナー設定
		save_button.setOnClickListener(this);			// リスナー設定
		setting_button.setOnClickListener(this);		// リスナー設定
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
        super.onDestroy();
    }

	//=============================================================================
	// 処理:
	//   画面タッチ時の処理
	// 引数:
	//   event : タッチイベント
	// 戻り値:
	//   なし
	//=============================================================================
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	    // Masking strips the pointer index, so only the first finger's ACTION_DOWN toggles the
	    // bar; a second finger arrives as ACTION_POINTER_DOWN and is ignored.
	    switch (action & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
			// 設定ボタンの表示・非表示
			if( isVisble ) {
				// INVISIBLE hides the bar but keeps its space in the layout.
				c_layout.setVisibility(View.INVISIBLE);
				isVisble = false;
			} else {
				c_layout.setVisibility(View.VISIBLE);
				isVisble = true;
			}
	      break;
	    default:
	      break;
	    }

	    // The event still goes to the default handling, and that result is returned.
	    return super.onTouchEvent(event);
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
		if (view_id == CANCEL_BUTTON_ID) {
			// キャンセルボタン
			finish();
		} else if (view_id == SAVE_BUTTON_ID) {
			// 保存ボタン
			final SaveXmlTask task = new SaveXmlTask(this, item);
			// Saves the Item as it is now, including any edits returned from the settings screen.
			task.execute();
		} else if (view_id == SETTING_BUTTON_ID) {
			// 設定ボタン
			Intent intent = new Intent();
			intent.setClassName("mbk.yap.pclocks4a",
								"mbk.yap.pclocks4a.SettingParamActivity");
			// The Item goes out under the same key that this activity reads in onCreate and in
			// onActivityResult.
			intent.putExtra("mbk.yap.pclocks4a.item", item);
			// Common.REQUEST_CODE picks this return out in onActivityResult.
			startActivityForResult(intent, Common.REQUEST_CODE);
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

    	switch(requestCode) {
    	case Common.REQUEST_CODE :
    		// Only an OK result replaces the Item; any other result keeps the current Item and
    		// layout.
    		if( resultCode == RESULT_OK ) {
				item = new Item();
    			// 親から変数を受け取り
    			final Bundle extras = data.getExtras();
    			// If the returned intent has no extras, item is left as a blank default Item and
    			// the screen is not rebuilt.
    			if (extras != null) {
    				item = (Item) extras.getSerializable("mbk.yap.pclocks4a.item");
        			// A fresh layout replaces the old one, showing the edited Item with the button
        			// bar visible.
        			setView();
    			}
    		}
    		break;
    	default :
    		break;
    	}
	}
}
