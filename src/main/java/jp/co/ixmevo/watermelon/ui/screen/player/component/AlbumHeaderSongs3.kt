/*
 * Wraps an album as a no-argument song supplier that calls album.songs() again on every invoke.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class AlbumHeaderSongs3(private val album: Album) : () -> List<Song> {
    override fun invoke(): List<Song> = album.songs()
}
