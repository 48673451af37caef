package jp.co.ixmevo.watermelon.sonocalib.data.database.entity

import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao

/**
 * Playlistに曲を追加
 */
fun MCSPlaylist.insertToItems(dao: PlaylistDao, item: MCSPlaylistItem, atIndex: Int = 0) {
    // Renumbers playOrder from 1: inserting X at 0 into [A, B] gives X=1, A=2, B=3.
    val insertItem = items.toMutableList().apply { add(atIndex, item.copy(playlistId = id)) }
        .mapIndexed { index, item -> item.copy(playOrder = index + 1) }
    // New items take the row id of their insert, so the next insert renumbers them in place.
    items = insertItem.map { item ->
        val rowId = dao.insert(item)
        if(rowId < 0) {
            dao.update(item)
            item
        } else item.copy(id = rowId)
    }
}

/**
 * Playlistに曲を追加
 */
fun MCSPlaylist.addToItems(dao: PlaylistDao, item: MCSPlaylistItem) {
    item.copy(
        playlistId = id,
        playOrder = items.count() + 1
    ).let {
        val rowId = dao.insert(it)
        items = items.toMutableList().apply { add(if (rowId < 0) it else it.copy(id = rowId)) }
    }
}
