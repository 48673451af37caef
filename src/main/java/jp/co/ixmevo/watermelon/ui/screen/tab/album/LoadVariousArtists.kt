/*
 * Sets the state to the album's various-artists flag, read from VACache or computed and cached on
 * a miss.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

internal fun loadVariousArtists(
    album: Album,
    variousArtistsState: MutableState<Boolean>,
) {
    val isVA =
        VACache.get(album)
            ?: album.isVariousArtists.also { VACache.put(album, it) }

    variousArtistsState.value = isVA
}
