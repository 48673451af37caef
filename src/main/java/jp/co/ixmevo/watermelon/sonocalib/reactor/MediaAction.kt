/*
 * Defines the media actions as a sealed hierarchy, so a when over MediaAction can be checked for
 * exhaustiveness. Requests without arguments are singleton objects. Requests that name an album,
 * movie, playlist, songs or a name are data classes compared by value.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

sealed class MediaAction : Action {
    object Sync : MediaAction()
    object LoadAlbums : MediaAction()
    object LoadArtists : MediaAction()
    object LoadSongs : MediaAction()
    object LoadMovies : MediaAction()
    object LoadPlaylists : MediaAction()
    data class DeleteAlbum(val album: Album) : MediaAction()
    data class DeleteMovie(val movie: Movie) : MediaAction()
    data class CreatePlaylist(val name: String) : MediaAction()
    data class DeletePlaylist(val playlist: Playlist) : MediaAction()
    data class AddSongsToPlaylist(val playlist: Playlist, val songs: List<Song>) : MediaAction()
    data class DeleteSongFromPlaylist(val playlist: Playlist, val index: Int) : MediaAction()
    /**
     * The from and to positions are carried as given, with no range check made here.
     */
    data class ReorderSongsOfPlaylist(val playlist: Playlist, val from: Int, val to: Int) : MediaAction()
    data class ChangeNameOfPlaylist(val playlist: Playlist, val name: String) : MediaAction()
    object StandBy : MediaAction()
}
