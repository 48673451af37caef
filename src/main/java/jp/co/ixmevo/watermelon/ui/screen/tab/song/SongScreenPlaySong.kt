/*
 * Returns a play handler that first records the song tab as the playing tab for analytics, then
 * starts playback through MusicPlayerUtil.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

/**
 * The start position is matched by id, so indexOfFirst gives -1 when the song is not in
 * songs.value; the list itself goes in as a lambda, so playSong reads songs.value whenever it
 * calls it.
 */
@Suppress("FunctionName")
internal fun SongScreenPlaySong(
    playbackReactor: PlaybackReactor,
    songs: MutableState<List<Song>>,
    song: Song
): () -> Unit = {
    AnalyticsForPlayMusic.playingTab = Analytics.Tab.SONG
    MusicPlayerUtil.playSong(songs.value.indexOfFirst { it.id == song.id }, { songs.value }, playbackReactor)
}
