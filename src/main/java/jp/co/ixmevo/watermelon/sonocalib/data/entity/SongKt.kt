/*
 * Adds artwork, a settable artwork Uri, a MediaStore content Uri and a sort key to Song, plus a
 * check that two lists hold the same ids in the same order.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import jp.co.ixmevo.watermelon.sonocalib.util.toSpecialSort

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun Song.artwork(context: Context): Bitmap? = album()?.artwork(context)

var Song.artworkUri: Uri? by object : ReadWriteProperty<Song, Uri?> {
    // Values are stored by song id, so every Song with the same id reads and writes the same Uri,
    // and an id that was never set reads as null.
    private val valueMap = mutableMapOf<String, Uri?>()

    override fun getValue(thisRef: Song, property: KProperty<*>) = valueMap[thisRef.id]

    override fun setValue(thisRef: Song, property: KProperty<*>, value: Uri?) {
        valueMap[thisRef.id] = value
    }
}

/**
 * A PlaylistItem uses its songId instead of its own id, and whichever is used must parse as a Long
 * or toLong throws.
 */
val Song.uri: Uri
    get() = (this as? PlaylistItem)?.let {
        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it.songId.toLong())
    } ?: ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id.toLong())

val Song.sortTitle: String
    get() = title.toSpecialSort()

/**
 * Ids are compared in order, so [a, b] against [b, a] is false.
 */
fun List<Song>.elementsEqual(other: List<Song>) = map { it.id } == other.map { it.id }
