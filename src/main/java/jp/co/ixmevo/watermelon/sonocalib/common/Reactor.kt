/*
 * A contract that turns actions of type A into a Flow of reactions of type R, with submit and
 * cancel.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import kotlinx.coroutines.flow.Flow

interface Reactor<A: Action, R: Reaction> {
    fun cancel()
    fun dispatch(action: A): Flow<R>
    fun submit(action: A)
}
