/*
 * Download failures as singleton throwables that carry no message or cause.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

internal sealed class DownloadException : Throwable() {
    object RegisterFailed : DownloadException()
    object InterruptedByUserException : DownloadException()
}
