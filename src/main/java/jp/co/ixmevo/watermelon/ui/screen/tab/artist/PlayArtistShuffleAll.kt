/*
 * Starts shuffle-all playback of every song by an artist. It passes a provider rather than a list,
 * so the songs are looked up only when the player utility invokes it.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

class PlayArtistShuffleAll(
    private val playbackReactor: PlaybackReactor,
    private val artist: Artist
) : () -> Unit {

    override fun invoke() {

        MusicPlayerUtil.playInShuffleAll(
            ArtistSongsProvider(artist),
            playbackReactor,
        )
    }
}
