/*
 * Holds one process-wide mutable Analytics.Tab, null until a caller assigns it.
 */
package jp.co.ixmevo.watermelon.ui.screen

import jp.co.ixmevo.watermelon.common.Analytics

object AnalyticsForPlayMusic {
    var playingTab: Analytics.Tab? = null
}
