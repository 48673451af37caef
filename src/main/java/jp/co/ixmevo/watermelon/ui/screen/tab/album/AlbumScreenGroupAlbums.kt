/*
 * Rebuilds the grouped album map from the current album list each time it runs, and writes the
 * result into shared Compose state for observers.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.indexed
import kotlinx.coroutines.CoroutineScope

internal class AlbumScreenGroupAlbums(
    private val albums: MutableState<List<Album>>,
    private val grouped: MutableState<Map<String, List<Album>>>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        println("_/_/ albums インデックス化")
        // Each entry from MediaState.indexed becomes one map pair; if two entries share a key,
        // associate keeps the later one.
        grouped.value = MediaState.indexed(albums.value).associate { it.key to it.value }
    }
}
