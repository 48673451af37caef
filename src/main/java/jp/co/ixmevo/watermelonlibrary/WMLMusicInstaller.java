/*
 * Runs a music install, or a restore from backup, for one serial code by handing the stored
 * delegate, plus a caller-supplied downloader for restores, to native code. Native progress
 * arrives through progressFromJni and goes to the listener set with setProgress. Set the delegate
 * before calling installMusic or restoreMusic, because its value at call time is what gets passed.
 */
package jp.co.ixmevo.watermelonlibrary;

/**
 * 音楽のインストール・バックアップファイルからのリストアを行うクラスです。
 */
public class WMLMusicInstaller
{
	static
	{
		System.loadLibrary("watermelon");
	}

	private final String serialcode_;
	private WMLMusicInstallerProgress progress_;
	private WMLMusicInstallerDelegate delegate_;

	/**
	 * No Java code here calls this; while no listener is set, updates are dropped.
	 */
	private void progressFromJni(float progress)
	{
		if( progress_ == null )
		{
			return;
		}
		progress_.progress(progress);
	}

	/**
	 * このコンストラクタでは、処理対象のシリアルコードを指定します。
	 *
	 * @param serialcode シリアルコード
	 */
	public WMLMusicInstaller(String serialcode)
	{
		serialcode_ = serialcode;
	}

	private native int installMusicNative(WMLMusicInstallerDelegate delegate, String serialcode);

	/**
	 * シリアルコードから音楽のインストールを行います。
	 * <p>
	 * 進捗はsetProgress()で設定したWMLMusicInstallerProgressに通知されます。
	 *
	 * @return WMLErrorCodeで判定可能なエラーコード
	 */
	public int installMusic()
	{
		WatermelonLib.getInstance().saveJniEnvOnCurrentThread();
		return installMusicNative(delegate_, serialcode_);
	}

	private native int restoreMusicNative(WMLMusicInstallerDelegate delegate, WMLAbstractCloudFileDownloader downloader, String serialcode);

	/**
	 * バックアップしたファイルからのリストアを試みます。
	 * <p>
	 * 実際のダウンロード処理は、引数のWMLAbstractCloudFileDownloaderの実装に任されます。
	 * @param downloader バックアップファイルのダウンロードを行うインスタンス
	 * @return WMLErrorCodeで判定可能なエラーコード
	 */
	public int restoreMusic(WMLAbstractCloudFileDownloader downloader)
	{
		WatermelonLib.getInstance().saveJniEnvOnCurrentThread();

		return restoreMusicNative(delegate_, downloader, serialcode_);
	}

	public void setDelegate(WMLMusicInstallerDelegate delegate)
	{
		delegate_ = delegate;
	}

	public void setProgress(WMLMusicInstallerProgress progress)
	{
		progress_ = progress;
	}
}
