/*
 * Ignores its Unit input and forwards every emission of mediaRepository.playlists() to the
 * collector.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun MediaReactorImpl.deleteSongFromPlaylistFlatMap(
    collector: FlowCollector<Any?>,
    @Suppress("UNUSED_PARAMETER") value: Unit
) {
    collector.emitAll(
        mediaRepository.playlists()
    )
}
