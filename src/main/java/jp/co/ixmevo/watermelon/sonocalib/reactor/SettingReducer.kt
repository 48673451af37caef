/*
 * Fixes the Reducer type parameter to SettingReaction; it adds no members.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reducer

interface SettingReducer: Reducer<SettingReaction> {

}
