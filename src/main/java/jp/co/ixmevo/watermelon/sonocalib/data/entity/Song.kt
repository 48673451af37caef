/*
 * Defines an open song model where every field has a default, plus a constructor that builds one
 * from an API song response. The album is held as a function, so it is resolved only when that
 * function is called.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSource
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api

open class Song(
    open val id: String = "",
    open val title: String = "",
    open val artist: String = "",
    open val trackNumber: Int = 0,
    open val duration: Double = 0.0,
    open val source: MediaSource = MediaSource.OTHERS,
    open val album: () -> Album? = { null }
) {
    // Copies only the id, title, artist and track number from the response, so duration stays 0.0,
    // source stays OTHERS and the album function returns null.
    constructor(from: Api.SongResponse) : this(
        id = from.id.toString(),
        title = from.title,
        artist = from.artist,
        trackNumber = from.trackNumber
    )

    // This always builds a base Song, so copying a subclass instance returns a plain Song.
    fun copy(
        id: String = this.id,
        title: String = this.title,
        artist: String = this.artist,
        trackNumber: Int = this.trackNumber,
        duration: Double = this.duration,
        source: MediaSource = this.source,
        album: () -> Album? = this.album
    ): Song = Song(id, title, artist, trackNumber, duration, source, album)
}
