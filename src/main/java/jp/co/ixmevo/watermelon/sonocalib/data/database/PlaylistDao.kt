/*
 * Room data-access interface for playlists and their items. Room generates the annotated methods.
 * The two default fetch methods run the @Transaction relation queries, copy each relation's items
 * into the playlist's unstored items field sorted by playOrder, and return only the playlists.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem

@Dao
interface PlaylistDao {
    @Insert
    fun insert(playlist: MCSPlaylist): Long
    @Delete
    fun delete(playlist: MCSPlaylist): Int
    @Update
    fun update(playlist: MCSPlaylist): Int

    // Returns -1 on conflict so that callers can fall back to update
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(item: MCSPlaylistItem): Long
    @Delete
    fun delete(item: MCSPlaylistItem): Int
    @Update
    fun update(item: MCSPlaylistItem): Int

    @Transaction
    @Query("SELECT * FROM PlaylistTable WHERE is_smart_playlist = 1")
    fun fetchSmartPlaylistWithItems() : List<MCSPlaylistWithItems>

    @Transaction
    @Query("SELECT * FROM PlaylistTable")
    fun fetchAllWithItems(): List<MCSPlaylistWithItems>

    /**
     * This sets items on the loaded playlist objects themselves. Because sortedBy is stable, items
     * with equal playOrder keep their loaded order.
     */
    fun fetchAll(): List<MCSPlaylist> {
        return fetchAllWithItems().map { it ->
            it.playlist.items = it.items.sortedBy { it.playOrder }
            return@map it.playlist
        }
    }

    fun fetchSmartPlaylist(): List<MCSPlaylist> {
        return fetchSmartPlaylistWithItems().map{
            it.playlist.items = it.items.sortedBy { it.playOrder }
            return@map it.playlist
        }
    }

    @Query("SELECT * FROM PlaylistItem WHERE id = :id")
    fun fetchItems(id: Long): MCSPlaylistItem
}
