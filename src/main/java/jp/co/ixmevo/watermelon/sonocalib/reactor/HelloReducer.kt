/*
 * Names the Reducer over HelloReaction that HelloReactorImpl takes as its reducer.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

internal interface HelloReducer : Reducer<HelloReaction>
