/*
 * Errors a download can fail with, each a singleton carrying no details.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.download

sealed class DownloadError : Throwable() {
    object UnsupportedEncryption : DownloadError()

    object FileNotExist : DownloadError()

    object FileNotValid : DownloadError()
}
