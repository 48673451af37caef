/*
 * Logs the throwable through Napier at error level, then emits it as a Failure reaction.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun dispatchFailure(
    collector: FlowCollector<MediaReaction>,
    e: Throwable
) {
    Napier.e("Catch", e)
    collector.emit(MediaReaction.Failure(e))
}
