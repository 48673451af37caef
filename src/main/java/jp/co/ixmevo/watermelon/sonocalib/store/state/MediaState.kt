/*
 * Holds one immutable snapshot of the media library: the album, artist, song, movie and playlist
 * lists, a loading flag and the last error. Every field has a default, so an instance starts out
 * idle, empty and free of errors.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class MediaState(
    val isLoading: Boolean = false,
    val albums: List<Album> = listOf(),
    val artists: List<Artist> = listOf(),
    val songs: List<Song> = listOf(),
    val movies: List<Movie> = listOf(),
    val playlists: List<Playlist> = listOf(),
    val error: Throwable? = null,
) : AppState {

    companion object {
        /**
         * Same as calling the constructor with no arguments; the companion also receives the
         * refresh and indexing extensions.
         */
        fun default() = MediaState()
    }
}
