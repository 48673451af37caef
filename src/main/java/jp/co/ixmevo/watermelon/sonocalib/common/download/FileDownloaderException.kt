/*
 * Error raised when downloading is not allowed and no local file exists.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.download

sealed class FileDownloaderException : Throwable() {
    object FileNotExist : FileDownloaderException()
}
