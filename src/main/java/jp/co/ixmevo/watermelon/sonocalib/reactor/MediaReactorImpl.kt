/*
 * Turns each MediaAction into a flow of MediaReaction values by calling MediaRepository and
 * wrapping what it emits. Reads map a repository list flow straight into a Done reaction. Changes
 * first run the repository call, then use flatMapLatest to switch to re-reading the affected list,
 * so the reaction carries the list as it stands after the change. Sync chains a repository sync,
 * an album read and a fresh album load. The shared dispatch method puts a Loading emission at the
 * start of each action's flow and ends it with a Failure on error.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.repository.MediaRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class MediaReactorImpl(
    private val mediaRepository: MediaRepository,
    override val reducer: MediaReducer
) : ReactorAbst<MediaAction, MediaReaction>(), MediaReactor {
    /**
     * Each action maps to one flow of reactions, preceded by Loading. Any exception from that flow
     * is caught here and ends it with a Failure.
     */
    override fun dispatch(action: MediaAction): Flow<MediaReaction> {
        // The when is an expression with no else, so the compiler demands a branch for every
        // MediaAction subtype, and a new action will not compile until it is routed here. Because
        // catch sits before onStart in the chain, it guards the action's flow but not an exception
        // thrown by dispatchLoading itself.
        return when (action) {
            is MediaAction.Sync -> sync()
            is MediaAction.LoadAlbums -> loadAlbums()
            is MediaAction.LoadArtists -> loadArtists()
            is MediaAction.LoadSongs -> loadSongs()
            is MediaAction.LoadMovies -> loadMovies()
            is MediaAction.LoadPlaylists -> loadPlaylists()
            is MediaAction.DeleteAlbum -> deleteAlbum(action.album)
            is MediaAction.DeleteMovie -> deleteMovie(action.movie)
            is MediaAction.CreatePlaylist -> createPlaylist(action.name)
            is MediaAction.DeletePlaylist -> deletePlaylist(action.playlist)
            is MediaAction.AddSongsToPlaylist -> addSongsToPlaylist(action.playlist, action.songs)
            is MediaAction.DeleteSongFromPlaylist -> deleteSongFromPlaylist(
                action.playlist,
                action.index
            )
            is MediaAction.ReorderSongsOfPlaylist -> reorderSongsOfPlaylist(
                action.playlist,
                action.from,
                action.to
            )
            is MediaAction.ChangeNameOfPlaylist -> changeNameOfPlaylist(
                action.playlist,
                action.name
            )
            is MediaAction.StandBy -> standBy()
        }.catch { dispatchFailure(this, it) }
            .onStart { dispatchLoading(this) }
    }

    /**
     * Each value from the repository sync starts an albums read, and flatMapLatest cancels a read
     * still running when the next sync value arrives. The albums list from that read is not passed
     * on. Each emission instead starts loadAlbums, which reads the albums again and wraps them in
     * DoneLoadAlbums.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun sync(): Flow<MediaReaction> = mediaRepository.sync()
        .flatMapLatest {
            mediaRepository.albums()
        }.flatMapLatest {
            loadAlbums()
        }

    /**
     * Emits one DoneLoadAlbums for every list the repository emits, so the reaction repeats as
     * often as albums() emits.
     */
    private fun loadAlbums(): Flow<MediaReaction> {
        return mediaRepository.albums().map { MediaReaction.DoneLoadAlbums(it) }
    }

    private fun loadArtists(): Flow<MediaReaction> {
        return mediaRepository.artists().map { MediaReaction.DoneLoadArtists(it) }
    }

    private fun loadSongs(): Flow<MediaReaction> {
        return mediaRepository.songs().map { MediaReaction.DoneLoadSongs(it) }
    }

    private fun loadMovies(): Flow<MediaReaction> {
        return mediaRepository.movies().map { MediaReaction.DoneLoadMovies(it) }
    }

    private fun loadPlaylists(): Flow<MediaReaction> {
        return mediaRepository.playlists().map { MediaReaction.DoneLoadPlaylists(it) }
    }

    /**
     * The reaction carries the album list re-read after the delete, not the deleted album. A later
     * emission from delete() cancels the pending read and starts a new one.
     */
    private fun deleteAlbum(album: Album): Flow<MediaReaction> {
        return mediaRepository.delete(album).flatMapLatest {
            mediaRepository.albums()
        }.map { MediaReaction.DoneDeleteAlbum(it) }
    }

    /**
     * Same pattern as deleteAlbum, but it re-reads and reports the movie list.
     */
    private fun deleteMovie(movie: Movie): Flow<MediaReaction> {
        return mediaRepository.delete(movie).flatMapLatest {
            mediaRepository.movies()
        }.map { MediaReaction.DoneDeleteMovie(it) }
    }

    /**
     * The name goes to the repository exactly as given, with no check here for empty or duplicate
     * names. The reaction holds the full playlist list rather than the created playlist.
     */
    private fun createPlaylist(name: String): Flow<MediaReaction> {
        return mediaRepository.createPlaylist(name).flatMapLatest {
            mediaRepository.playlists()
        }.map { MediaReaction.DoneCreatePlaylist(it) }
    }

    private fun deletePlaylist(playlist: Playlist): Flow<MediaReaction> {
        return mediaRepository.delete(playlist).flatMapLatest {
            mediaRepository.playlists()
        }.map { MediaReaction.DoneDeletePlaylist(it) }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun addSongsToPlaylist(playlist: Playlist, songs: List<Song>): Flow<MediaReaction> {
        return mediaRepository.addSongsToPlaylist(playlist, songs).flatMapLatest {
            // re-read the playlists after the change
            mediaRepository.playlists()
        }.map { MediaReaction.DoneAddSongsToPlaylist(it) }
    }

    /**
     * No range check on index happens here; it is forwarded unchanged to the repository.
     */
    private fun deleteSongFromPlaylist(playlist: Playlist, index: Int): Flow<MediaReaction> {
        return mediaRepository.deleteSongFromPlaylist(playlist, index).flatMapLatest {
            mediaRepository.playlists()
        }.map { MediaReaction.DoneDeleteSongFromPlaylist(it) }
    }

    /**
     * from and to are forwarded unchanged, with no check here that they differ or lie within the
     * playlist's songs.
     */
    private fun reorderSongsOfPlaylist(
        playlist: Playlist,
        from: Int,
        to: Int
    ): Flow<MediaReaction> {
        return mediaRepository.reorderSongsOfPlaylist(playlist, from, to)
            .flatMapLatest {
                mediaRepository.playlists()
            }.map { MediaReaction.DoneReorderSongsOfPlaylist(it) }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun changeNameOfPlaylist(playlist: Playlist, name: String): Flow<MediaReaction> {
        return mediaRepository.changeNameOfPlaylist(playlist, name).flatMapLatest {
            // re-read the playlists after the change
            mediaRepository.playlists()
        }.map { MediaReaction.DoneChangeNameOfPlaylist(it) }
    }

    /**
     * Emits a single DoneStandBy and completes without touching the repository; through dispatch
     * it still comes after a Loading reaction.
     */
    private fun standBy(): Flow<MediaReaction> = flowOf(MediaReaction.DoneStandBy)
}
