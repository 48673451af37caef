/*
 * Supplies the song list it was built with, unchanged, on every call.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class SongListSongs(private val songs: List<Song>) : () -> List<Song> {
    override fun invoke(): List<Song> = songs
}
