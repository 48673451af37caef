package jp.co.ixmevo.watermelon.sonocalib.common.download

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

interface DownloadDelegate {
    fun isConnectedWiFi(): Boolean
    fun notifyDownloadCompleted(content: MediaInfo, id: String)
    val shouldMoveToMediaDir: Boolean

    /**
     * Asks the user whether a large file should be downloaded.
     * @param onConfirm Called when the user wants to download.
     * @param onCancel Called when the user declines.
     */
    fun showLargeFileWarning(
        onConfirm: suspend () -> Unit, onCancel: suspend () -> Unit
    )

    /**
     * Takes only a confirm callback; unlike showLargeFileWarning, no cancel path is offered.
     */
    fun showSerialCodeInfo(
        messages: Map<String, String>, onConfirm: suspend () -> Unit
    )
}
