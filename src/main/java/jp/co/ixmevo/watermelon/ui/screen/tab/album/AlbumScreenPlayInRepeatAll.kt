/*
 * Starts playback of one album's songs in repeat-all mode when invoked.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

internal class AlbumScreenPlayInRepeatAll(
    private val album: Album,
    private val playbackReactor: PlaybackReactor,
) : () -> Unit {
    override fun invoke() {
        // The shared playing-tab field is set first, so it already reads ALBUM by the time the
        // player utility is called.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.ALBUM
        // The album's songs and the reactor go to the shared player utility, which starts
        // repeat-all playback.
        MusicPlayerUtil.playInRepeatAll(album.songs, playbackReactor)
    }
}
