/*
 * Adds artwork and database lookups to PlaylistItem.
 */
@file:JvmName("PlaylistItemKt")

package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.content.Context
import android.graphics.Bitmap

import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.fetch

/**
 * Null when the album lambda returns null, otherwise the album's artwork.
 */
fun PlaylistItem.artwork(context: Context): Bitmap? {
    return this.album()?.artwork(context)
}

/**
 * Looks up by the entry id, not songId.
 */
fun PlaylistItem.mcsObject(dao: PlaylistDao): MCSPlaylistItem? {
    return MCSPlaylistItem.fetch(dao, id)
}
