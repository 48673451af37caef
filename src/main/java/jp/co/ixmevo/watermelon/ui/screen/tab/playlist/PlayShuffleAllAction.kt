/*
 * Starts shuffled playback of all of one playlist's songs through the given PlaybackReactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

/* compiled from: PlaylistScreen.kt */
internal class PlayShuffleAllAction(
    private val playbackReactor: PlaybackReactor,
    private val playlist: Playlist,
) : () -> Unit {

    override fun invoke() {
        // The shared playingTab field is set to PLAYLIST first, so it is already in place when
        // shuffle playback starts.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.PLAYLIST
        // The songs are passed as a PlaylistShuffleItemsProvider, which reads playlist.items when
        // it is invoked.
        MusicPlayerUtil.playInShuffleAll(PlaylistShuffleItemsProvider(playlist), playbackReactor)
    }
}
