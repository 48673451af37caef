package jp.co.ixmevo.watermelon.sonocalib.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem

/**
 * Changing either entity's schema requires raising version, since Room validates the stored
 * schema.
 */
@Database(
    entities = [MCSPlaylist::class, MCSPlaylistItem::class],
    version = 1
)
abstract class PlaylistDatabase : RoomDatabase() {
    abstract val dao: PlaylistDao

    companion object {
        private const val DATABASE_NAME = "playlist.sqlite"

        private var _instance: PlaylistDatabase? = null
        /**
         * Builds the database on first call and reuses that instance afterwards.
         */
        @Synchronized
        fun getInstance(context: Context): PlaylistDatabase {
            if (_instance == null) {
                _instance = Room.databaseBuilder(
                    context,
                    PlaylistDatabase::class.java,
                    DATABASE_NAME
                ).build()
            }
            return _instance!!
        }

    }
}
