/*
 * Click action that starts repeat-all playback of one playlist's items through the given
 * PlaybackReactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

private class PlayInRepeatAllAction(
    private val playbackReactor: PlaybackReactor,
    private val playlist: Playlist
) : () -> Unit {
    override fun invoke() {
        // The tab is set before playback starts, so it is already in place when the play begins.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.PLAYLIST
        MusicPlayerUtil.playInRepeatAll(
            PlaylistItemsGetter(playlist),
            playbackReactor,
        )
    }
}
