/*
 * Binds the generic Reactor to activation actions and reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface ActivationReactor : Reactor<ActivationAction, ActivationReaction>
