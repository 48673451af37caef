/*
 * Menu action that marks the playback as started from the artist tab, then hands a shuffle-all
 * request and this artist's song source to the player utility.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MediaUtil
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

// Plays all songs of the artist in shuffle mode.
class ArtistMenuAction4(
    private val playbackReactor: PlaybackReactor,
    private val artist: Artist
) : () -> Unit {
    override fun invoke() {
        // Set first, so the tab is already recorded when playback begins.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.ARTIST
        // The songs are passed as a lambda, so playInShuffleAll decides when to fetch them.
        MusicPlayerUtil.playInShuffleAll({ MediaUtil.getAllArtistSongs(artist) }, playbackReactor)
    }
}
