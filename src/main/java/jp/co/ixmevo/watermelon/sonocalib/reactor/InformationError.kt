/*
 * Throwable hierarchy for information errors; UnderMaintenance carries no data.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

sealed class InformationError: Throwable() {
    object UnderMaintenance : InformationError()
}
