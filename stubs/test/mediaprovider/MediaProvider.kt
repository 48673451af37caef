/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have: the
 * audio and video tables, the album and artist views over the audio, album art and file access,
 * kept in an SQLite database. Runs and tests register it and seed it from the files they provide.
 */
package mediaprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

/**
 * Answers media URIs from an in-memory SQLite database holding only the rows tests insert. Unlike
 * Android's provider, it scans no files, reads no metadata from them, and checks no permission or
 * owning package on query, update or delete.
 */
class MediaProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val files get() = File(context!!.filesDir, "media-provider").apply { mkdirs() }

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, album TEXT, artist TEXT, " +
                "track INTEGER, duration INTEGER, album_id INTEGER, artist_id INTEGER, is_music INTEGER DEFAULT 0, " +
                "relative_path TEXT, _data TEXT, _display_name TEXT, is_pending INTEGER DEFAULT 0, mime_type TEXT, " +
                "owner_package_name TEXT)"
        )
        db.execSQL(
            "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, duration INTEGER, " +
                "relative_path TEXT, _data TEXT, _display_name TEXT, is_pending INTEGER DEFAULT 0, mime_type TEXT, " +
                "owner_package_name TEXT)"
        )
        db.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)")
        db.execSQL(
            "CREATE VIEW albums AS SELECT album_id AS _id, album, artist, artist_id, COUNT(*) AS numsongs " +
                "FROM audio WHERE is_music = 1 GROUP BY album_id"
        )
        db.execSQL(
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums, " +
                "COUNT(*) AS number_of_tracks FROM audio WHERE is_music = 1 GROUP BY artist_id"
        )
        return true
    }

    /** The table of a URI and the row id it names, if any. */
    private fun target(uri: Uri): Pair<String, Long?> {
        val segments = uri.pathSegments
        val id = segments.lastOrNull()?.toLongOrNull()
        val path = (if (id != null) segments.dropLast(1) else segments).drop(1).joinToString("/")
        val table = when (path) {
            "audio/media" -> "audio"
            "audio/albums" -> "albums"
            "audio/artists" -> "artists"
            "video/media" -> "video"
            "audio/albumart" -> "albumart"
            else -> throw IllegalArgumentException("unknown URI $uri")
        }
        return table to id
    }

    private fun where(id: Long?, selection: String?, idColumn: String = "_id"): String? =
        listOfNotNull(id?.let { "$idColumn = $it" }, selection?.takeIf { it.isNotBlank() }?.let { "($it)" })
            .joinToString(" AND ").ifEmpty { null }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (table, id) = target(uri)
        return db.query(table, projection, where(id, selection), selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, _) = target(uri)
        val row = ContentValues(values ?: ContentValues())
        if (table == "audio") {
            // As Android does, songs of one album name share an album id, and likewise for artists.
            row.put("album_id", idFor("album", row.getAsString("album"), "album_id"))
            row.put("artist_id", idFor("artist", row.getAsString("artist"), "artist_id"))
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, row))
    }

    private fun idFor(column: String, value: String?, idColumn: String): Long =
        db.rawQuery("SELECT $idColumn FROM audio WHERE $column IS ?", arrayOf(value)).use { if (it.moveToFirst()) it.getLong(0) else null }
            ?: db.rawQuery("SELECT COALESCE(MAX($idColumn), 0) + 1 FROM audio", null).use { it.moveToFirst(); it.getLong(0) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, id) = target(uri)
        return db.update(table, values, where(id, selection), selectionArgs)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, id) = target(uri)
        return db.delete(table, where(id, selection), selectionArgs)
    }

    /**
     * Always null here, while Android's provider gives the MIME type of the rows or item the URI
     * names.
     */
    override fun getType(uri: Uri): String? = null

    /** A row's file; writing to a row without one gives it a new file here. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (table, id) = target(uri)
        val idColumn = if (table == "albumart") "album_id" else "_id"
        var path = db.query(table, arrayOf("_data"), "$idColumn = $id", null, null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }
        if (path == null && "w" in mode && table != "albumart") {
            path = File(files, "$table-$id").path
            db.update(table, ContentValues().apply { put("_data", path) }, "_id = $id", null)
        }
        val file = path?.let(::File)?.takeIf { it.exists() || "w" in mode } ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    fun addSong(file: File, title: String, album: String, artist: String, track: Int, durationMillis: Long): Long =
        ContentUris.parseId(insert(Uri.parse("content://media/external/audio/media"), ContentValues().apply {
            put("title", title); put("album", album); put("artist", artist); put("track", track)
            put("duration", durationMillis); put("is_music", 1); put("_data", file.path); put("_display_name", file.name)
            put("mime_type", "audio/wav")
        }))

    fun addMovie(file: File, title: String, durationMillis: Long): Long =
        ContentUris.parseId(insert(Uri.parse("content://media/external/video/media"), ContentValues().apply {
            put("title", title); put("duration", durationMillis); put("_data", file.path); put("_display_name", file.name)
            put("mime_type", "video/mp4")
        }))

    fun setAlbumArt(albumId: Long, image: File) {
        db.insertWithOnConflict("albumart", null, ContentValues().apply { put("album_id", albumId); put("_data", image.path) },
            SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        /**
         * Registers a new, empty provider with Robolectric's content resolver, and has Robolectric's
         * MediaPlayer play each of its rows for that row's duration.
         */
        fun register(): MediaProvider =
            Robolectric.buildContentProvider(MediaProvider::class.java).create(ProviderInfo().apply { authority = "media" }).get()
                .also { provider -> ShadowMediaPlayer.setMediaInfoProvider { provider.mediaInfo(it) } }
    }

    /** A row's duration, or for a file the length its tag gives. */
    private fun mediaInfo(source: DataSource): ShadowMediaPlayer.MediaInfo? = listOf("audio", "video").firstNotNullOfOrNull { table ->
        db.query(table, arrayOf("_id", "duration"), null, null, null, null, null).use { rows ->
            generateSequence { if (rows.moveToNext()) rows.getLong(0) to rows.getInt(1) else null }
                .firstOrNull { (id, _) -> source == DataSource.toDataSource(context!!, Uri.parse("content://media/external/$table/media/$id")) }
                ?.let { (_, duration) -> ShadowMediaPlayer.MediaInfo(duration, 0) }
        }
    } ?: (ReflectionHelpers.getField<Any>(source, "dataSource") as? String)?.let { path ->
        Id3.read(File(path))["TLEN"]?.let { ShadowMediaPlayer.MediaInfo(it.toInt(), 0) }
    }
}
