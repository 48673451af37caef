/*
 * Actions for the download flow: Download carries a serial code through ActionWithSerialCode, and
 * StandBy is a singleton with no data.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.common.ActionWithSerialCode

internal sealed class DownloadAction : Action {
    data class Download(override val serialCode: String) : DownloadAction()
    , ActionWithSerialCode
    object StandBy : DownloadAction()
}
