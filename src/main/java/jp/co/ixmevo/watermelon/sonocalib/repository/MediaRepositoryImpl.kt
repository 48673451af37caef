/*
 * Exposes media reads and edits as cold Kotlin Flows: reads go to the retriever, playlist edits
 * return the modifier's own flows, and sync or migration runs only when those optional
 * collaborators are present. Deleting an album or movie removes it through the modifier as soon as
 * the method is called. The returned flow then cleans up the backup directory when collected: it
 * looks up each backup file's media info through the API and deletes the first file whose info
 * matches the deleted item. Failures during that cleanup are swallowed and end in a plain Unit.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaMigrator
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaModifier
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRetriever
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSynchronizer
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.PreferenceKey
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MediaRepositoryImpl(
    private val mediaRetriever: MediaRetriever,
    private val mediaModifier: MediaModifier,
    private val mediaSynchronizer: MediaSynchronizer?,
    private val mediaMigrator: MediaMigrator?,
) : MediaRepository {

    /**
     * Runs on Dispatchers.Default; with no synchronizer it only emits Unit.
     */
    override fun sync(): Flow<Unit> = flow {
        mediaSynchronizer?.sync()
        emit(Unit)
    }.flowOn(Dispatchers.Default)

    /**
     * Has no flowOn, so migration runs in the collector's context; with no migrator it only emits
     * Unit.
     */
    override fun migrate(): Flow<Unit> = flow {
        mediaMigrator?.migrate()
        emit(Unit)
    }

    /**
     * Each read flow is cold, so every collection triggers a fresh fetch and emits one list.
     */
    override fun albums(): Flow<List<Album>> = flow {
        emit(mediaRetriever.fetchAlbums())
    }

    override fun artists(): Flow<List<Artist>> = flow {
        emit(mediaRetriever.fetchArtists())
    }

    override fun songs(): Flow<List<Song>> = flow {
        emit(mediaRetriever.fetchSongs())
    }

    override fun song(title: String, album: String, artist: String): Flow<Song?> = flow {
        emit(mediaRetriever.fetchSong(title, album, artist))
    }

    override fun movies(): Flow<List<Movie>> = flow {
        emit(mediaRetriever.fetchMovies())
    }

    override fun movie(title: String): Flow<Movie?> = flow {
        emit(mediaRetriever.fetchMovie(title))
    }

    override fun playlists(): Flow<List<Playlist>> = flow {
        // Moves the first non-editable playlist to the top of the list
        val playlists = mediaRetriever.fetchPlaylists()
            .run { indexOfFirst { !it.canEdit } to this }
            .run {
                // An index of -1 (no non-editable playlist) or 0 (already first) leaves the list
                // unchanged. For example, canEdit values [true, true, false, false] give index 2,
                // so the order becomes [third, first, second, fourth].
                val index = first
                if (index <= 0) return@run second
                val list = second.toMutableList()
                val playlist = list.removeAt(index)
                list.add(0, playlist)
                list.toList()
            }
        emit(playlists)
    }

    /**
     * The album is deleted when this method is called, even if the returned flow is never
     * collected; only the backup cleanup waits for collection.
     */
    override fun delete(album: Album): Flow<Unit> {
        mediaModifier.deleteAlbum(album)
        return flowOf(Unit).transformLatest { deleteBackupFile(album).let { emitAll(it) } }
    }

    override fun delete(movie: Movie): Flow<Unit> {
        mediaModifier.deleteMovie(movie)
        return flowOf(Unit).transformLatest { deleteBackupFile(movie).let { emitAll(it) } }
    }

    override fun createPlaylist(name: String): Flow<Unit> = mediaModifier.createPlaylist(name)

    override fun addSongsToPlaylist(playlist: Playlist, songs: List<Song>): Flow<Unit> =
        mediaModifier.addSongsToPlaylist(playlist, songs)

    override fun deleteSongFromPlaylist(playlist: Playlist, index: Int): Flow<Unit> =
        mediaModifier.deleteSongFromPlaylist(playlist, index)

    override fun reorderSongsOfPlaylist(playlist: Playlist, from: Int, to: Int): Flow<Unit> =
        mediaModifier.reorderSongsOfPlaylist(playlist, from, to)

    override fun changeNameOfPlaylist(playlist: Playlist, name: String): Flow<Unit> =
        mediaModifier.changeNameOfPlaylist(playlist, name)

    override fun delete(playlist: Playlist): Flow<Unit> = mediaModifier.deletePlaylist(playlist)

    /**
     * An album matches backup info whose music id equals the album id.
     */
    private fun deleteBackupFile(album: Album): Flow<Unit> = deleteBackupFile { mediaInfo ->
        mediaInfo.music?.id == album.id
    }

    private fun deleteBackupFile(movie: Movie): Flow<Unit> = deleteBackupFile { mediaInfo ->
        mediaInfo.movie?.id == movie.id
    }

    /**
     * Each file name in the backup directory is used as the serial code sent to the API and later
     * used to rebuild the file path.
     */
    private fun deleteBackupFile(targetFinder: (MediaInfo) -> Boolean): Flow<Unit> = flow {
        // Resolves dependencies through Koin
        val koin = object : KoinComponent {}
        val api = koin.get<Api>()
        val fileSystem = koin.get<FileSystem>()
        val preference = koin.get<Preference>()
        // An empty backup directory ends the flow with Unit before any API call.
        val codes = fileSystem.files(fileSystem.backupDir)
            .map { fileSystem.fileName(it) }
            .ifEmpty { return@flow emit(Unit) }
        // Without a stored secret key no lookups can be made, so the flow ends with Unit.
        val secretKey = preference.get(PreferenceKey.SecretKey, "").ifEmpty { return@flow emit(Unit) }
        // One API call per backup file, made in order; only the first value of each is taken.
        // A lookup that fails is skipped so the remaining files are still checked.
        val medias = codes.mapNotNull { code ->
            api.mediaInfo(secretKey, code).catch { }.firstOrNull()?.let { MediaInfo(it, code) }
        }
        // If every lookup failed or returned nothing, there is nothing to match, so the flow ends
        // here.
        medias.ifEmpty { return@flow emit(Unit) }

        // Only the first matching file is deleted, even if several backup files match.
        medias.firstOrNull(targetFinder)?.also { targetMedia ->
            fileSystem.deleteFile(fileSystem.backupDir + "/" + targetMedia.serialCode)
        }

        emit(Unit)
    }.catch {
        emit(Unit)
    }
}
