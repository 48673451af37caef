/*
 * Artist holds a name, counts and an album list supplied by a function. Extensions compare lists
 * by id, keep artwork URIs in one map shared by every Artist, and take artwork from the first
 * album.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import jp.co.ixmevo.watermelon.sonocalib.util.toSpecialSort
import java.util.LinkedHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

data class Artist(
    val id: String? = null,
    val name: String = "",
    val numberOfAlbums: Long = 0,
    val numberOfTracks: Long = 0,
    val albums: () -> List<Album> = { emptyList() }
)

infix fun List<Artist>.elementsEqual(other: List<Artist>): Boolean {
    return this.map { it.id } == other.map { it.id }
}

// Artwork URIs kept per artist id
var Artist.artworkUri: Uri? by object : ReadWriteProperty<Artist, Uri?> {
    // Keyed by id, so two Artist objects with equal ids share one URI; entries are never removed.
    private val valueMap: MutableMap<String, Uri?> = LinkedHashMap()

    override fun getValue(thisRef: Artist, property: KProperty<*>): Uri? {
        // A null id throws NullPointerException here and in setValue.
        return valueMap[thisRef.id!!]
    }

    override fun setValue(thisRef: Artist, property: KProperty<*>, value: Uri?) {
        valueMap[thisRef.id!!] = value
    }
}

/**
 * Null when there are no albums or the first album's artwork fails.
 */
fun Artist.artwork(context: Context): Bitmap? =
    albums.invoke().firstOrNull()?.artwork(context)


/**
 * An empty name is returned unchanged; any other name goes through toSpecialSort.
 */
val Artist.sortName: String get() =
    if (name.isEmpty()) name else name.toSpecialSort()
