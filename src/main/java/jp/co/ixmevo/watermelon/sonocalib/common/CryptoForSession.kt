/*
 * Decrypts hex-encoded AES-CBC ciphertext with a key and a hex IV that the caller passes in.
 * Unlike the Crypto objects, it holds no key of its own, and it forces the key to 16 characters
 * first.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import com.soywiz.krypto.AES
import com.soywiz.krypto.Padding
import com.soywiz.krypto.encoding.fromHex

object CryptoForSession {
    fun decrypt(
        string: String,
        key: String,
        iv: String,
    ): ByteArray = AES.decryptAesCbc(
        string.fromHex().toUByteArray().toByteArray(),
        adjustKeyLength(key).encodeToByteArray(),
        iv.fromHex().toUByteArray().toByteArray(),
        Padding.PKCS7Padding
    )

    // Pads the key with '*' or truncates it to the given length.
    private fun adjustKeyLength(
        key: String,
        length: Int = 16
    ) = when {
        // For example, the key "abc" becomes "abc" followed by 13 asterisks, and a 20-character
        // key keeps only its first 16 characters.
        key.length < length -> key.padEnd(length, '*')
        key.length > length -> key.take(length)
        else -> key
    }
}
