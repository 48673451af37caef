/*
 * Reads a fixed set of tag values from a media file once, at construction, and serves them from an
 * in-memory map. The retriever is released before any getter runs.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import android.media.MediaMetadataRetriever

import java.io.File

class ID3Tag private constructor(private val file: File) {
    private val metadataRetriever = MediaMetadataRetriever().apply {
        setDataSource(file.canonicalPath)
    }

    private val metadata: Map<Int, String?> = listOf(
        MediaMetadataRetriever.METADATA_KEY_TITLE,
        MediaMetadataRetriever.METADATA_KEY_ALBUM,
        MediaMetadataRetriever.METADATA_KEY_ARTIST,
        MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER,
        MediaMetadataRetriever.METADATA_KEY_MIMETYPE
    ).associateWith { metadataRetriever.extractMetadata(it) }

    /**
     * This block runs after the metadata initializer because Kotlin initializes in declaration
     * order. Placing it above would release the retriever before extraction.
     */
    init {
        metadataRetriever.release()
    }

    fun getTitle(): String? = get(MediaMetadataRetriever.METADATA_KEY_TITLE)

    fun getAlbum(): String? = get(MediaMetadataRetriever.METADATA_KEY_ALBUM)

    fun getArtist(): String? = get(MediaMetadataRetriever.METADATA_KEY_ARTIST)

    /**
     * A tag of 7/12 yields 7, and missing or unparsable values yield 0.
     */
    fun getTrackNumber(): Int = get(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)?.toTrackNumber() ?: 0

    fun getMimeType(): String? = get(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)

    private fun get(keyCode: Int): String? = metadata[keyCode]


    companion object {
        fun from(file: File) = ID3Tag(file)
    }
}
