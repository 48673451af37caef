/*
 * Copies matching MediaStore audio playlists into the app's Room playlist database. The public
 * migrate runs on the IO dispatcher inside a single Room transaction. It returns early once any
 * playlist already exists. Otherwise it reads the MediaStore playlists, and the private migrate
 * rebuilds each selected one, using getMembers for its track IDs.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import android.content.Context
import android.os.Build
import androidx.room.withTransaction
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.MCSPlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.addToItems
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.create
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.fetchAll
import jp.co.ixmevo.watermelon.sonocalib.data.database.entity.smartPlaylist
import jp.co.ixmevo.watermelon.sonocalib.data.fetchItems
import jp.co.ixmevo.watermelon.sonocalib.data.getLong
import jp.co.ixmevo.watermelon.sonocalib.data.getString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistMigrator(private val context: Context) {
    private val contentResolver = context.contentResolver

    private fun getDb() = PlaylistDatabase.getInstance(context)
    private fun getDao() = getDb().dao

    suspend fun migrate(smartPlaylistName: String): Unit = withContext(Dispatchers.IO) {
        getDb().withTransaction {
            // Any existing playlist counts as proof that migration already happened, so nothing is
            // imported a second time.
            if (MCSPlaylist.fetchAll(getDao()).isNotEmpty()) {
                println("_/_/ Playlist does not need to migrate")
                return@withTransaction
            }

            contentResolver.fetchItems(
                uri = android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
            ) { cursor ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q onward, a row qualifies when this app owns it or its name
                    // contains SONOCA. Older versions use only the name rule.
                    if (
                        cursor.getString(
                            "owner_package_name"
                        ) == context.packageName || cursor.getString("name")!!.contains("SONOCA")
                    ) {
                        // The triple holds the MediaStore ID, the name, and whether the name
                        // equals smartPlaylistName. Rows that were rejected come back as null and
                        // are dropped by filterNotNull.
                        Triple(cursor.getLong("_id")!!, cursor.getString("name")!!, cursor.getString("name") == smartPlaylistName)
                    } else null
                } else {
                    if (cursor.getString("name")!!.contains("SONOCA")) {
                        Triple(cursor.getLong("_id")!!, cursor.getString("name")!!, cursor.getString("name") == smartPlaylistName)
                    } else null
                }
            }.filterNotNull().forEach {
                migrate(it.first, it.second, it.third)
            }
        }
    }

    /**
     * Creates the playlist row through smartPlaylist or create, then appends each member's audio
     * ID as an item in MediaStore order.
     */
    private fun migrate(id: Long, name: String, isSmartPlaylist: Boolean) {
        val playlist = if (isSmartPlaylist) {
            MCSPlaylist.smartPlaylist(getDao(), name)
        } else {
            MCSPlaylist.create(getDao(), name)
        }
        getMembers(id).forEach {
            playlist.addToItems(
                getDao(),
                MCSPlaylistItem(
                    0, 0, it, 0
                )
            )
        }
    }

    /**
     * Reads the audio_id of every member of the given MediaStore playlist. The !! throws when a
     * row lacks that value.
     */
    private fun getMembers(playlistId: Long): List<Long> = contentResolver.fetchItems(
        uri = android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
    ) { cursor ->
        cursor.getLong("audio_id")!!
    }
}
