/*
 * Defines the closed set of outcomes that media operations report as a Reaction: a loading marker,
 * one result case per sync, load, delete or playlist edit, a standby case, and a failure carrying
 * the thrown error.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

sealed class MediaReaction : Reaction {
    object Loading : MediaReaction()
    /**
     * Carries all five media categories in one result, unlike the single-list load cases below.
     */
    data class DoneSync(
        val albums: List<Album>,
        val artists: List<Artist>,
        val songs: List<Song>,
        val playlists: List<Playlist>,
        val movies: List<Movie>
    ) : MediaReaction()

    data class DoneLoadAlbums(val albums: List<Album>) : MediaReaction()
    data class DoneLoadArtists(val artists: List<Artist>) : MediaReaction()
    data class DoneLoadSongs(val songs: List<Song>) : MediaReaction()
    data class DoneLoadMovies(val movies: List<Movie>) : MediaReaction()
    data class DoneLoadPlaylists(val playlists: List<Playlist>) : MediaReaction()
    /**
     * Delete results hold a list of albums, not just one album.
     */
    data class DoneDeleteAlbum(val albums: List<Album>) : MediaReaction()
    data class DoneDeleteMovie(val movies: List<Movie>) : MediaReaction()

    /**
     * Each playlist edit result carries a list of playlists rather than the single playlist
     * changed.
     */
    data class DoneCreatePlaylist(val playlists: List<Playlist>) : MediaReaction()
    data class DoneDeletePlaylist(val playlists: List<Playlist>) : MediaReaction()
    data class DoneAddSongsToPlaylist(val playlists: List<Playlist>) : MediaReaction()
    data class DoneDeleteSongFromPlaylist(val playlists: List<Playlist>) : MediaReaction()
    data class DoneReorderSongsOfPlaylist(val playlists: List<Playlist>) : MediaReaction()
    data class DoneChangeNameOfPlaylist(val playlists: List<Playlist>) : MediaReaction()
    /**
     * Has no payload, so like Loading it is a singleton object.
     */
    object DoneStandBy : MediaReaction()


    /**
     * Keeps the Throwable itself, so handlers can inspect its type and message.
     */
    data class Failure(val error: Throwable) : MediaReaction()
}
