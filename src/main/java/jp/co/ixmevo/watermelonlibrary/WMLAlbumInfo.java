/*
 * Builds an album record from one music JSON object, with every key name taken from the native
 * getters on WMLMediaInfo. getAlbumInfo reads the id, title, artist, hex artwork and song array,
 * and parseSongInfo hands each song to WMLSongInfo.getSongInfo. Any exception on the way makes
 * getAlbumInfo return null. The artwork stays as raw bytes and is decoded to a Bitmap on each
 * getArtwork call.
 */
package jp.co.ixmevo.watermelonlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アルバムの情報を保持するクラス
 * <p>
 * 音楽に対応して保存・利用されるアルバムの情報を保持します。
 * <p>
 * このインスタンスは静的メソッド{@link WMLMediaInfo#getMediaInfo(String)}での呼び出し以外で
 * 生成できません。
 */
public class WMLAlbumInfo implements Serializable {
	private static final long serialVersionUID = 8797419391299830992L;
	private String albumId_;
	private String title_;
	private String artist_;
	private byte[] bitmapBinary_;
	private WMLSongInfo[] songs_;

	/**
	 * コンストラクタ。
	 * <p>
	 * インスタンスの生成は別のクラス中で行うため、既定の
	 * コンストラクタはプライベートにします。
	 */
	private WMLAlbumInfo() {
	}

	static WMLAlbumInfo getAlbumInfo(JSONObject json) {
		try {
			WMLAlbumInfo ret = new WMLAlbumInfo();
			ret.albumId_ = json.getString(WMLMediaInfo.getKeyAlbumId());
			ret.title_ = json.getString(WMLMediaInfo.getKeyAlbumTitle());
			ret.artist_ = json.getString(WMLMediaInfo.getKeyAlbumArtist());
			// hex2bin turns each pair of hex characters into one byte, so "ff00" gives 2 bytes; a
			// non-hex string throws NumberFormatException, which the catch below turns into null.
			ret.bitmapBinary_ = WMLCommon.hex2bin(json.getString(WMLMediaInfo.getKeyArtwork()));
			// If parseSongInfo fails it returns null, toArray then throws NullPointerException,
			// and the catch makes the whole album null.
			ret.songs_ = WMLAlbumInfo.parseSongInfo(json.getJSONArray(WMLMediaInfo.getKeySongs())).toArray(new WMLSongInfo[0]);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static ArrayList<WMLSongInfo> parseSongInfo(JSONArray json) {
		try {
			ArrayList<WMLSongInfo> ret = new ArrayList<WMLSongInfo>();
			for (int i = 0; i < json.length(); i++) {
				// A song whose fields fail to parse comes back null and is stored as a null
				// element, keeping the order; an element that is not an object throws
				// ClassCastException, and this method then returns null.
				ret.add(WMLSongInfo.getSongInfo((JSONObject) json.get(i)));
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * アルバムの識別IDを取得します。
	 * @return アルバムID文字列
	 */
	public String getAlbumId() {
		return albumId_;
	}

	/**
	 * アルバムのアーティストを取得します。
	 * @return アーティスト文字列
	 */
	public String getArtist() {
		return artist_;
	}

	/**
	 * アルバムのジャケット画像を取得します。
	 * <p>
	 * 画像をデコードできない場合はnullが返ります。
	 * @return ジャケット画像 ビットマップインスタンス
	 */
	public Bitmap getArtwork() {
		return BitmapFactory.decodeByteArray(bitmapBinary_, 0, bitmapBinary_.length);
	}

	/**
	 * アルバムに含まれる楽曲の情報を、
	 * アルバムに登録された順でWMLSongInfoの配列に格納して取得します。
	 * @return アルバムに登録された楽曲情報の配列
	 */
	public WMLSongInfo[] getSongs() {
		return songs_;
	}

	/**
	 * アルバムのタイトルを取得します。
	 * @return 　アルバムのタイトル
	 */
	public String getTitle() {
		return title_;
	}
}
