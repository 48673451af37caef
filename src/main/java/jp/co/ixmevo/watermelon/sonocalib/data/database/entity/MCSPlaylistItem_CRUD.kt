/*
 * Companion and instance helpers that pass playlist-item operations through to PlaylistDao.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.database.entity

import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

/**
 * Builds an item for the song's id without storing it. playlistId and playOrder stay 0 until a
 * playlist method sets them.
 */
fun MCSPlaylistItem.Companion.create(dao: PlaylistDao, song: Song): MCSPlaylistItem {
    return MCSPlaylistItem(audioId = song.id.toLong())
}

fun MCSPlaylistItem.Companion.fetch(dao: PlaylistDao, id: String): MCSPlaylistItem? {
    return dao.fetchItems(id.toLong());
}

fun MCSPlaylistItem.Companion.update(dao: PlaylistDao, item: MCSPlaylistItem): Int {
    return dao.update(item)
}

fun MCSPlaylistItem.delete(dao: PlaylistDao): Int {
    return dao.delete(this)
}
