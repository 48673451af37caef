/*
 * Parses one movie JSON object into an id, a title and thumbnail bytes, using key names from
 * WMLMediaInfo's native getters, and decodes the thumbnail to a Bitmap on each getThumbnail call.
 */
package jp.co.ixmevo.watermelonlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ムービーの情報を保持するクラス
 * <p>
 * これはムービーの情報を保持し、ユーザへの情報提供を目的に使用されます。
 * このインスタンスは{@link WMLMediaInfo#getMediaInfo(String)}の呼び出し以外で直接生成できません。
 *
 */
public class WMLMovieInfo implements Serializable {

	private static final long serialVersionUID = -1762604306836939315L;

	private String movieId_;
	private String title_;
	private byte[] bitmapBinary_;

	/**
	 * コンストラクタ。
	 * <p>
	 * インスタンスの生成は別のクラス中で行うため、既定の
	 * コンストラクタはプライベートにします。
	 */
	private WMLMovieInfo() {
	}

	/**
	 * JSONをパースして、各項目を設定します。
	 * @param json ムービーのJSONオブジェクト
	 */
	static WMLMovieInfo getMovieInfo(JSONObject json) {
		try {

			WMLMovieInfo ret = new WMLMovieInfo();
			ret.movieId_ = json.getString(WMLMediaInfo.getKeyMovieId());
			ret.title_ = json.getString(WMLMediaInfo.getKeyMovieTitle());
			// hex2bin maps each pair of hex characters to one byte; a non-hex string throws
			// NumberFormatException, which the JSONException catch below does not cover, so it
			// reaches the caller.
			ret.bitmapBinary_ = WMLCommon.hex2bin(json.getString(WMLMediaInfo.getKeyThumbnail()));

			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key gives null, and WMLMediaInfo then holds no movie info.
			return null;
		}
	}

	/**
	 * ムービーの識別IDを取得します。
	 * @return ムービーID文字列
	 */
	public String getMovieId() {
		return movieId_;
	}

	/**
	 * ムービーのタイトルを取得します。
	 * @return ムービーのタイトル
	 */
	public String getTitle() {
		return title_;
	}

	/**
	 * ムービーのサムネイル画像を表すBitmapオブジェクトを取得します
	 * @return このムービーのサムネイル画像を表すBitmap型のオブジェクトのインスタンス
	 */
	public Bitmap getThumbnail() {
		return BitmapFactory.decodeByteArray(bitmapBinary_, 0, bitmapBinary_.length);
	}

}
