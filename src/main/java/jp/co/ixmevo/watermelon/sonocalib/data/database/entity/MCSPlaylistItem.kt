package jp.co.ixmevo.watermelon.sonocalib.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The audio_id index is not unique: a song may stand in several playlists.
 */
@Entity(
    tableName = "PlaylistItem",
    indices = [Index(value = ["audio_id"])]
)
data class MCSPlaylistItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "playlist_id", index = true) val playlistId: Long = 0,
    @ColumnInfo(name = "audio_id") val audioId: Long,
    @ColumnInfo(name = "play_order") val playOrder: Int = 0
) {
    companion object
}
