/*
 * Exposes the backup folder path, which getBackupDir reads from the native library on every call.
 */
package jp.co.ixmevo.watermelonlibrary;

/**
 * WMLライブラリ内で使用されるファイルシステム関連の処理のユーティリティです。
 */
public class WMLFileSystem {
	static {
		System.loadLibrary("watermelon");
	}

	private native static String getBackupDirNative();

	/**
	 * バックアップファイルが存在するフォルダのパスを取得します。
	 * @return パス文字列
	 */
	public static String getBackupDir() {
		return getBackupDirNative();
	}
}
