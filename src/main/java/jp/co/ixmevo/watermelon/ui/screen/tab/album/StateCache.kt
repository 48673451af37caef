/*
 * Process-wide holder for an album list and albums grouped under string keys.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

internal object StateCache {
    var albums: List<Album> = emptyList()
    var grouped: Map<String, List<Album>> = emptyMap()
}
