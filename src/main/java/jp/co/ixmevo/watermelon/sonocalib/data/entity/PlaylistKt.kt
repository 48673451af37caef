/*
 * Derives playlist artwork from its first item and finds the matching stored playlist.
 */
@file:JvmName("PlaylistKt")

package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.fetchAll

/**
 * Empty playlists yield null.
 */
fun Playlist.artwork(context: Context): Bitmap? {
    return this.items.firstOrNull()?.artwork(context)
}

val Playlist.artworkUri: Uri?
    get() {
        return this.items.firstOrNull()?.artworkUri
    }

fun Playlist.mcsObject(dao: PlaylistDao): MCSPlaylist? {
    // Loads every stored playlist and scans for a matching numeric id; id must parse as a Long, or
    // toLong throws.
    return MCSPlaylist.fetchAll(dao).firstOrNull { it.id == this.id.toLong() }
}
