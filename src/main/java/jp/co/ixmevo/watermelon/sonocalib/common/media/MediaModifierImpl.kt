/*
 * Applies playlist edits to a Room database. Each playlist method returns a cold Flow that, once
 * collected, looks up stored rows through the DAO, writes on the IO dispatcher and then emits a
 * single Unit to signal completion. Nothing runs until a collector subscribes, and grouped writes
 * run inside withTransaction so they commit together.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import android.content.Context
import androidx.room.withTransaction
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.addToItems
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.create
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.delete
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.update
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.mcsObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class MediaModifierImpl(private val context: Context) : MediaModifier {
    /**
     * Both db and dao are getters, so every access calls PlaylistDatabase.getInstance again
     * instead of reading a cached field.
     */
    private val db: PlaylistDatabase get() = PlaylistDatabase.getInstance(context)

    private val dao: PlaylistDao get() = db.dao

    override fun deleteAlbum(album: Album) {
        TODO("Not yet implemented")
    }

    override fun deleteMovie(movie: Movie) {
        TODO("Not yet implemented")
    }

    override fun createPlaylist(name: String): Flow<Unit> = flow {
        db.withTransaction {
            MCSPlaylist.create(dao, name)
        }
        emit(Unit)
    }.flowOn(Dispatchers.IO)

    override fun addSongsToPlaylist(
        playlist: Playlist,
        songs: List<Song>
    ): Flow<Unit> = flow {
        // Item rows are created before the transaction, one per song in list order; only the
        // linking to the playlist happens inside it.
        val items = songs.map { MCSPlaylistItem.create(dao, it) }
        db.withTransaction {
            // If the playlist has no stored object, the links are skipped but Unit is still
            // emitted.
            items.forEach { item ->
                playlist.mcsObject(dao)?.addToItems(dao, item)
            }
        }
        emit(Unit)
    }.flowOn(Dispatchers.IO)

    override fun deleteSongFromPlaylist(
        playlist: Playlist,
        index: Int
    ): Flow<Unit> = flow {
        // An out-of-range index makes get throw and fails the flow; a missing playlist or item
        // list deletes nothing.
        playlist.mcsObject(dao)?.items?.get(index)?.delete(dao)
        emit(Unit)
    }.flowOn(Dispatchers.IO)

    override fun reorderSongsOfPlaylist(
        playlist: Playlist,
        from: Int,
        to: Int
    ): Flow<Unit> = flow {
        // The !! throws if any item has no stored row.
        val items = playlist.items.map { it.mcsObject(dao)!! }.toMutableList()
        val from1 = items[from]
        items.removeAt(from)
        // The 'to' index applies after removal. With [A,B,C], from 0 and to 2: removing A gives
        // [B,C], and inserting at 2 gives [B,C,A], so the play orders become B=1, C=2, A=3.
        items.add(to, from1)
        db.withTransaction {
            // Ranks are 1-based and follow the new order
            items.mapIndexed { index, item ->
                MCSPlaylistItem.update(dao, item.copy(playOrder = index + 1))
            }
        }
        emit(Unit)
    }.flowOn(Dispatchers.IO)

    override fun changeNameOfPlaylist(
        playlist: Playlist,
        name: String
    ): Flow<Unit> = flow {
        // The stored row is copied with the new name. If no row is found, nothing is updated, but
        // Unit is still emitted.
        playlist.mcsObject(dao)?.let { item ->
            MCSPlaylist.update(dao, item.copy(name = name))
        }
        emit(Unit)
    }.flowOn(Dispatchers.IO)

    override fun deletePlaylist(playlist: Playlist): Flow<Unit> = flow {
        playlist.mcsObject(dao)?.delete(dao)
        emit(Unit)
    }.flowOn(Dispatchers.IO)
}
