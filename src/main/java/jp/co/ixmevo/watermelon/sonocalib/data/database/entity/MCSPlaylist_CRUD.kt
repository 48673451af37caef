/*
 * Playlist helpers built on PlaylistDao. create and smartPlaylist return a copy that carries the
 * row id from insert, because the entity's id is immutable.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.database.entity

import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao

fun MCSPlaylist.Companion.fetchSmartPlaylist(dao: PlaylistDao): MCSPlaylist? {
    return dao.fetchSmartPlaylist().firstOrNull()
}

fun MCSPlaylist.Companion.fetchAll(dao: PlaylistDao): List<MCSPlaylist> {
    return dao.fetchAll()
}

/**
 * Playlistの作成
 */
fun MCSPlaylist.Companion.create(dao: PlaylistDao, name: String): MCSPlaylist {
    val playlist = MCSPlaylist(name = name, isSmartPlaylist = false)
    return playlist.copy(id = dao.insert(playlist))
}

/**
 * システムreserveのPlaylistの作成or取得
 */
fun MCSPlaylist.Companion.smartPlaylist(dao: PlaylistDao, name: String): MCSPlaylist {
    // If any smart playlist exists, this returns the first one, so repeated calls reuse that row
    // and the name argument is then ignored.
    fetchSmartPlaylist(dao)?.let {
        return it
    }
    val playlist = MCSPlaylist(name = name, isSmartPlaylist = true)
    return playlist.copy(id = dao.insert(playlist))
}

/**
 * Playlistの更新
 */
fun MCSPlaylist.Companion.update(dao: PlaylistDao, playlist: MCSPlaylist) {
    dao.update(playlist)
}

/**
 * Playlistの削除
 */
fun MCSPlaylist.delete(dao: PlaylistDao) {
    dao.delete(this)
}
