/*
 * Stand-in for the device's media framework reading a file it is given: Robolectric's
 * MediaMetadataRetriever and MediaPlayer know nothing of a file's contents, so these read the file's
 * ID3v2 tag (title, album, artist, track, length) as the device's do. robolectric.properties
 * installs the retriever; MediaProvider.register() has the player use the tag's length.
 */
package mediaprovider

import android.media.MediaMetadataRetriever
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever

object Id3 {
    /** The text frames of a file's ID3v2.3 or v2.4 tag, by frame id; empty for a file without one. */
    fun read(file: File): Map<String, String> {
        val bytes = file.takeIf { it.isFile }?.readBytes() ?: return emptyMap()
        if (bytes.size < 10 || String(bytes, 0, 3) != "ID3") return emptyMap()
        val version = bytes[3].toInt()
        val end = minOf(bytes.size, 10 + size(bytes, 6, syncSafe = true))
        val frames = mutableMapOf<String, String>()
        var at = 10
        while (at + 10 <= end && bytes[at] != 0.toByte()) {
            val id = String(bytes, at, 4)
            val length = size(bytes, at + 4, syncSafe = version >= 4)
            if (id.startsWith("T") && length > 0) frames[id] = text(bytes.copyOfRange(at + 11, at + 10 + length), bytes[at + 10].toInt())
            at += 10 + length
        }
        return frames
    }

    /** Writes [audio] behind an ID3v2.4 tag holding the given text frames in UTF-8. */
    fun write(file: File, frames: Map<String, String>, audio: ByteArray = ByteArray(64)) {
        val body = frames.flatMap { (id, value) ->
            val text = byteArrayOf(3) + value.toByteArray()
            (id.toByteArray() + syncSafe(text.size) + byteArrayOf(0, 0) + text).toList()
        }.toByteArray()
        file.writeBytes("ID3".toByteArray() + byteArrayOf(4, 0, 0) + syncSafe(body.size) + body + audio)
    }

    private fun size(bytes: ByteArray, at: Int, syncSafe: Boolean): Int =
        (0 until 4).fold(0) { size, i -> (size shl (if (syncSafe) 7 else 8)) or (bytes[at + i].toInt() and 0xff) }

    private fun syncSafe(size: Int) = ByteArray(4) { ((size shr (7 * (3 - it))) and 0x7f).toByte() }

    private fun text(data: ByteArray, encoding: Int): String = when (encoding) {
        1 -> String(data, Charsets.UTF_16)
        2 -> String(data, Charsets.UTF_16BE)
        3 -> String(data, Charsets.UTF_8)
        else -> String(data, Charsets.ISO_8859_1)
    }.trimEnd('\u0000')
}

@Implements(MediaMetadataRetriever::class)
class MediaFileRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(path: String) {
        val tag = Id3.read(File(path))
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_TITLE to "TIT2", MediaMetadataRetriever.METADATA_KEY_ALBUM to "TALB",
            MediaMetadataRetriever.METADATA_KEY_ARTIST to "TPE1", MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER to "TRCK",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "TLEN",
        ).forEach { (key, frame) -> tag[frame]?.let { addMetadata(path, key, it) } }
        if (tag.isNotEmpty()) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg")
        super.setDataSource(path)
    }
}
