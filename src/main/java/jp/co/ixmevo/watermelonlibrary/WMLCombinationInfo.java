/*
 * Holds a combination's title and image bytes, parsed from one JSON object by getCombinationInfo
 * with key names from WMLMediaInfo's native getters; getImage decodes the bytes on every call.
 */
package jp.co.ixmevo.watermelonlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * コンビネーションの情報を保持するクラス
 * <p>
 * これはコンビネーションの情報を保持し、ユーザへの情報提供を目的に使用されます。
 * このインスタンスは静的メソッド{@link WMLMediaInfo#getMediaInfo(String)}での呼び出し以外で
 * 生成できません。
 *
 */
public class WMLCombinationInfo implements Serializable {
	private static final long serialVersionUID = -2744477017070600722L;
	private String title_;
	private byte[] bitmapBinary_;

	/**
	 * コンストラクタ。
	 * <p>
	 * インスタンスの生成は別のクラス中で行うため、既定の
	 * コンストラクタはプライベートにします。
	 */
	private WMLCombinationInfo() {
	}

	/**
	 * JSONをパースして、各項目を設定します。
	 * @param json コンビネーションのJSONオブジェクト。
	 */
	public static WMLCombinationInfo getCombinationInfo(JSONObject json) {
		try {
			WMLCombinationInfo ret = new WMLCombinationInfo();
			ret.title_ = json.getString(WMLMediaInfo.getKeyCombiTitle());
			ret.bitmapBinary_ = WMLCommon.hex2bin(json.getString(WMLMediaInfo.getKeyCombiImage()));
			return ret;
		} catch (Exception e) {
			// Any failure, such as a missing key or a non-hex image string, gives null without
			// printing a stack trace, unlike the other info classes.
			return null;
		}
	}

	/**
	 * コンビネーションの画像をBitmapオブジェクトとして返します。
	 */
	public Bitmap getImage() {
		return BitmapFactory.decodeByteArray(bitmapBinary_, 0, bitmapBinary_.length);
	}

	/**
	 * コンビネーションのタイトルを返します。
	 */
	public String getTitle(){
		return title_;
	}
}
