/*
 * Narrows the generic reducer to RestoreReaction, so implementations handle only restore outcomes.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface RestoreReducer : Reducer<RestoreReaction>
