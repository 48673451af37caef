/*
 * Adds a SHA-256 helper to Crypto's companion. It streams a file and returns the lowercase hex
 * digest, closing the stream afterwards.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import java.io.File
import java.io.FileInputStream

import org.apache.commons.codec.digest.DigestUtils

fun Crypto.Companion.sha256(
    filePath: String
): String =
    FileInputStream(File(filePath)).use {
        DigestUtils.sha256Hex(it)
    }
