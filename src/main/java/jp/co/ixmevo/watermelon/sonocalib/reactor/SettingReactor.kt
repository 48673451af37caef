/*
 * Declares a reactor type that turns SettingAction inputs into SettingReaction outputs.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reactor

interface SettingReactor : Reactor<SettingAction, SettingReaction>
