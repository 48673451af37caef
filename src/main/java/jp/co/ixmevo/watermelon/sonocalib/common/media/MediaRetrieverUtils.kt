/*
 * Converts stored playlist rows into Playlist entities, resolving each item's audio id to a song
 * through MediaRetrieverImpl.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri

/**
 * Items whose song cannot be found are silently left out, so the entity can hold fewer items than
 * the row. A smart playlist is marked as not editable.
 */
internal fun Playlist(playlist: MCSPlaylist, mediaRetriever: MediaRetrieverImpl) = Playlist(
    id = playlist.id.toString(),
    name = playlist.name,
    items = playlist.items.mapNotNull { PlaylistItem(it, mediaRetriever) },
    canEdit = !playlist.isSmartPlaylist,
)

/**
 * Returns null when the audio id no longer resolves to a song, which makes the caller skip the
 * item.
 */
private fun PlaylistItem(item: MCSPlaylistItem, mediaRetriever: MediaRetrieverImpl): PlaylistItem? {
    val song = mediaRetriever.fetchSong(item.audioId) ?: return null
    return PlaylistItem(
        id = item.id.toString(),
        songId = item.audioId.toString(),
        title = song.title,
        artist = song.artist,
        trackNumber = song.trackNumber,
        duration = song.duration,
        source = song.source,
        album = { song.album.invoke() },
    ).apply {
        // The artwork is assigned after construction because it is set as a property, not passed
        // as an argument.
        artworkUri = song.artworkUri
    }
}
