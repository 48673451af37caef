/*
 * Process-wide map of various-artists flags keyed by album id, where get returns null for ids
 * never stored.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

internal object VACache {
    private val cache = mutableMapOf<String, Boolean>()

    fun get(album: Album): Boolean? = cache[album.id]

    fun put(
        album: Album,
        isVariousArtists: Boolean,
    ) {
        cache[album.id] = isVariousArtists
    }
}
