/*
 * Starts repeat-all playback of every song by one artist through the given playback reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MediaUtil
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

internal class PlayArtistInRepeat(private val playbackReactor: PlaybackReactor, private val artist: Artist) : () -> Unit {
    override fun invoke() {
        // The analytics tab is set before the play call, so it already reads ARTIST while playback
        // starts.
        AnalyticsForPlayMusic.playingTab = Analytics.Tab.ARTIST
        // Songs are passed as a lambda, so the lookup runs when playInRepeatAll invokes it, not
        // here.
        MusicPlayerUtil.playInRepeatAll({ MediaUtil.getAllArtistSongs(artist = artist) }, playbackReactor)
    }
}
