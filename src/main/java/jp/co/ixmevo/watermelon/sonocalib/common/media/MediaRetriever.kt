/*
 * Declares suspending lookups a media source provides: lists of songs, albums, artists, playlists
 * and movies. It also declares single lookups of a song by title, album and artist and a movie by
 * title, whose nullable results leave room for no match.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

interface MediaRetriever {
    /* Audio-related functions */
    suspend fun fetchSongs(): List<Song>
    suspend fun fetchSong(title: String, album: String, artist: String): Song?
    suspend fun fetchAlbums(): List<Album>
    suspend fun fetchArtists(): List<Artist>
    suspend fun fetchPlaylists(): List<Playlist>

    /* Video-related functions */
    suspend fun fetchMovies(): List<Movie>
    suspend fun fetchMovie(title: String): Movie?
}
