/*
 * Builds a suspend block that groups the current songs through MediaState.indexed and writes the
 * resulting key-to-songs map into grouped, replacing the old map.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.indexed
import kotlinx.coroutines.CoroutineScope

/**
 * associate keeps only the last pair for a repeated key, so if indexed ever yields the same key
 * twice, the earlier group is dropped.
 */
@Suppress("FunctionName")
internal fun SongScreenLoadGroups(
    songs: MutableState<List<Song>>,
    grouped: MutableState<Map<String, List<Song>>>
): suspend CoroutineScope.() -> Unit = {
    println("_/_/ songs インデックス化")
    grouped.value = MediaState.indexed(songs.value).associate { it.key to it.value }
}
