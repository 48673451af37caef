package jp.co.ixmevo.watermelonlibrary;

/**
 * WMLMusicInstallerのアプリケーションとのデータのやり取りを行う
 * コールバックを定義するクラス。
 *
 */
public interface WMLMusicInstallerDelegate
{
	/**
	 * ロケールを示すキー文字列を返します。
	 * @return ロケールキー
	 */
	public String getLocaleKey();

	/**
	 * 「自動バックアップ」の設定状態を返します。
	 * @return 「自動バックアップ」の設定状態
	 */
	public boolean getSettingAutoBackup();

	/**
	 * 「自動バックアップ」の実行を要求します。
	 * @param serialcode 自動バックアップ対象のシリアルコード
	 * @return バックアップ実行の成否
	 */
	public boolean execBackup(String serialcode);

	/**
	 * 「大容量ファイル注意」の設定状態を返します。
	 * @return 「大容量ファイル注意」の表示状態を示すbool値
	 */
	public boolean getSettingShowLargeFileWarning();

	/**
	 * Wi-Fiネットワークへの接続状態を返します。
	 * @return Wi-Fiに接続中ならtrue
	 */
	public boolean getConnectedWifiNetwork();

	/**
	 * インストールログにシリアルコードを登録することを要求します。
	 * @param serialcode 登録対象のサービスシリアルコード
	 * @param osLibPath 保存対象のOS独自ファイルパス文字列
	 */
	public void registMedia(String serialcode,String osLibPath);

	/**
	 * メディアをメディア用ディレクトリへ移動するかどうかを返します。
	 * @return 移動する場合はtrue
	 */
	public boolean shouldMoveToMediaDir();

	/**
	 * シリアルコードがインストール済みかを示す値を返します。
	 * @param serialcode 確認対象のシリアルコード
	 * @return シリアルコードの登録済みの有無を示すboolean値
	 */
	public boolean isInstalledMedia(String serialcode);

	/**
	 * アプリケーション個別の情報を表示します。
	 * @param specific アプリケーション個別の文字列情報
	 */
	public void showSpecificInformation(String specific);

	/**
	 * バックアップ実行の確認ダイアログを表示します。
	 * @return バックアップを実行する場合はtrue
	 */
	public boolean showBackupConfirmationDialog();

	/**
	 * バックアップ結果を表示します。
	 * @param succeed バックアップの成否
	 */
	public void showBackupResult(boolean succeed);

	/**
	 * 大容量ファイルのダウンロード確認ダイアログを表示します。
	 * @return ダウンロードを続行する場合はtrue
	 */
	public boolean showLargeFileConfirmationDialog();
}
