/*
 * Reads audio and video entries from the device's external MediaStore through the content resolver
 * and turns cursor rows into Album, Artist, Song and Movie values, while playlists come from the
 * playlist database's DAO. The public suspend fetchers switch to Dispatchers.IO and sort by sort
 * title or sort name. Links between entities, such as an album's songs, a song's album and an
 * artist's albums, are stored as lambdas, so each related query runs only when that lambda is
 * invoked. The private and internal helpers serve those lambdas and run on whatever thread calls
 * them.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import jp.co.ixmevo.watermelon.sonocalib.data.QueryPredicate
import jp.co.ixmevo.watermelon.sonocalib.data.Album
import jp.co.ixmevo.watermelon.sonocalib.data.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.Song
import jp.co.ixmevo.watermelon.sonocalib.data.fetchItems
import jp.co.ixmevo.watermelon.sonocalib.data.getLong
import jp.co.ixmevo.watermelon.sonocalib.data.queryMap
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDao
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.sortName
import jp.co.ixmevo.watermelon.sonocalib.data.entity.sortTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaRetrieverImpl(private val context: Context) : MediaRetriever {

    /**
     * A getter rather than a stored field, so every access goes through
     * PlaylistDatabase.getInstance again.
     */
    private val db: PlaylistDatabase
        get() = PlaylistDatabase.getInstance(context)
    private val dao: PlaylistDao
        get() = db.dao
    internal val contentResolver: ContentResolver = context.contentResolver

    override suspend fun fetchAlbums() = withContext(Dispatchers.IO) {
        contentResolver.fetchItems(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
        ) { cursor ->
            val id = cursor.getLong(MediaStore.Audio.Media._ID)
            // The lambda captures this row's id, and fetchSongs(id) runs only when the album's
            // songs are requested.
            Album(cursor).copy(songs = { fetchSongs(id!!) })
        }.sortedBy { it.sortTitle }
    }

    override suspend fun fetchArtists() = withContext(Dispatchers.IO) {
        // albumOfArtist is a getter that runs a full query on every access, so it is read once
        // here instead of once per artist row.
        val albumOfArtist = albumOfArtist
        contentResolver.fetchItems(
            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI
        ) { cursor ->
            val id = cursor.getLong(MediaStore.Audio.Artists._ID)
            // The map is keyed by the artist id as a string, hence toString(). The albums lambda
            // runs fetchAlbums(artistId), which scans that artist's songs, keeps distinct non-null
            // album ids and runs one fetchAlbum query for each.
            Artist(cursor, albumOfArtist[id.toString()]).copy(albums = { fetchAlbums(id!!) })
        }.sortedBy { it.sortName }
    }

    override suspend fun fetchSongs() = withContext(Dispatchers.IO) {
        contentResolver.fetchItems(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            QueryPredicate("%s = 1".format(MediaStore.Audio.Media.IS_MUSIC))
        ) { cursor ->
            val albumId = cursor.getLong(MediaStore.Audio.Media.ALBUM_ID)
            Song(cursor).copy(album = { albumId?.let { fetchAlbum(it) } })
        }.sortedBy { it.sortTitle }
    }

    /**
     * Title, album and artist are bound as selection arguments and must all match exactly. The
     * first matching row is returned, or null when none match.
     */
    override suspend fun fetchSong(title: String, album: String, artist: String) = withContext(Dispatchers.IO) {
        contentResolver.fetchItems(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            QueryPredicate(
                "%s = 1 AND %s = ? AND %s = ? AND %s = ?".format(
                    MediaStore.Audio.Media.IS_MUSIC,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST
                ),
                title, album, artist
            )
        ) { cursor ->
            val albumId = cursor.getLong(MediaStore.Audio.Media.ALBUM_ID)
            // A row with a null ALBUM_ID gets a lambda that yields null instead of querying.
            Song(cursor).copy(album = { albumId?.let { fetchAlbum(it) } })
        }.firstOrNull()
    }

    override suspend fun fetchMovies() = withContext(Dispatchers.IO) {
        contentResolver.fetchItems(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ) { cursor ->
            Movie(cursor)
        }.sortedBy { it.sortTitle }
    }

    /**
     * Unlike fetchMovies, this returns a single match: the first row whose title equals the
     * argument, or null.
     */
    override suspend fun fetchMovie(title: String) = withContext(Dispatchers.IO) {
        contentResolver.fetchItems(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            QueryPredicate("%s = ?".format(MediaStore.Video.Media.TITLE), title)
        ) { cursor ->
            Movie(cursor)
        }.firstOrNull()
    }

    override suspend fun fetchPlaylists() = withContext(Dispatchers.IO) {
        // Each Playlist receives this retriever along with its DAO record.
        dao.fetchAll().map { Playlist(it, this@MediaRetrieverImpl) }
    }

    // Album関数群
    private fun fetchAlbums(artistId: Long) = contentResolver.fetchItems(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        QueryPredicate("%s = ?".format(MediaStore.Audio.Media.ARTIST_ID), artistId)
    ) { cursor ->
        cursor.getLong(MediaStore.Audio.Media.ALBUM_ID)
    }.filterNotNull().distinct().mapNotNull { fetchAlbum(it) }

    /**
     * Looks up a single album row by its _ID and returns null when it is absent. The songs lambda
     * reuses the same id to query the album's music tracks.
     */
    internal fun fetchAlbum(id: Long): Album? = contentResolver.fetchItems(
        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
        QueryPredicate("%s = ?".format(MediaStore.Audio.Media._ID), id)
    ) { cursor ->
        Album(cursor).copy(songs = { fetchSongs(id) })
    }.firstOrNull()

    // Song関数群
    private fun fetchSongs(albumId: Long): List<Song> = contentResolver.fetchItems(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        QueryPredicate("%s = 1 AND %s = ?".format(MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID), albumId)
    ) { cursor ->
        Song(cursor).copy(album = { fetchAlbum(albumId) })
    }.sortedBy { it.sortTitle }

    /**
     * Matches on _ID alone, so unlike the other song queries it does not apply the IS_MUSIC
     * filter.
     */
    fun fetchSong(id: Long): Song? = contentResolver.fetchItems(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        QueryPredicate("%s = ?".format(MediaStore.Audio.Media._ID), id)
    ) { cursor ->
        val albumId = cursor.getLong(MediaStore.Audio.Media.ALBUM_ID)
        Song(cursor).copy(album = { albumId?.let { fetchAlbum(it) } })
    }.firstOrNull()

    /**
     * Queries the media table each time it is read and builds a map keyed by ARTIST_ID, whose
     * values hold the ARTIST_ID and ALBUM_ID columns.
     */
    internal val albumOfArtist: Map<String, ContentValues>
        get() = contentResolver.queryMap(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.ARTIST_ID,
            arrayOf(MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID)
        )

}
