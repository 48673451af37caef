/*
 * Starts shuffle-all playback of a given song list: on invoke it records the album tab in
 * AnalyticsForPlayMusic, then hands MusicPlayerUtil the songs wrapped in ShuffleSongsProvider
 * together with the playback reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

internal class PlayShuffleAllAction(
    private val playbackReactor: PlaybackReactor,
    private val songs: List<Song>
) : () -> Unit {
    override fun invoke() {
        // Set before the play call, so the album tab is already recorded when playInShuffleAll
        // runs.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.ALBUM
        MusicPlayerUtil.playInShuffleAll(ShuffleSongsProvider(songs), playbackReactor)
    }
}
