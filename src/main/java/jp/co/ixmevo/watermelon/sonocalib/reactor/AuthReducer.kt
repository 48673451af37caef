/*
 * Binds the generic Reducer to AuthReaction for the auth reactor.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface AuthReducer : Reducer<AuthReaction>
