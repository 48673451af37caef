/*
 * Represents one playlist entry as a Song, and every field has a default.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSource

/**
 * Song gets songId as its id argument, but the overriding id property returns this entry's own id,
 * not the song's.
 */
data class PlaylistItem(
    override val id: String = "",
    val songId: String = "",
    override val title: String = "",
    override val artist: String = "",
    override val trackNumber: Int = 0,
    override val duration: Double = 0.0,
    override val source: MediaSource = MediaSource.OTHERS,
    override val album: () -> Album? = { null }
) : Song(
    id = songId,
    title = title,
    artist = artist,
    trackNumber = trackNumber,
    duration = duration,
    source = source,
    album = album
)
