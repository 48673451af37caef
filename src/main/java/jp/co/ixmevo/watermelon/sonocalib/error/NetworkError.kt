/*
 * Sealed network failures for the offline and timeout cases, each wrapping its underlying cause.
 */
package jp.co.ixmevo.watermelon.sonocalib.error

sealed class NetworkError : Throwable() {
    data class InternetOffline(override val cause: Throwable) : NetworkError()
    data class Timeout(override val cause: Throwable) : NetworkError()
}
