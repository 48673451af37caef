/*
 * Plays one chosen song from the artist's full song list, passing its position and the whole list,
 * after tagging the play with the artist tab for analytics.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

class PlaySongFromArtistList(
    private val allSongs: List<Song>,
    private val song: Song,
    private val playbackReactor: PlaybackReactor
) : () -> Unit {

    override fun invoke() {
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.ARTIST
        // indexOf gives the index of the first equal song, or -1 if the song is not in the list.
        MusicPlayerUtil.playSong(
            allSongs.indexOf(song),
            AllSongsProvider(allSongs),
            playbackReactor,
        )
    }
}
