/*
 * Binds the generic Reactor to hello actions and hello reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

internal interface HelloReactor : Reactor<HelloAction, HelloReaction>
