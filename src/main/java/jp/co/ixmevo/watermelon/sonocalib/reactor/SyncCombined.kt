/*
 * Builds DoneSync reactions from the latest values of five media flows, so a collector receives
 * every list together.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

// Combines the album, artist, song, playlist and movie flows (in that order) into a single DoneSync reaction.
class SyncCombined(private val flows: Array<Flow<*>>) : Flow<MediaReaction.DoneSync> {
    /**
     * Each call to collect starts a new combine, so every collector subscribes to the source flows
     * separately.
     */
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneSync>) {
        // combine emits nothing until every flow has produced a value, then emits again with the
        // latest values whenever any flow changes.
        combine(*flows) { os ->
            val albums: List<Album> = os[0] as List<Album>
            // Index order is the contract; each cast checks only that the value is a List, since
            // element types are erased.
            val artists: List<Artist> = os[1] as List<Artist>
            val songs: List<Song> = os[2] as List<Song>
            val playlists: List<Playlist> = os[3] as List<Playlist>
            val movies: List<Movie> = os[4] as List<Movie>
            MediaReaction.DoneSync(
                    albums,
                    artists,
                    songs,
                    playlists,
                    movies
            )
        }.collect(collector)
    }
}
