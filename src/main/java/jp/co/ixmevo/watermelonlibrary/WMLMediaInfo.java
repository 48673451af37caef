/*
 * Fetches the media description for a serial code and exposes it as an album, a movie or a
 * combination. getMediaInfo asks native code for a WMLJsonContainer and keeps only the error code
 * when the library reports failure. Otherwise it parses the JSON and hands the matching sub-object
 * to WMLAlbumInfo, WMLMovieInfo or WMLCombinationInfo. getTitle, getSubText and getImage then read
 * whichever info field is set, checking album, movie and combination in that order.
 */
package jp.co.ixmevo.watermelonlibrary;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メディアの情報を保持するクラス
 * <p>
 * これはメディアの情報を保持し、ユーザへの情報提供を目的に使用されます。
 */
public class WMLMediaInfo implements Serializable {
	private static final long serialVersionUID = -879439336187226254L;
	private String serialcode_;
	private WMLAlbumInfo albumInfo_;
	private WMLMovieInfo movieInfo_;
	private WMLCombinationInfo combinationInfo_;
	/**
	 * Stays 0 unless the native call reports failure; a failed instance has only this field set.
	 */
	private int errorCode_ = 0;

	static {
		System.loadLibrary("watermelon");
	}
	/**
	 * Each key name is supplied by the native library; the info classes read their JSON fields
	 * only through these getters.
	 */
	public static native String getKeyMusic();
	public static native String getKeyMovie();
	public static native String getKeyCombination();
	public static native String getKeyCombiTitle();
	public static native String getKeyCombiImage();
	public static native String getKeyAlbumId();
	public static native String getKeyAlbumTitle();
	public static native String getKeyAlbumArtist();
	public static native String getKeyArtwork();
	public static native String getKeySongs();
	public static native String getKeySongId();
	public static native String getKeySongTitle();
	public static native String getKeySongArtist();
	public static native String getKeyTrackNum();
	public static native String getKeyMovieId();
	public static native String getKeyMovieTitle();
	public static native String getKeyThumbnail();

	private static native Object getMediaInfoJson(String serialcode);
	/**
	 * 指定したシリアルコードのメディアの情報を取得します。
	 * <p>
	 * ライブラリがエラーを返した場合は、エラーコードのみを設定したインスタンスを返します。
	 * 情報の解析に失敗した場合はnullを返します。
	 * @param serialcode 　シリアルコード
	 * @return　シリアルコードに該当するコンテンツの情報を持った、WMLMediaInfoのインスタンス
	 */
	public static WMLMediaInfo getMediaInfo(String serialcode) {
		// Called before the native call below, as installMusic, restoreMusic and getUserProfile
		// also do.
		WatermelonLib.getInstance().saveJniEnvOnCurrentThread();

		WMLMediaInfo ret = new WMLMediaInfo();
		String jsonStr = "";

		// The native method is declared to return Object; this cast assumes the result is a
		// WMLJsonContainer.
		WMLJsonContainer json = (WMLJsonContainer)WMLMediaInfo.getMediaInfoJson(serialcode);

		// On failure serialcode_ and all three info fields stay null, so getTitle returns an empty
		// string and getImage returns null.
		if (!WMLErrorCode.isLibSuccess(json.getErrorCode())) {
			ret.errorCode_ = json.getErrorCode();
			return ret;
		}

		jsonStr = json.getJsonString();

		// make JSONObject
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			ret.serialcode_ = serialcode;

			// Only the first key found is parsed, in the order music, movie, combination, so JSON
			// holding both music and movie yields only an album. If the chosen sub-parser returns
			// null, the instance is still returned with its serial code set and no info field.
			if (jsonObj.has(WMLMediaInfo.getKeyMusic())) {

				ret.albumInfo_ = WMLAlbumInfo.getAlbumInfo(jsonObj.getJSONObject(WMLMediaInfo.getKeyMusic()));

			} else if (jsonObj.has(WMLMediaInfo.getKeyMovie())) {

				ret.movieInfo_ = WMLMovieInfo.getMovieInfo(jsonObj.getJSONObject(WMLMediaInfo.getKeyMovie()));

			} else if (jsonObj.has(WMLMediaInfo.getKeyCombination())) {

				ret.combinationInfo_ = WMLCombinationInfo.getCombinationInfo(jsonObj.getJSONObject(WMLMediaInfo.getKeyCombination()));

			} else {
				// JSON with none of the three keys gives null, not an instance, unlike the
				// library-error path.
				return null; // unknown JSON type.
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null; // input JSON type jsonStr is unkown.
		}

		return ret;
	}

