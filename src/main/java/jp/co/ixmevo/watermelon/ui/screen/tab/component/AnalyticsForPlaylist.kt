/*
 * Holds one mutable, process-wide playlist action that stays null until some caller assigns it.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import jp.co.ixmevo.watermelon.common.Analytics

/**
 * Analytics の発火で、刺したい (名前のついてる) プレイリスト系の文脈にプラグインするための下駄を履かせる
 */
object AnalyticsForPlaylist {
  var action: Analytics.PlaylistAction? = null
}
