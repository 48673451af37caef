package jp.co.ixmevo.watermelonlibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダウンロード情報を保持するクラス
 * <p>
 * このクラスはコンテンツダウンロードのために必要な情報を保持します。
 */
public class WMLDownloadInfo {

	static {
		// Loads the shared native library before any native method of this class can run.
		System.loadLibrary("watermelon");
	}

	private boolean canDownload_;
	private long downloadSize_;
	private int encryptVersion_;

	/**
	 * Contructor.
	 * <p>
	 * The contructor is private to create instance by getDownloadInfo().
	 */
	private WMLDownloadInfo() {
	}

	/**
	 * Create download information
	 * <p>
	 * This method returns null if the download information JSON is empty or invalid.
	 * @param serialcode serial code
	 * @return WMLDownloadInfo
	 */
	public static WMLDownloadInfo getDownloadInfo(String serialcode) {
		// The JSON text and its key names come from native code, so the field names are defined
		// only there.
		String jsonStr = getDownloadInfoJson(serialcode);
		// A null or empty reply means no information and is not treated as an exception.
		if (jsonStr == null || jsonStr.isEmpty()) {
			return null; // invalid json;
		}
		try {
			// All three keys must be present with the right types; otherwise JSONException leads
			// to null.
			WMLDownloadInfo ret = new WMLDownloadInfo();
			JSONObject json = new JSONObject(jsonStr);
			ret.setDownloadSize(json.getLong(getKeySize()));
			ret.setEncryptVersion(json.getInt(getKeyEncVer()));
			ret.setCanDownload(json.getBoolean(getKeyCanDownload()));
			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns download enable.
	 * @return 'True' if downloadable
	 */
	public boolean getCanDownload() {
		return canDownload_;
	}

	/**
	 * Returns download size.
	 */
	public long getDownloadSize() {
		return downloadSize_;
	}

	/**
	 * Returns encrypt version.
	 */
	public int getEncryptVersion() {
		return encryptVersion_;
	}

	/**
	 * Sets download size.
	 * @param size Download size(Bytes)
	 */
	private void setDownloadSize(long size) {
		downloadSize_ = size;
	}

	/**
	 * Sets download able state.
	 * @param canDownload Download able state.
	 */
	private void setCanDownload(boolean canDownload) {
		canDownload_ = canDownload;
	}

	/**
	 * Sets encrypt version.
	 * @param ver encrypt version
	 */
	private void setEncryptVersion(int ver) {
		encryptVersion_ = ver;
	}

	private static native String getDownloadInfoJson(String serialcode);

	private static native String getKeySize();

	private static native String getKeyEncVer();

	private static native String getKeyCanDownload();
}
