/*
 * Sealed restore errors derived from Throwable; AlreadyRegistered is the only case.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

sealed class RestoreRepositoryException : Throwable() {
    object AlreadyRegistered : RestoreRepositoryException()
}
