/*
 * Supplies a fixed key and IV so that preference data goes through the shared AES-CBC methods of
 * Crypto.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

object CryptoForPreference: Crypto {
    override val key: String = "YOUR_PREF_KEY_16"

    override val iv: UByteArray = byteArrayOf(
        -86, 13, 90, 9, 16, 102, -6, -109,
        76, -77, 88, -2, 63, 92, -102, -54
    ).asUByteArray()
}
