/*
 * Album holds an album whose song list comes from a function, built either from defaults or from
 * an API response. Extensions build the album-art content URI from the numeric id and decode
 * artwork from it, compare album lists by id order and give a sort title. isVariousArtists calls
 * songs on first access and caches the result.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.util.toSpecialSort

data class Album(
    val id: String = "",
    val title: String = "",
    val artist: String = "",
    val songs: () -> List<Song> = { emptyList() }
)
{
    // The lambda captures the response, so each songs() call maps and sorts again, e.g. track
    // numbers 3, 1, 2 come back as 1, 2, 3.
    constructor(from: Api.MusicResponse): this(
        from.id.toString(),
        from.title,
        from.artist,
        { from.songs.map{ Song(it) } .sortedBy { song -> song.trackNumber } }
    )

    // Various Artistsか
    val isVariousArtists: Boolean by lazy {
        // isCompilation is always false, so only the artist count decides: artists A, A, B give
        // two distinct names and true.
        val artistList = this.songs().map { it.artist }
        artistList.distinct().size > 1 || this.isCompilation
    }
}

/**
 * Order matters and titles are ignored: ids [1, 2] against [2, 1] gives false.
 */
infix fun List<Album>.elementsEqual(other: List<Album>): Boolean {
    return this.map { it.id } == other.map { it.id }
}

fun Album.artwork(context: Context): Bitmap?
{
    val artworkContentUri: Uri = Uri.parse("content://media/external/audio/albumart")
    // A non-numeric id throws NumberFormatException here, before the try, so the caller sees it.
    val albumArtUri: Uri = ContentUris.withAppendedId(artworkContentUri, this.id.toLong())
    var bitmap: Bitmap? = null
    try {
        // Below API 29 the deprecated getBitmap is used; from 29 on, ImageDecoder decodes the same
        // URI.
        bitmap = if (Build.VERSION.SDK_INT < 29) {
            @Suppress("DEPRECATION")
            MediaStore.Images.Media.getBitmap(
                context.contentResolver, albumArtUri
            )
        } else {
            ImageDecoder.decodeBitmap(
                ImageDecoder.createSource(
                    context.contentResolver,
                    albumArtUri
                )
            )
        }
    } catch (ignored: Throwable) {
    }
    // Null when decoding fails, since every Throwable is swallowed above.
    return bitmap
}

val Album.artworkUri: Uri
    get()
    {
        val artworkContentUri: Uri = Uri.parse("content://media/external/audio/albumart")
        // Same URI as artwork builds, with the same id parsing.
        return ContentUris.withAppendedId(artworkContentUri, this.id.toLong())
    }


// ソートタイトル
val Album.sortTitle: String get() = title.toSpecialSort()

// コンピレーションアルバムか
val Album.isCompilation: Boolean
    get() = false
