/*
 * Serial code activation failures, each a singleton Throwable, matchable with is checks.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

sealed class ActivationError : Throwable() {
    object InvalidSerialCode : ActivationError()
    object UsedSerialCode : ActivationError()
    object ExpiredSerialCode : ActivationError()
    object AlreadyRegistered : ActivationError()
}
