package jp.co.ixmevo.watermelonlibrary;

/**
 * 共通処理を取りまとめたユーティリティクラスです。
 */
public class WMLCommon {

	/**
	 * 16進数の文字列をバイナリデータに変換します。
	 * <p>
	 * この静的メソッドは、主にJSONデータ取得の項目内で、ライブラリ内部においてバイナリを16進数の文字列として保持する
	 * 部分を通常のバイナリデータに変換する目的で使用されます。
	 * @param str バイナリを文字列化したもの
	 * @return バイナリデータ（byteの配列）
	 */
	public static byte[] hex2bin(String str) {
		// Two hex characters make one byte, and an odd trailing character is ignored. For example
		// "0aff" gives {10, -1}. A non-hex pair throws NumberFormatException.
		byte[] ret = new byte[str.length() / 2];

		for (int i = 0; i < ret.length; i++) {
			int code = Integer.parseInt(str.substring(i * 2, (i + 1) * 2), 16);

			ret[i] = (byte) code;
		}

		return ret;
	}
}
