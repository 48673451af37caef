/*
 * Room result pairing one PlaylistTable row with every PlaylistItem row whose playlist_id equals
 * that row's id, in no set order.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.database

import androidx.room.Embedded
import androidx.room.Relation
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem

data class MCSPlaylistWithItems(
    @Embedded val playlist: MCSPlaylist,
    @Relation(
        parentColumn = "id",
        entityColumn = "playlist_id"
    )
    val items: List<MCSPlaylistItem>
)
