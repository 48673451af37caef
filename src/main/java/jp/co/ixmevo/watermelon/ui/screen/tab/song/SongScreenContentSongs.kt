/*
 * Returns a lambda that reads songs.value on every call, so callers get the current list rather
 * than a copy.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

@Suppress("FunctionName")
internal fun SongScreenContentSongs(
    songs: MutableState<List<Song>>,
): () -> List<Song> = { songs.value }
