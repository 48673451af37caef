/*
 * Carries a JSON string and an error code as one value, so a native call can return both; both
 * fields are final and never change after construction.
 */
package jp.co.ixmevo.watermelonlibrary;

/**
 * JNIからのJSONを伴う戻り値を受け取るためのJavaオブジェクト。
 * <p>
 * このオブジェクトは、JNI内からJSON文字列とエラーコードの値をまとめて受け取るためのものです。
 */
public class WMLJsonContainer {

	private final String jsonString_;
	private final int errorCode_;
	/**
	 * クラスのインスタンス生成はJNIを通じて行うので、
	 * メソッドはプライベートに制限する。
	 */
	private WMLJsonContainer() {
		jsonString_ = "";
		errorCode_ = -1;
	}
	/**
	 * No Java code here calls this factory.
	 */
	@SuppressWarnings("unused")
	private static WMLJsonContainer getInstance(String jsonStr, int errorCode) {
		return new WMLJsonContainer(jsonStr, errorCode);
	}

	private WMLJsonContainer(String jsonStr, int errorCode) {
		jsonString_ = jsonStr;
		errorCode_ = errorCode;
	}

	public String getJsonString() {
		return jsonString_;
	}
	public int getErrorCode() {
		return errorCode_;
	}
}
