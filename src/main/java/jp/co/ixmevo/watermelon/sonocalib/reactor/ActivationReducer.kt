/*
 * Binds the generic Reducer to activation reactions only.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface ActivationReducer : Reducer<ActivationReaction>
