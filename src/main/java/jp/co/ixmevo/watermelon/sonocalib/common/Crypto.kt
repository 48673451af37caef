/*
 * Encrypts and decrypts with AES in CBC mode and PKCS7 padding, using the key string and IV that
 * each implementing object supplies. The hex overload of decrypt turns its text into bytes and
 * then hands off to the byte version.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import com.soywiz.krypto.AES
import com.soywiz.krypto.Padding
import com.soywiz.krypto.encoding.fromHex

interface Crypto {
    val key: String
    val iv: UByteArray

    fun encrypt(
        data: ByteArray
    ): ByteArray {
        return AES.encryptAesCbc(
            data = data,
            key = key.encodeToByteArray(),
            iv = iv.toByteArray(),
            padding = Padding.PKCS7Padding
        )
    }

    fun decrypt(
        data: ByteArray
    ): ByteArray {
        return AES.decryptAesCbc(
            data = data,
            key = key.encodeToByteArray(),
            iv = iv.toByteArray(),
            padding = Padding.PKCS7Padding
        )
    }

    /**
     * Takes the ciphertext as a hex string.
     */
    fun decrypt(
        string: String
    ): ByteArray =
        decrypt(string.fromHex().toUByteArray().toByteArray())

    companion object
}
