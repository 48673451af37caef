/*
 * Flattens an artist's albums into a single new list of songs, keeping album order and the song
 * order within each album.
 */
package jp.co.ixmevo.watermelon.ui.util

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

object MediaUtil {
    fun getAllArtistSongs(artist: Artist): List<Song> {
        val songs = mutableListOf<Song>()
        artist.albums().forEach { album ->
            songs.addAll(album.songs())
        }
        return songs
    }

}
