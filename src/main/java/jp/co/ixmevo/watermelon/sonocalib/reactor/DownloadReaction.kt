/*
 * Reactions reported during a download: Downloading carries a progress value and is marked NoLog,
 * and Failure wraps a Throwable.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.common.logger.NoLog

internal sealed class DownloadReaction : Reaction {
    object Loading : DownloadReaction()
    data class Downloading(val progress: Double)
    : DownloadReaction(), NoLog
    object DoneDownload : DownloadReaction()
    object DoneStandBy : DownloadReaction()

    data class Failure(val error: Throwable) : DownloadReaction()
}
