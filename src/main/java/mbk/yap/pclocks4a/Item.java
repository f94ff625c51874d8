package mbk.yap.pclocks4a;

import java.io.Serializable;

public class Item implements Serializable {
	/**
	 * A fixed version id keeps a serialized Item readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int mIdx		     = 0;					// インデックス
	/**
	 * Serialization works only if each CharSequence stored in these fields is itself Serializable,
	 * such as a String; a non-serializable CharSequence makes writing the Item throw.
	 */
	private CharSequence mXmlName = "";					// xmlファイル名
	private CharSequence mLink	 = "";					// リンク
	private CharSequence mCopyright = "";				// 著作権
	private CharSequence mTitle	 = "";					// 文字列
	private CharSequence mMember	 = "";				// メンバー
	private CharSequence mFileName = "";				// ファイル名
	private int mPosition	 = 0;						// 配置
	private int mPointX	 = 0;							// Ｘ
	private int mPointY	 = 0;							// Ｙ
	private int mFontSize	 = 52;						// 文字サイズ
	/**
	 * The four color channels each default to 255, so a fresh Item draws opaque white text at size
	 * 52.
	 */
	private int mFontColorA	 = 255;						// 文字カラー(アルファ)
	private int mFontColorR	 = 255;						// 文字カラー(赤)
	private int mFontColorG	 = 255;						// 文字カラー(緑)
	private int mFontColorB	 = 255;						// 文字カラー(青)
	private int mFontRotate	 = 0;						// 文字回転

	/**
	 * All defaults come from the field initializers, and callers fill in the rest through the
	 * setters.
	 */
	public Item()
	{
	}

	// インデックス
	public int getIndex() { return mIdx; }
	public void setIndex(int value) { mIdx = value; }

	// xmlファイル名
	public CharSequence getXmlName() { return mXmlName; }
	public void setXmlName(CharSequence value) { mXmlName = value; }

	// リンク
	public CharSequence getLink() { return mLink; }
	public void setLink(CharSequence value) { mLink = value; }

	// 著作権
	public CharSequence getCopyright() { return mCopyright; }
	public void setCopyright(CharSequence value) { mCopyright = value; }

	// 文字列
	public CharSequence getTitle() { return mTitle; }
	public void setTitle(CharSequence value) { mTitle = value; }

	// メンバー
	public CharSequence getMember() { return mMember; }
	public void setMember(CharSequence value) { mMember = value; }

	// ファイル名
	public CharSequence getFileName() { return mFileName; }
	public void setFileName(CharSequence value) { mFileName = value; }

	// 配置
	public int getPosition() { return mPosition; }
	public void setPosition(int value) { mPosition = value; }

	// Ｘ
	public int getPointX() { return mPointX; }
	public void setPointX(int value) { mPointX = value; }

	// Ｙ
	public int getPointY() { return mPointY; }
	public void setPointY(int value) { mPointY = value; }

	// 文字サイズ
	public int getFontSize() { return mFontSize; }
	public void setFontSize(int value) { mFontSize = value; }

	// 文字カラー(アルファ)
	public int getFontColorA() { return mFontColorA; }
	public void setFontColorA(int value) { mFontColorA = value; }

	// 文字カラー(赤)
	public int getFontColorR() { return mFontColorR; }
	public void setFontColorR(int value) { mFontColorR = value; }

	// 文字カラー(緑)
	public int getFontColorG() { return mFontColorG; }
	public void setFontColorG(int value) { mFontColorG = value; }

	// 文字カラー(青)
	public int getFontColorB() { return mFontColorB; }
	public void setFontColorB(int value) { mFontColorB = value; }

	// 文字回転
	public int getFontRotate() { return mFontRotate; }
	public void setFontRotate(int value) { mFontRotate = value; }
}
