/*
 * Contract for consuming reactions through reduce and registering reaction callbacks.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

interface Reducer<R : Reaction> {
    fun reduce(reaction: R)
    fun register(callback: (R) -> Unit)
}
