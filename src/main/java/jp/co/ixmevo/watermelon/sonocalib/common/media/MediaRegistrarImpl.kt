/*
 * Registers a folder's media with the Android MediaStore and, for music, also records the new
 * songs in a smart playlist in the local playlist database. register moves to the IO dispatcher
 * and handles whichever part of the media info is set, checking music first. On Android Q and
 * later each row is inserted as pending under a relative path, the file's bytes are copied into
 * it, and the pending flag is then cleared. On older versions the row's DATA column points at the
 * existing file instead. Registered songs are read back from MediaStore, so the playlist items and
 * the returned album id come from the stored rows.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.Album
import jp.co.ixmevo.watermelon.sonocalib.data.QueryPredicate
import jp.co.ixmevo.watermelon.sonocalib.data.Song
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.insertToItems
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.smartPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.fetchItems
import jp.co.ixmevo.watermelon.sonocalib.data.getLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class MediaRegistrarImpl(
    private val context: Context,
    private val fileSystem: FileSystem,
) : MediaRegistrar {

    private val contentResolver = context.contentResolver

    /**
     * getInstance runs on every access, and dao goes through this getter each time.
     */
    private val db get() = PlaylistDatabase.getInstance(context)
    private val dao get() = db.dao

    /**
     * Returns the album id for music, or the new MediaStore row id as text for a movie. Returns
     * null when neither part is set or the insert fails. If both parts are set, the movie is
     * ignored.
     */
    override suspend fun register(mediaInfo: MediaInfo, folderPath: String): String? {
        return withContext(Dispatchers.IO) {
            val album = mediaInfo.music
            if (album != null) {
                registerMusic(album, folderPath)
            } else {
                val movie = mediaInfo.movie
                if (movie != null) {
                    registerMovie(movie, folderPath)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Returns null when the folder cannot be listed. Files whose insert or read-back fails are
     * dropped by mapNotNull, so an empty folder still creates the playlist but returns null.
     */
    private fun registerMusic(album: Album, folderPath: String): String? {
        // File.listFiles gives no fixed order, so the song order, and which song's album is
        // returned, depend on the file system.
        val songs = File(folderPath).listFiles()?.mapNotNull {
            registerSong(it)?.let { id -> fetchSong(id) }
        } ?: return null

        // The smart playlist lookup and every item insert commit together, so a failure leaves no
        // half-filled playlist.
        db.runInTransaction {
            val playlist = MCSPlaylist.smartPlaylist(dao, "SMART PLAYLIST")
            songs.reversed().map(::MCSPlaylistItem).forEach { playlist.insertToItems(dao, it) }
        }

        // Invoking album runs a new query against the Albums table, so a missing album row also
        // yields null.
        return songs.firstOrNull()?.album?.invoke()?.id
    }

    private fun registerSong(file: File): Long? {
        val tag = ID3Tag.from(file)
        val player = MediaPlayer()
        player.setDataSource(file.canonicalPath)
        // prepare reads the file synchronously to learn its duration before the MediaStore row
        // exists.
        player.prepare()
        val duration = player.duration
        player.release()

        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.TITLE, tag.getTitle())
            put(MediaStore.Audio.Media.MIME_TYPE, tag.getMimeType() ?: "audio/mp3")
            put(MediaStore.Audio.Media.ALBUM, tag.getAlbum())
            put(MediaStore.Audio.Media.ARTIST, tag.getArtist())
            put(MediaStore.Audio.Media.TRACK, tag.getTrackNumber())
            // MediaPlayer reports -1 when the duration is unknown, and in that case the column is
            // left unset.
            if (duration >= 0) put(MediaStore.Audio.Media.DURATION, duration)
            put(MediaStore.Audio.Media.IS_MUSIC, 1)

            // DISPLAY_NAME, RELATIVE_PATH and IS_PENDING are shared MediaColumns names, so the
            // Video constants also apply to this audio row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.DISPLAY_NAME, fileSystem.fileName(file.canonicalPath))
                put(MediaStore.Video.Media.RELATIVE_PATH, "Music/SONOCA/${fileSystem.parentName(file.canonicalPath)}")
                put(MediaStore.Video.Media.IS_PENDING, 1)
            } else {
                // Before Q the row refers to the file where it already lies, so no bytes are
                // copied.
                put(MediaStore.Audio.AudioColumns.DATA, file.canonicalPath)
            }
        }

        // A null insert result makes this song drop out of registerMusic.
        val uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) ?: return null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The whole file is read into memory and written through a write-mode descriptor on
            // the new row.
            val stream = contentResolver.openInputStream(Uri.fromFile(file))
            contentResolver.openFileDescriptor(uri, "w").use { descriptor ->
                ParcelFileDescriptor.AutoCloseOutputStream(descriptor).let {
                    it.write(stream!!.use { input -> input.readBytes() })
                }
            }
            // Clearing the other values means the update changes only IS_PENDING, and setting it
            // to 0 makes the row visible to other apps.
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
        }

        // parseId takes the last path segment, e.g. .../audio/media/42 gives 42.
        return ContentUris.parseId(uri)
    }

    private fun registerMovie(movie: Movie, folderPath: String): String? {
        val movieFile = fileSystem.files(folderPath).firstOrNull()?.let(::File)
            ?: TODO("File does not exist.")
        // Any failure to read the duration records 0, and finally releases the player even when
        // prepare throws.
        val duration = runCatching {
            MediaPlayer().let {
                try {
                    it.setDataSource(movieFile.canonicalPath)
                    it.prepare()
                    it.duration
                } finally {
                    it.release()
                }
            }
        }.getOrDefault(0)
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.TITLE, movie.title)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.DURATION, duration)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.DISPLAY_NAME, movieFile.name)
                put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/SONOCA/${movieFile.parentFile?.name}")
                put(MediaStore.Video.Media.IS_PENDING, 1)
            } else {
                put(MediaStore.Video.VideoColumns.DATA, movieFile.canonicalPath)
            }
        }

        // Returns null, so register yields null, when MediaStore refuses the row.
        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val stream = contentResolver.openInputStream(Uri.fromFile(movieFile))
            contentResolver.openFileDescriptor(uri, "w").use { descriptor ->
                val fdOutputStream = ParcelFileDescriptor.AutoCloseOutputStream(descriptor)
                fdOutputStream.write(stream!!.use { it.readBytes() })
            }
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
        }

        // Unlike registerMusic, this returns the row id of the movie itself.
        return ContentUris.parseId(uri).toString()
    }

    /**
     * Matches only rows flagged IS_MUSIC, so an id from a non-music row yields null.
     */
    private fun fetchSong(id: Long): Song? {
        return contentResolver.fetchItems(
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            predicate = QueryPredicate(
                "${MediaStore.Audio.Media.IS_MUSIC} = 1 AND ${MediaStore.Audio.Media._ID} = ?", id,
            ),
        ) { cursor ->
            // Read the album id while the cursor is still positioned on this row
            val albumId = cursor.getLong(MediaStore.Audio.Media.ALBUM_ID)
            // The album lambda defers the Albums query until a caller invokes it, and copy
            // replaces whatever album Song(cursor) set.
            Song(cursor).copy(album = { fetchAlbum(albumId!!) })
        }.firstOrNull()
    }

    /**
     * Returns the first row with that album id, or null when none exists.
     */
    private fun fetchAlbum(id: Long): Album? {
        return contentResolver.fetchItems(
            uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            predicate = QueryPredicate("${MediaStore.Audio.Albums._ID} = ?", id),
        ) { cursor -> Album(cursor) }.firstOrNull()
    }
}
