package jp.co.ixmevo.watermelonlibrary;

/**
 * WMLMusicInstallerのダウンロード進捗ステータスを表す値を与えるコールバックを定義します。
 *
 */
public interface WMLMusicInstallerProgress
{
	/**
	 * ダウンロード進捗状況を唯一のコールバックメソッドから返します。
	 * @param progress ダウンロード進捗を示す値
	 */
	public void progress(float progress);
}
