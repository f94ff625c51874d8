/*
 * Builds and draws a clock picture: an image with the current Tokyo time, written as "HH時MM分",
 * drawn on it. The constructor either loads a list of Items from an XML settings file, searched on
 * external storage, then internal storage, then assets, or uses one given Item. Each drawPicture
 * call picks a random Item only when the minute text has changed since the last call, decodes its
 * image and, for position 0, writes the time into a mutable copy. It then scales that bitmap to
 * fit the canvas, fills the background and, for other positions, writes the time on the canvas
 * instead. index, bitmap and old_time_str persist between calls, so within one minute the same
 * picture is redrawn.
 */
package mbk.yap.pclocks4a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.format.Time;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawPicture {
	/**
	 * The chosen item, kept so calls within the same minute reuse it.
	 */
	private int index;
	private float scale;
	private Resources r; 
	private File filesDir;
	/**
	 * Starts empty so the first draw always picks and builds a picture.
	 */
	private String old_time_str = "";
	private Bitmap bitmap = null;
	public ArrayList<Item> mItems;
	
	/** コンストラクタ */
	public DrawPicture(Context con, float sc, Item item, String file_name) {
		this.r = con.getResources();
		this.filesDir = con.getFilesDir();
		this.scale = sc;
		
		// A single given Item draws only that picture; otherwise the XML list is used, with
		// "default.xml" when no name is given.
		if( item == null) {
			// 通常モード
			if( file_name == null ) {
				file_name = "default.xml";
			}
			getFileList(file_name);
		} else {
			mItems = new ArrayList<Item>();
			mItems.add(item);
		}
	}

    public void drawPicture(Canvas c, int back_color) {
    	// 元画像の読み込み
    	Time time = new Time("Asia/Tokyo");
    	time.setToNow();
    	String time_str = String.format("%02d",time.hour) + "時" + String.format("%02d",time.minute) + "分"; 
    	int d_height = c.getHeight();
    	int d_width = c.getWidth();

    	try {
        	// Rebuilds only when the minute text changes, e.g. "09時05分" to "09時06分", and skips an
        	// empty list, in which case nothing is drawn.
        	if( !old_time_str.equals(time_str) && mItems.size() > 0 ) {
        		// ランダム
        		this.index = (int)Math.floor(Math.random() * mItems.size());
        		// 時刻を書き込み
        		String file_name = mItems.get(index).getFileName().toString();
    			Bitmap bmp2 = null;
        		// Items from default.xml take their image from assets; all others from the
        		// PerfumeClocks folder on external storage.
        		if( mItems.get(index).getXmlName().equals("default.xml") ) {
        			// 初期配置
        			InputStream is = r.getAssets().open(file_name);
                	bmp2 = BitmapFactory.decodeStream(is);
                	is.close();
        		} else {
        			bmp2 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER + file_name);
        		}
            	if( bmp2 != null ) {
                	// A mutable ARGB_8888 copy is needed because text is drawn onto it.
                	bitmap = bmp2.copy(Bitmap.Config.ARGB_8888,true);
                	Canvas canvas = new Canvas(bitmap);
                	
                	// Position 0 bakes the time into the bitmap at the item's point in image
                	// pixels, so it scales with the picture.
                	if( mItems.get(index).getPosition() == 0 ) {
                		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                		// Adding 0.5 before truncation rounds, e.g. 24 × 1.5 + 0.5 = 36.5 gives 36
                		// px.
                		int tmpPx = (int) (mItems.get(index).getFontSize() * this.scale + 0.5f);
                		p.setTextSize(tmpPx);
                		p.setColor(Color.argb(mItems.get(index).getFontColorA(),mItems.get(index).getFontColorR(),
                				               mItems.get(index).getFontColorG(),mItems.get(index).getFontColorB()));
                		Paint.FontMetrics fm = p.getFontMetrics();
                		// ascent is negative, so pointY - ascent puts the text's top, not its
                		// baseline, at pointY.
                		canvas.rotate(mItems.get(index).getFontRotate(), mItems.get(index).getPointX(), mItems.get(index).getPointY() - fm.ascent);
                		canvas.drawText(time_str,
                				mItems.get(index).getPointX(),
                				mItems.get(index).getPointY() - fm.ascent,
                				p);
                	}
            	}
            	
        	}
    	} catch (IOException e) {}

    	// 保存した画像データのサイズ/全画面の高さに合わせて拡大
    	if( bitmap != null ) {
    		int w = bitmap.getWidth();
    		int h = bitmap.getHeight();
    		int offset_x = 0;
    		
    		// First fits the width, e.g. a 1080×1920 canvas and an 800×600 image give rate 1.35,
    		// size 1080×810, and offset_y = 960 - 405 = 555.
    		float rate = (float)d_width / w;
    		int c_width = d_width;
    		int c_height = (int)(h * rate);
    		// For an image still taller than the screen at that width, fit height and centre
    		// horizontally.
    		if( c_height > d_height ) {
    			// 縦の方が大きい時
    			rate = (float)d_height / h;
    			c_height = d_height;
    			c_width = (int)(w * rate);
    			offset_x = (d_width / 2) - (c_width / 2);
    		} else if( w > h ) {
        		// A wide image on a landscape canvas is fitted by height even when the width fit
        		// was smaller, e.g. 1000×400 on 1920×1080 becomes 2700×1080 with offset_x = -390.
        		if( d_width > d_height ) {
        			rate = (float)d_height / h;
        			c_height = d_height;
        			c_width = (int)(w * rate);
        			offset_x = (d_width / 2) - (c_width / 2);
        		}
    		}
    		int offset_y = (d_height / 2) - (c_height / 2);
    		
    		Rect src = new Rect(0,0,w,h);
    		Rect dst = new Rect(offset_x,offset_y,c_width+offset_x,c_height+offset_y);

			// 背景色
    		c.drawColor(back_color);
    		// 画像出力
    		c.drawBitmap(bitmap,src,dst,null);
        	// 指定位置に時刻を書き込む（横位置は描画した画像の幅が基準）
    		if( mItems.get(index).getPosition() != 0 ) {
    			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    			int tmpPx = (int) (mItems.get(index).getFontSize() * this.scale + 0.5f);
    			p.setTextSize(tmpPx);
    			p.setColor(Color.argb(mItems.get(index).getFontColorA(),mItems.get(index).getFontColorR(),
    					               mItems.get(index).getFontColorG(),mItems.get(index).getFontColorB()));
    			Paint.FontMetrics fm = p.getFontMetrics();
        		float textWidth = p.measureText(time_str);
        		int p_x = 0;
        		int p_y = 0;
        		// Horizontal placement uses the drawn image width c_width without offset_x;
        		// vertical placement uses the canvas height d_height; pointX and pointY are then
        		// added as offsets.
        		switch( mItems.get(index).getPosition() ) {
        		case 1:
        			// 左・上
        			p_x = mItems.get(index).getPointX();
        			p_y = (int)(0 - fm.ascent) + mItems.get(index).getPointY();
        			break;
        		case 2:
        			// 中央・上
        			p_x = (int) (c_width / 2 - textWidth / 2) + mItems.get(index).getPointX();
        			p_y = (int)(0 - fm.ascent) + mItems.get(index).getPointY();
        			break;
        		case 3:
        			// 右・上
        			p_x = (int) (c_width - textWidth) + mItems.get(index).getPointX();
        			p_y = (int)(0 - fm.ascent) + mItems.get(index).getPointY();
        			break;
        		case 4:
        			// 左・中央
        			p_x = mItems.get(index).getPointX();
        			// Subtracting half the negative ascent moves the baseline below the centre by
        			// half the ascent.
        			p_y = (int) (d_height / 2 - fm.ascent / 2) + mItems.get(index).getPointY();
        			break;
        		case 5:
        			// 中央・中央
        			p_x = (int) (c_width / 2 - textWidth / 2) + mItems.get(index).getPointX();
        			p_y = (int) (d_height / 2 - fm.ascent / 2) + mItems.get(index).getPointY();
         			break;
        		case 6:
        			// 右・中央
        			p_x = (int) (c_width - textWidth) + mItems.get(index).getPointX();
        			p_y = (int) (d_height / 2 - fm.ascent / 2) + mItems.get(index).getPointY();
        			break;
        		case 7:
        			// 左・下
        			p_x = mItems.get(index).getPointX();
        			// Adding the negative ascent lifts the baseline from the bottom edge by the
        			// ascent.
        			p_y = (int) (d_height + fm.ascent) + mItems.get(index).getPointY();
        			break;
        		case 8:
        			// 中央・下
        			p_x = (int) (c_width / 2 - textWidth / 2) + mItems.get(index).getPointX();
        			p_y = (int) (d_height + fm.ascent) + mItems.get(index).getPointY();
        			break;
        		case 9:
        			// 右・下
        			p_x = (int) (c_width - textWidth) + mItems.get(index).getPointX();
        			p_y = (int) (d_height + fm.ascent) + mItems.get(index).getPointY();
        			break;
        		case 10:
        			// 左・上部  ＃「時刻移動」時のみ
        			p_x = mItems.get(index).getPointX();
        			p_y = (int) (mItems.get(index).getPointY() - fm.ascent);
        			break;
        		default:
        			break;
        		}
    			// The canvas is rotated about the item's point for every position, whatever the
    			// position chose for p_x and p_y.
    			c.rotate(mItems.get(index).getFontRotate(), mItems.get(index).getPointX(), mItems.get(index).getPointY() - fm.ascent);
    			c.drawText(time_str,
    				p_x,
    				p_y,
    				p);
    		}
    	}
    	// Recorded after drawing so the next call within this minute skips rebuilding the bitmap.
    	old_time_str = time_str;
	}
    
    /** ファイルリスト取得 */
    void getFileList(String file_name) {
    	try {
    		mItems = new ArrayList<Item>();
    		// 設定XMLファイルのオープン

    		InputStream    is = null;
    		String FilePath = Environment.getExternalStorageDirectory() + Common.PCLOCKS_FOLDER + file_name;
			// An IOException while opening either storage file falls back to the assets copy of
			// the same name.
			try {
				if( chkFileExist(FilePath) ) {
					// ### 外部ストレージ
	    			is = new FileInputStream(FilePath);
				} else {
					FilePath = filesDir + "/" + file_name;
					if( chkFileExist(FilePath) ) {
						// ### 内部ストレージ
		    			is = new FileInputStream(FilePath);
					} else {
						// ### assetsフォルダ
		    			is = r.getAssets().open(file_name);
					}
				}
			} catch (IOException e) {
    			is = r.getAssets().open(file_name);
			}
			parseXml(is, file_name);
			is.close();
    	} catch ( IOException e ) {
    	} catch ( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    //#################################
    //ファイルの存在チェック機能
    //#################################
    private boolean chkFileExist(String filePath) {
        // True when anything, file or folder, exists at the path.
        boolean ret = false;

        File file = new File(filePath);

        if( file.exists() ) {
            //ファイルが存在する場合の処理
            ret = true;
        } else {
            //ファイルが存在しない場合の処理
            ret = false;
        }

        return ret;
    }
    
    
    // XML解析
    public void parseXml(InputStream is, String xml_name) throws IOException, XmlPullParserException {
        // This local counter, not the field of the same name, numbers items from 0 in file order.
        XmlPullParser parser = Xml.newPullParser();
        int index = 0;

		try{
            String link = "";
            String copyright = "";
            String title = "";
            Item currentItem = null;
			// Passing null lets the parser detect the encoding.
			parser.setInput(is, null);
			int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
	                case XmlPullParser.START_TAG:
	                    String tag = parser.getName();
	                    if (tag.equals("link")) {
	                        link = parser.nextText();
	                    } else if (tag.equals("copyright")) {
	                        copyright = parser.nextText();
	                    } else if (tag.equals("Title")) {
	                        title = parser.nextText();
	                    } else if (tag.equals("Item")) {
	                        currentItem = new Item();
	                        currentItem.setLink(link);
	                        currentItem.setCopyright(copyright);
	                        currentItem.setTitle(title);
	                        currentItem.setXmlName(xml_name);
	                        currentItem.setIndex(index);
	                    } else if(tag.equals("Member") ) {
		                    currentItem.setMember(parser.nextText());
	                    } else if(tag.equals("FileName") ) {
		                    currentItem.setFileName(parser.nextText());
	                    } else if(tag.equals("Position") ) {
		                    // A non-numeric value throws NumberFormatException, which ends
		                    // parsing; items already closed stay in mItems.
		                    currentItem.setPosition(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("PointX") ) {
		                    currentItem.setPointX(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("PointY") ) {
		                    currentItem.setPointY(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("FontSize") ) {
		                    currentItem.setFontSize(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("FontColorA") ) {
		                    currentItem.setFontColorA(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("FontColorR") ) {
		                    currentItem.setFontColorR(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("FontColorG") ) {
		                    currentItem.setFontColorG(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("FontColorB") ) {
		                    currentItem.setFontColorB(Integer.parseInt(parser.nextText()));
	                    } else if(tag.equals("FontRotate") ) {
		                    currentItem.setFontRotate(Integer.parseInt(parser.nextText()));
	                    }
	                    break;
	                case XmlPullParser.END_TAG:
	                    // An Item is added only at its end tag, so an unclosed last Item is
	                    // dropped.
	                    if (parser.getName().equals("Item")) {
	                    	mItems.add(currentItem);
	                    	index++;
	                    }
	                    break;
                }
                eventType = parser.next();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }	
    
}