	/**
	 * 音楽として取得されたWMLAlbumInfoクラスへの参照を返します。
	 * @return　音楽として取得されたWMLAlbumInfoのインスタンス。音楽でない場合はnull
	 */
	public WMLAlbumInfo getAlbumInfo() {
		return albumInfo_;
	}

	/**
	 * ムービーとして取得されたWMLMovieInfoクラスへの参照を返します。
	 * @return ムービーとして取得されたWMLMovieInfoのインスタンス。ムービーでない場合はnull
	 */
	public WMLMovieInfo getMovieInfo() {
		return movieInfo_;
	}

	/**
	 * コンビネーションとして取得されたWMLCombinationInfoクラスへの参照を返します。
	 * @return コンビネーションとして取得されたWMLCombinationInfoのインスタンス。コンビネーションでない場合はnull
	 */
	public WMLCombinationInfo getCombinationInfo() {
		return combinationInfo_;
	}

	/**
	 * メディア情報の取得時にライブラリが返したエラーコードを返します。
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return errorCode_;
	}

	/**
	 * メディアに関連するタイトルを返します。
	 * <p>
	 * アルバム、ムービー、コンビネーションの順に、存在するもののタイトルを返します。
	 * いずれも存在しない場合は空文字列を返します。
	 *
	 * @return　メディアに関連するタイトルを含むテキスト
	 */
	public String getTitle() {
		String ret;
		if (this.getAlbumInfo() != null) {
			ret = this.getAlbumInfo().getTitle();
		} else if (this.getMovieInfo() != null) {
			ret = this.getMovieInfo().getTitle();
		} else if (this.getCombinationInfo() != null) {
			ret = this.getCombinationInfo().getTitle();
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * メディアに関連する補助テキストを返します。
	 * <p>
	 * アルバムの場合はアーティスト名を、それ以外の場合は空文字列を返します。
	 * @return　メディアに関連するサブテキストを含むテキスト
	 */
	public String getSubText() {
		String ret;
		if (this.getAlbumInfo() != null) {
			ret = this.getAlbumInfo().getArtist();
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * メディアに関連する画像を含むBitmapのインスタンスを返します。
	 * <p>
	 * アルバムのジャケット画像、ムービーのサムネイル画像、コンビネーションの画像の順に、
	 * 存在するものを返します。いずれも存在しない場合はnullを返します。
	 *
	 * @return　メディアの画像を含むBitmapのインスタンス
	 */
	public Bitmap getImage() {
		// Each branch decodes stored bytes anew, so every call returns a fresh Bitmap, or null if
		// decoding fails.
		Bitmap ret;
		if (this.getAlbumInfo() != null) {
			ret = this.getAlbumInfo().getArtwork();
		} else if (this.getMovieInfo() != null) {
			ret = this.getMovieInfo().getThumbnail();
		} else if (this.getCombinationInfo() != null) {
			ret = this.getCombinationInfo().getImage();
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * メディアのシリアルコードを返します。
	 * <p>
	 * メディア情報の取得に失敗した場合はnullが返ります。
	 * @return シリアルコード
	 */
	public String getSerialcode() {
		return serialcode_;
	}
}
