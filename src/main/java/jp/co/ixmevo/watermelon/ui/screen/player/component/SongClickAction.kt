/*
 * Click callback for one song row that plays the song at index through MusicPlayerUtil, passing
 * songs wrapped in a SongListSongs supplier and the given playbackReactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

class SongClickAction(
    private val index: Int,
    private val playbackReactor: PlaybackReactor,
    private val songs: List<Song>,
) : () -> Unit {
    override fun invoke() = MusicPlayerUtil.playSong(index, SongListSongs(songs), playbackReactor)
}
