/*
 * Same as AlbumHeaderSongs3: each invoke re-asks the wrapped album for its songs.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class AlbumHeaderSongs4(private val album: Album) : () -> List<Song> {
    override fun invoke(): List<Song> = album.songs()
}
