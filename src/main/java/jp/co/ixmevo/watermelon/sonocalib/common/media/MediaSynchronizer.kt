/*
 * Declares a single sync operation that takes no arguments and returns nothing.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

interface MediaSynchronizer {
    fun sync()
}
