/*
 * Declares a reactor type that turns RestoreAction inputs into RestoreReaction outputs.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface RestoreReactor : Reactor<RestoreAction, RestoreReaction>
