/*
 * Supplies an artist's songs lazily: the lookup through MediaUtil runs each time the provider is
 * invoked, not when it is created.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.ui.util.MediaUtil

class ArtistSongsProvider(
    private val artist: Artist,
) : () -> List<Song> {

    override fun invoke(): List<Song> {
        return MediaUtil.getAllArtistSongs(artist)
    }
}
