/*
 * Starts repeat-all playback of an album's songs when invoked, after tagging the play with the
 * artist tab for analytics.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

class AlbumPlayRepeatAll(
    private val album: Album,
    private val playbackReactor: PlaybackReactor
) : () -> Unit {

    override fun invoke() {
        // The tab lives on a shared object, so it is written before the playback call that
        // follows.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.ARTIST
        MusicPlayerUtil.playInRepeatAll(album.songs, playbackReactor)
    }
}
