package jp.co.ixmevo.watermelonlibrary;

/**
 * WMLライブラリ内のエラーコード規則に従って、エラーコードの判断を行う共通ユーティリティ。
 *
 */
public class WMLErrorCode {

	static {
		// Loads the shared native library before isSuccess or the code getters are called.
		System.loadLibrary("watermelon");
	}

	/**
	 * 指定のエラーコードがライブラリ上の成功に相当するかどうかを返します。
	 * <p>
	 * この関数は、WMLライブラリ中の処理結果を現すコードの意味を考慮して
	 * 現在の処理の結果の成否の判定を行えます。
	 */
	public static boolean isLibSuccess(int errorCode) {
		// The success rule lives in native code. Callers such as WMLMediaInfo.getMediaInfo use
		// this instead of comparing against a fixed constant.
		return isSuccess(errorCode);
	}

	private static native boolean isSuccess(int errorCode);

	/**
	 * 無効なシリアルコードを意味するエラーコードを取得します。
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「エラーコードの示す内容は、指定されたシリアルコードが無効」
	 * を意味します。
	 *
	 * @return 　無効なシリアルコードを意味するエラーコード
	 */
	public static int getSpecificErrorCodeUnknownSerialcode() {
		return getSpecificErrorCodeUnknownSerialcodeNative();
	}

	/**
	 * 期限切れのシリアルコードを意味するエラーコードを取得します。
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「エラーコードの示す内容は、指定されたシリアルコードが期限切れ」
	 * を意味します。
	 *
	 * @return 　期限切れのシリアルコードを意味するエラーコード
	 */
	public static int getSpecificErrorCodeExpiredSerialcode() {
		return getSpecificErrorCodeExpiredSerialcodeNative();
	}

	/**
	 * 使用済みのシリアルコードを意味するエラーコード
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「エラーコードの示す内容は、指定されたシリアルコードが既に使用された」
	 * を意味します。
	 *
	 * @return 　使用済みシリアルコードを意味するエラーコード
	 */
	public static int getSpecificErrorCodeSpendSerialcode() {
		return getSpecificErrorCodeSpendSerialcodeNative();
	}

	/**
	 * 既にライブラリにインストールされたメディアが指定された場合のエラーコード
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「エラーコードの示す内容は、指定されたメディア（楽曲等）が既にインストール済みである」
	 * を意味します。
	 *
	 * @return 　インストール済みメディアを意味するエラーコード
	 */
	public static int getSpecificErrorCodeInstalledMedia() {
		return getSpecificErrorCodeInstalledMediaNative();
	}

	/**
	 * 使用中のライブラリのバージョンが古いことを意味するエラーコード
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「ライブラリの更新が必要」を意味します。
	 *
	 * @return 　更新が必要を意味するエラーコード
	 */
	public static int getSpecificErrorCodeNeedUpdate() {
		return getSpecificErrorCodeNeedUpdateNative();
	}

	/**
	 * ユーザ都合による処理キャンセルを意味するエラーコード。
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「ユーザにより意図的にインスタンスの機能がキャンセルされた」
	 * を意味します。
	 *
	 * @return 　ユーザ都合の処理キャンセルを意味するエラーコード
	 */
	public static int getSpecificErrorCodeUserCancel() {
		return getSpecificErrorCodeUserCancelNative();
	}

	/**
	 * アプリケーションに個別の情報表示が必要な場合を示すエラーコード
	 * <p>
	 * WMLライブラリ内部でのエラーコードの詳細は明らかにされません。
	 * この関数の戻り値と比較対象のエラーコード値の等値比較が成立する場合、
	 * 「アプリケーションに個別の情報表示が必要」
	 * を意味します。
	 *
	 * @return 　個別の情報表示が必要なことを意味するエラーコード
	 */
	public static int getSpecificErrorCodeSpecificInformation() {
		return getSpecificErrorCodeSpecificInformationNative();
	}

	/**
	 * Each native getter is queried on every call and not cached. Its value is only meaningful for
	 * equality with a returned error code.
	 */
	private static native int getSpecificErrorCodeUnknownSerialcodeNative();

	private static native int getSpecificErrorCodeExpiredSerialcodeNative();

	private static native int getSpecificErrorCodeSpendSerialcodeNative();

	private static native int getSpecificErrorCodeInstalledMediaNative();

	private static native int getSpecificErrorCodeNeedUpdateNative();

	private static native int getSpecificErrorCodeUserCancelNative();

	private static native int getSpecificErrorCodeSpecificInformationNative();
}
