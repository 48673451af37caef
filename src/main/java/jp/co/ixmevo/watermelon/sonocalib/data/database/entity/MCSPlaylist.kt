/*
 * Room entity for a playlist row. Its items are not stored; the DAO fetch methods fill them,
 * sorted by playOrder.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "PlaylistTable")
data class MCSPlaylist(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "is_smart_playlist")
    var isSmartPlaylist: Boolean
) {
    @Ignore
    var items: List<MCSPlaylistItem> = emptyList()

    companion object {

    }
}
