/*
 * Query helpers on ContentResolver that turn media content rows into album, song, artist and movie
 * entities. query applies an optional QueryPredicate as the selection and its arguments.
 * fetchItems walks the cursor and calls a converter, such as the Album or Song factory, on each
 * row. The column readers look columns up by name and return null when one is absent. The
 * factories force the required ids and durations with !!, so a row missing them throws, and
 * fetchItems logs and skips that row.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

import android.content.ContentQueryMap
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSource
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri

/**
 * Sort order is always null, so rows come in the provider's order; a null predicate sends no
 * selection and matches every row.
 */
fun ContentResolver.query(uri: Uri, projection: Array<String>?=null, predicate: QueryPredicate?=null): Cursor? =
   query(uri, projection, predicate?.selection, predicate?.selectionArgs, null)

/**
 * Returns an empty list when the query gives no cursor; use closes the cursor once the list is
 * built.
 */
fun <T> ContentResolver.fetchItems(uri: Uri, predicate:QueryPredicate? = null, converter: (Cursor)->T):List<T>{
    return this.query(uri, predicate = predicate)
        ?.use { cursor ->
            mutableListOf<T>().apply {
                if(cursor.moveToFirst()){
                    do {
                        // A failing row is logged and skipped, so the result can be shorter than
                        // the cursor's row count.
                        try{
                            add(converter(cursor))
                        }catch (e: Throwable){
                            Napier.d("Catch", e)
                        }
                    }while (cursor.moveToNext())
                }
            }.toList()
        }?: emptyList()
}

/**
 * Rows are keyed by the value in columnNameOfKey; with keepUpdated false the map is a snapshot,
 * read before use closes the cursor.
 */
fun ContentResolver.queryMap(uri: Uri, columnNameOfKey: String, projection: Array<String>?=null, predicate: QueryPredicate?=null)
    = query(uri, projection, predicate).use { ContentQueryMap(it, columnNameOfKey, false, null).rows }

/**
 * Values are read as text and then parsed, so a missing column, a null value or non-numeric text
 * all give null rather than an exception.
 */
fun Cursor.getInt(columnName: String): Int? = try{ getString(columnName)?.toInt() }catch (e: NumberFormatException){ null }
fun Cursor.getLong(columnName: String): Long? = try{ getString(columnName)?.toLong() }catch (e: NumberFormatException){ null }
/**
 * getColumnIndex returns -1 for an unknown column, and takeIf turns that into null.
 */
fun Cursor.getString(columnName: String): String? = getColumnIndex(columnName).takeIf { it >=0 }?.let { getString(it) }

fun Album(cursor: Cursor): Album = Album(
    id = cursor.getLong("_id")!!.toString(),
    title = cursor.getString("album").orEmpty(),
    artist = cursor.getString("artist").orEmpty().takeIf{ it != "<unknown>"}.orEmpty()
)

fun Song(cursor: Cursor): Song = Song(
    id = cursor.getLong("_id")!!.toString(),
    title = cursor.getString("title").orEmpty(),
    artist = cursor.getString("artist").orEmpty().takeIf{ it != "<unknown>"}.orEmpty(),
    trackNumber = cursor.getInt("track")?: 1,
    duration = cursor.getLong("duration")!! / 1000.0,
    source = cursor.getMediaSource()
).apply {
    // The album art URI gets the row's album_id appended as its last path segment; a missing
    // album_id throws.
    artworkUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong("album_id")!!)
}

fun Artist(cursor: Cursor, contentValues: ContentValues?): Artist = Artist(
    id = cursor.getLong("_id")!!.toString(),
    name = cursor.getString("artist").orEmpty().takeIf{ it != "<unknown>"}.orEmpty(),
    numberOfAlbums = cursor.getLong("number_of_albums")!!,
    numberOfTracks = cursor.getLong("number_of_tracks")!!
).apply {
    // Without contentValues, no artworkUri is set here.
    contentValues?.let {
        val albumId = it.getAsLong("album_id")
        artworkUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
    }
}

fun Movie(cursor: Cursor): Movie = Movie(
    id = cursor.getLong("_id")!!.toString(),
    title = cursor.getString("title").orEmpty(),
    duration = cursor.getLong("duration")!! / 1000.0,
    source = cursor.getMediaSource()
)

private fun Cursor.getMediaSource(): MediaSource {
    // From Android Q on, relative_path is read; before Q, _data has the external storage root and
    // its slash stripped off, so both cases yield a path relative to storage.
    val value = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) getString("relative_path")?: getString("relative_path")
                else getString("_data")?.removePrefix(Environment.getExternalStorageDirectory().path + "/")
    return when{
        value == null -> MediaSource.OTHERS
        // A prefix match, so Music/SONOCA/live/ counts as SONOCA; every other path, and null,
        // counts as OTHERS.
        value.startsWith("Music/SONOCA") || value.startsWith("Movies/SONOCA")-> MediaSource.SONOCA
        else -> MediaSource.OTHERS
    }
}
