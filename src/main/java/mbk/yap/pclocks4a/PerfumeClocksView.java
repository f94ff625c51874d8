/*
 * Custom view that passes every redraw to a DrawPicture built once in the constructor, with a
 * fixed black background. The constructor takes either an Item or a file name, and the callers
 * here pass null for the other.
 */
package mbk.yap.pclocks4a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

//=============================================================================
// クラス:
//   PerfumeClocks画面表示のクラス
//=============================================================================
public class PerfumeClocksView extends View {
	// 背景色
	final int back_color;
	// 描画クラス
    private DrawPicture dp;

	//=============================================================================
	// 処理:
	//   コンストラクタ
	// 引数:
	//   Context : 呼び出し側コンテキスト
	// 戻り値:
	//   なし
	//=============================================================================
    public PerfumeClocksView(final Context context, final Item item,
    						 final String file_name) {
        super(context);

        // 背景色を指定
        back_color = Color.BLACK;

        // フォーカス要求
        setFocusable(true);

        // Screen density factor, for example 2.0 on a 320 dpi screen, passed to DrawPicture so it
        // can scale its drawing.
        final float scale = context.getResources().getDisplayMetrics().density;
        dp = new DrawPicture(context, scale, item, file_name);
    }

	//=============================================================================
	// 処理:
	//   onDraw描画
	// 引数:
	//   canvas : キャンバス
	// 戻り値:
	//   なし
	//=============================================================================
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Runs on each invalidate, such as each tick of MainActivity's one-second timer.
    	dp.drawPicture(canvas, back_color);
    }
}
