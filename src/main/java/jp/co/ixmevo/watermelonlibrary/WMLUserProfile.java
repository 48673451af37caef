/*
 * Loads a user profile for a serial code from the native library as JSON and keeps its Facebook
 * id, image bytes, mail, secret key and Twitter id. getUserProfile is the only way to build an
 * instance: it calls saveJniEnvOnCurrentThread, fetches the JSON and fills the fields through
 * private setters, so the values cannot change afterwards.
 */
package jp.co.ixmevo.watermelonlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WMLUserProfile {

	static {
		System.loadLibrary("watermelon");
	}

	private String facebookId_;
	private byte[] bitmapBinary_;
	private String mail_;
	private String secretKey_;
	private String twitterId_;

	private native static String getKeyFacebook();
	private native static String getKeyImage();
	private native static String getKeyMail();
	private native static String getKeySecretKey();
	private native static String getKeyTwitter();
	private native static String getUserProfileJson(String serialcode);

	/**
	 * コンストラクタ。
	 * <p>
	 * インスタンスの生成はgetUserProfile()を通じて行います。
	 */
	private WMLUserProfile() {
	}

	public static WMLUserProfile getUserProfile(String serialcode) {
		WatermelonLib.getInstance().saveJniEnvOnCurrentThread();

		String jsonStr = WMLUserProfile.getUserProfileJson(serialcode);

		// A null or empty reply means no profile, and null is returned before any parsing.
		if (jsonStr == null || jsonStr.isEmpty()) {

			return null; // invalid json;

		}

		try {
			final WMLUserProfile ret = new WMLUserProfile();
			JSONObject json = new JSONObject(jsonStr);
			// All five keys are required; the first missing one throws JSONException and the whole
			// profile becomes null.
			ret.setSecretKey(json.getString(getKeySecretKey()));
			ret.setMail(json.getString(getKeyMail()));
			ret.setTwitterId(json.getString(getKeyTwitter()));
			ret.setFacebookId(json.getString(getKeyFacebook()));
			// A non-hex image string throws NumberFormatException, which the JSONException catch
			// does not cover.
			ret.setImage(WMLCommon.hex2bin(json.getString(getKeyImage())));
			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setFacebookId(String facebookId) {
		facebookId_ = facebookId;
	}
	private void setImage(byte[] image) {
		// Cloning gives the profile its own copy of the image bytes.
		bitmapBinary_ = image.clone();
	}
	private void setMail(String mail) {
		mail_ = mail;
	}
	private void setSecretKey(String secretKey) {
		secretKey_ = secretKey;
	}
	private void setTwitterId(String twitterId) {
		twitterId_ = twitterId;
	}

	/**
	 * ユーザープロフィールより、FacebookIDを取得します
	 * @return Facebookから取得したユーザーIDを含む文字列
	 */
	public String getFacebookId() {
		return facebookId_;
	}
	/**
	 * ユーザープロフィールより、プロフィール画像を取得します
	 * @return ユーザーのプロフィール画像
	 */
	public Bitmap getImage() {
		// Decodes anew on every call; BitmapFactory returns null when the bytes are not a
		// decodable image.
		return BitmapFactory.decodeByteArray(bitmapBinary_, 0, bitmapBinary_.length);
	}
	/**
	 * ユーザープロフィールより、メールアドレスを取得します
	 * @return Watermelon登録済みユーザーのメールアドレス
	 */
	public String getMail() {
		return mail_;
	}
	/**
	 * ユーザープロフィールより、シークレットキーを取得します
	 * @return Watermelon登録済みユーザーのシークレットキー
	 */
	public String getSecretKey() {
		return secretKey_;
	}
	/**
	 * ユーザープロフィールより、TwitterIDを取得します
	 * @return Twitterから取得したユーザーIDを含む文字列
	 */
	public String getTwitterId() {
		return twitterId_;
	}
}
