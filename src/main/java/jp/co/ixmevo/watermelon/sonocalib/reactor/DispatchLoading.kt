/*
 * Emits the single Loading reaction to the given collector.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun dispatchLoading(
    collector: FlowCollector<MediaReaction>,
) {
    collector.emit(MediaReaction.Loading)
}
