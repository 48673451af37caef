/*
 * Declares the media library contract: syncing and migrating storage, listing songs, movies,
 * artists, albums and playlists, and deleting albums, movies or playlists. It also covers playlist
 * editing: create, rename, add songs, reorder and remove songs by index. Single song or movie
 * lookups emit a nullable result.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import kotlinx.coroutines.flow.Flow

interface MediaRepository {
    fun sync(): Flow<Unit>
    fun migrate(): Flow<Unit>
    fun delete(album: Album): Flow<Unit>
    fun delete(movie: Movie): Flow<Unit>
    fun delete(playlist: Playlist): Flow<Unit>
    fun playlists(): Flow<List<Playlist>>
    fun songs(): Flow<List<Song>>
    fun movies(): Flow<List<Movie>>
    fun artists(): Flow<List<Artist>>
    fun albums(): Flow<List<Album>>
    fun createPlaylist(name: String): Flow<Unit>
    fun changeNameOfPlaylist(playlist: Playlist, name: String): Flow<Unit>
    fun addSongsToPlaylist(playlist: Playlist, songs: List<Song>): Flow<Unit>
    /**
     * A song is matched on title, album and artist together, while a movie is matched on its title
     * alone.
     */
    fun song(title: String, album: String, artist: String): Flow<Song?>
    fun movie(title: String): Flow<Movie?>
    fun reorderSongsOfPlaylist(playlist: Playlist, from: Int, to: Int): Flow<Unit>
    fun deleteSongFromPlaylist(playlist: Playlist, index: Int): Flow<Unit>
}
