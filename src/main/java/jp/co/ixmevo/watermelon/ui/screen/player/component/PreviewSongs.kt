/*
 * Supplies the song list given at construction, returning that same list on every call.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class PreviewSongs(private val songs: List<Song>) : () -> List<Song> {
    override fun invoke(): List<Song> = songs
}
