package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist

// Holds the last artist list and its grouping
internal object StateCache {
    /**
     * Both start empty, so readers see no artists until something assigns them.
     */
    var artists: List<Artist> = listOf()
    var grouped: Map<String, List<Artist>> = mapOf()
}
