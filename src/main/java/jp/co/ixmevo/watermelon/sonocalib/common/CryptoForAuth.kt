/*
 * Supplies a fixed key and IV so that auth data goes through the shared AES-CBC methods of Crypto.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

object CryptoForAuth : Crypto {
    override val key: String = "YOUR_AUTH_KEY_16"

    override val iv: UByteArray = byteArrayOf(
        -13, 40, 106, -69, -61, 119, -97, -20,
        0, 16, 60, 4, 17, 52, -1, -81
    ).asUByteArray()
}
