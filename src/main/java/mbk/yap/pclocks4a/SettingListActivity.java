/*
 * Shows the entries of one settings XML file as a gallery of images and opens PreviewActivity for
 * the chosen entry. The file name arrives as an intent extra, and DrawPicture loads its entries
 * into dp.mItems. ImageAdapter reads dp for both the count and each image. Gallery selection
 * updates pos_idx, which the Preview button uses to pick the Item it sends. When the preview
 * returns RESULT_OK, dp is rebuilt from the same file so later adapter calls see the saved values.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SettingListActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	DrawPicture dp;
	ImageView fullView;
	/**
	 * This is an index into dp.mItems. It is 0 until the gallery reports a selection.
	 */
	private int pos_idx = 0;
	private String xml_file = null;
	/**
	 * onActivityResult checks this code to recognise the preview's return.
	 */
	private final int REQUEST_CODE = 141;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	    //Viewの設定
	    setContentView(R.layout.setting_list);
	    
	    Intent intent = getIntent();
	    
	    xml_file = intent.getStringExtra("mbk.yap.pclocks4a.xml");
	    
		float scale = getResources().getDisplayMetrics().density;
		// The screen density is passed in, unlike SaveXmlTask, which passes 0 because it only
		// needs the item data.
		dp = new DrawPicture(this, scale, null, xml_file);
	    
	    //ギャラリーの設定
	    Gallery gallery = (Gallery) findViewById(R.id.gallery);
	    gallery.setAdapter(new ImageAdapter(this));
	    //ギャラリーアイテムの選択リスナーの設定
	    gallery.setOnItemSelectedListener(this);
	    
	    Button preview_bnt  = (Button)findViewById(R.id.BtnPreview);
	    preview_bnt.setOnClickListener(this);
	   
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		pos_idx = position;
	}


	public void onNothingSelected(AdapterView<?> arg0) {
		
	}



	class ImageAdapter extends BaseAdapter {
		//ギャラリー表示用の背景
		int BackResId;
		private Context mContext;

		//コンストラクタ
		public ImageAdapter(Context cnt) { 
			mContext = cnt;

			//obtainStyledAttributes関数により、GalleryBackImage内部のIDを取得
			TypedArray typedArray =
				obtainStyledAttributes(R.styleable.GalleryBackImage);

			//背景画像のリソースID取得
			BackResId = typedArray.getResourceId(R.styleable.GalleryBackImage_android_galleryItemBackground, 0); 

			//TypedArrayを解放
			typedArray.recycle();
		}

		//画像数を返す関数
		public int getCount() { 
			// dp is read through the outer field on each call, so replacing dp in onActivityResult
			// changes what the adapter reports.
			return dp.mItems.size(); 
		}

		public Object getItem(int position) { 
			return position; 
		}

		public long getItemId(int position) { 
			return position; 
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call, and convertView is never reused.
			ImageView galleryView = new ImageView(mContext); 
			try {
				Bitmap bmp;
				// Images follow the same storage split as the XML files: "default.xml" entries
				// load from assets, and all others load from the external PCLOCKS folder.
				if (dp.mItems.get(position).getXmlName().equals("default.xml")) {
					InputStream is = getAssets().open(dp.mItems.get(position).getFileName().toString());
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				} else {
					String filePath = Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER + dp.mItems.get(position).getFileName().toString();
					bmp = BitmapFactory.decodeFile(filePath);
				}
				galleryView.setImageBitmap(bmp);
				galleryView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The view is sized to the bitmap's own pixel size. If decoding returns null, this
				// line throws, the exception is logged below, and an empty view is returned.
				int w = bmp.getWidth();
				int h = bmp.getHeight();
	
				//レイアウトパラメータを設定
				galleryView.setLayoutParams(new Gallery.LayoutParams(w,h));
	
				//背景画像を設定
				galleryView.setBackgroundResource(BackResId);
			} catch (IOException e) {
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return galleryView;
		}
	};

	@Override
	public void onClick(View v) {
		int view_id = v.getId();
			if (view_id == R.id.BtnPreview) {
		    	Intent intent = new Intent();
		    	intent.setClassName("mbk.yap.pclocks4a", "mbk.yap.pclocks4a.PreviewActivity");
				// This is the last gallery selection, or entry 0 if none was reported.
				Item item = dp.mItems.get(pos_idx);
				intent.putExtra("mbk.yap.pclocks4a.item", item);
				startActivityForResult(intent, REQUEST_CODE);
			}
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		switch(requestCode){ 
			case REQUEST_CODE: 
				if (resultCode == Activity.RESULT_OK) {
					float scale = getResources().getDisplayMetrics().density;

					// The file is reloaded only after a successful save. A cancelled or failed
					// preview keeps the old dp.
					dp = new DrawPicture(this, scale, null, xml_file);
				}
				break; 
			default: 
				break; 
			} 
		}

};
