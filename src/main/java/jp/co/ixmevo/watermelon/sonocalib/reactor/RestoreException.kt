/*
 * Restore errors; AlreadyRegistered is one shared instance with no message.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

sealed class RestoreException : Throwable() {
    object AlreadyRegistered : RestoreException()
}
