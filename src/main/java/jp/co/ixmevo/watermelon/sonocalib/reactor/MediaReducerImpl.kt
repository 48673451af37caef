/*
 * Applies each MediaReaction to the shared media state held by Store. Every branch reads the
 * current mediaStateFlow value, copies it with a few fields replaced and passes the copy to
 * Store.update. Fields a branch does not name keep their previous values, so the state builds up
 * across reactions. Loading raises isLoading, Failure records the error, and each other branch
 * lowers isLoading and clears the error.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

/**
 * All of the behaviour lives in the handler given to register in init; the class itself adds no
 * fields or overrides.
 */
class MediaReducerImpl : ReducerAbst<MediaReaction>(), MediaReducer {
    /**
     * register is called during construction, so it runs before any other code can use the
     * instance.
     */
    init {
        // Each branch reads mediaStateFlow.value when the reaction arrives, so its copy starts
        // from whatever state the previous reaction left.
        register { reaction ->
            when (reaction) {
                is MediaReaction.Loading -> {
                    // Clears an earlier error when a new load starts, while the lists already
                    // stored stay in place until a Done reaction replaces them.
                    Store.update(Store.mediaStateFlow.value.copy(
                            isLoading = true,
                            error = null
                    ))
                }
                is MediaReaction.DoneSync -> {
                    // Replaces all five lists at once. For example, after DoneLoadAlbums then
                    // DoneSync, the albums from DoneSync remain, because every list field is
                    // overwritten here.
                    Store.update(Store.mediaStateFlow.value.copy(
                            albums = reaction.albums,
                            artists = reaction.artists,
                            songs = reaction.songs,
                            playlists = reaction.playlists,
                            movies = reaction.movies,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneLoadAlbums -> {
                    // Replaces only albums. Artists, songs, playlists and movies keep their
                    // earlier values, so a partial load after a sync leaves the rest of the synced
                    // data as it was.
                    Store.update(Store.mediaStateFlow.value.copy(
                            albums = reaction.albums,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneLoadArtists -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            artists = reaction.artists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneLoadSongs -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            songs = reaction.songs,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneLoadMovies -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            movies = reaction.movies,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneLoadPlaylists -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneDeleteAlbum -> {
                    // The reaction carries the album list as it stands after deletion, and that
                    // list replaces the stored one whole rather than removing a single item.
                    Store.update(Store.mediaStateFlow.value.copy(
                            albums = reaction.albums,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneDeleteMovie -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            movies = reaction.movies,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneCreatePlaylist -> {
                    // Like the playlist branches below it, this stores the complete playlists list
                    // from the reaction, and no single entry is patched in place.
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneDeletePlaylist -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneAddSongsToPlaylist -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneDeleteSongFromPlaylist -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneReorderSongsOfPlaylist -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneChangeNameOfPlaylist -> {
                    Store.update(Store.mediaStateFlow.value.copy(
                            playlists = reaction.playlists,
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.DoneStandBy -> {
                    // Only resets the flags; every media list stays as it was.
                    Store.update(Store.mediaStateFlow.value.copy(
                            isLoading = false,
                            error = null
                    ))
                }
                is MediaReaction.Failure -> {
                    // Keeps every list and stores the reaction's error with isLoading false. The
                    // next reaction of any other kind sets error back to null.
                    Store.update(Store.mediaStateFlow.value.copy(
                            isLoading = false,
                            error = reaction.error
                    ))
                }
            }
        }
    }
}
