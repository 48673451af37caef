/*
 * Room database holding the playlist and item tables at schema version 2. getInstance builds one
 * instance lazily and shares it across the process. It registers the version 1 to 2 migration so
 * that version 1 files are upgraded rather than rejected.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem

@Database(
    entities = [MCSPlaylist::class, MCSPlaylistItem::class],
    version = 2
)
abstract class PlaylistDatabase : RoomDatabase() {
    abstract val dao: PlaylistDao

    companion object {
        private const val DATABASE_NAME = "playlist.sqlite"

        // Version 1 kept a song in one playlist only, by a unique audio_id index.
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The index is dropped and recreated under the same name without UNIQUE, so one
                // audio_id may appear in several playlists. IF EXISTS and IF NOT EXISTS let this
                // run whatever the prior index state.
                db.execSQL("DROP INDEX IF EXISTS index_PlaylistItem_audio_id")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_PlaylistItem_audio_id ON PlaylistItem (audio_id)")
            }
        }

        private var _instance: PlaylistDatabase? = null
        @Synchronized
        fun getInstance(context: Context): PlaylistDatabase {
            if (_instance == null) {
                _instance = Room.databaseBuilder(
                    context,
                    PlaylistDatabase::class.java,
                    DATABASE_NAME
                ).addMigrations(MIGRATION_1_2).build()
            }
            return _instance!!
        }

    }
}
