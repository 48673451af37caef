/*
 * Parses one song JSON object into an id, title, artist and track number, with key names from
 * WMLMediaInfo's native getters; WMLAlbumInfo builds its song array from these.
 */
package jp.co.ixmevo.watermelonlibrary;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楽曲の情報を保持するクラス
 * <p>
 * このクラスはアルバムに含まれる楽曲の情報を保持し、
 * ユーザへの情報提供を目的に使用されます。
 */
public class WMLSongInfo implements Serializable {

	private static final long serialVersionUID = -1612824774795879722L;

	private String songId_;
	private String title_;
	private String artist_;
	private int trackNumber_;

	/**
	 * コンストラクタ。
	 * <p>
	 * インスタンスの生成は別のクラス中で行うため、既定の
	 * コンストラクタはプライベートにします。
	 */
	private WMLSongInfo() {
	}

	/**
	 * JSONをパースして、各項目を設定します。
	 * @param json 楽曲のJSONオブジェクト
	 */
	public static WMLSongInfo getSongInfo(JSONObject json) {
		try {

			WMLSongInfo ret = new WMLSongInfo();
			ret.songId_ = json.getString(WMLMediaInfo.getKeySongId());
			ret.title_ = json.getString(WMLMediaInfo.getKeySongTitle());
			ret.artist_ = json.getString(WMLMediaInfo.getKeySongArtist());
			// A missing key, or a track value that cannot be read as an int, throws JSONException.
			ret.trackNumber_ = json.getInt(WMLMediaInfo.getKeyTrackNum());

			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null here puts a null entry into WMLAlbumInfo's song array rather than
			// failing the album.
			return null;
		}
	}

	/**
	 * この楽曲のアーティスト名を取得します。
	 * @return アーティスト名を含む文字列
	 */
	public String getArtist() {
		return artist_;
	}

	/**
	 * この楽曲のIDを取得します。
	 * @return 楽曲ID文字列
	 */
	public String getSongId() {
		return songId_;
	}

	/**
	 * この楽曲の曲名を取得します。
	 * @return 曲名を含む文字列
	 */
	public String getTitle() {
		return title_;
	}

	/**
	 * 楽曲のアルバム内での順番を取得します。
	 * @return　順番を示す値
	 */
	public int getTrackNumber() {
		return trackNumber_;
	}

}
