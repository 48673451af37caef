package jp.co.ixmevo.watermelon.sonocalib.common.media

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

import kotlinx.coroutines.flow.Flow

/**
 * Media MediaModifier
 */
interface MediaModifier {
    /**
     * Delete the requested album.
     *
     * @param album the album to delete
     */
    fun deleteAlbum(album: Album)

    /**
     * Change the name of the playlist.
     *
     * @param playlist the playlist to rename
     * @param name the new name of the playlist
     */
    fun changeNameOfPlaylist(playlist: Playlist, name: String): Flow<Unit>

    /**
     * Deletes the playlist. Unlike deleteAlbum and deleteMovie, this returns a Flow, so the caller
     * must collect it.
     */
    fun deletePlaylist(playlist: Playlist): Flow<Unit>

    /**
     * Add the requested songs to the playlist.
     *
     * @param playlist the playlist to add the songs to.
     * @param songs the songs to add.
     */
    fun addSongsToPlaylist(playlist: Playlist, songs: List<Song>): Flow<Unit>

    /**
     * Delete the song at the specified index from the playlist.
     *
     * @param playlist the playlist to delete the song from.
     * @param index the index of the song to delete.
     */
    fun deleteSongFromPlaylist(playlist: Playlist, index: Int): Flow<Unit>

    /**
     * Create a new playlist.
     *
     * @param name the name of the playlist.
     */
    fun createPlaylist(name: String): Flow<Unit>

    /**
     * Moves a song within the playlist from index from to index to. Like the other playlist edits,
     * the result arrives through the returned Flow.
     */
    fun reorderSongsOfPlaylist(playlist: Playlist, from: Int, to: Int): Flow<Unit>

    /**
     * Delete the requested movie.
     *
     * @param movie the movie to delete.
     */
    fun deleteMovie(movie: Movie)
}
