/*
 * Declares one suspending download of content for a serial code into a file path, reporting
 * progress and completion through callbacks.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.download

import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.DownloadInfo

interface FileDownloader {
    val api: Api
    val fileSystem: FileSystem

    /**
     * Errors surface as thrown exceptions rather than through the callbacks.
     */
    @Throws
    suspend fun download(
        secretKey: String,
        serialCode: String,
        downloadInfo: DownloadInfo,
        filePath: String,
        onProgress: suspend (progress: Double) -> Unit,
        onComplete: suspend (key: String, executionId: String) -> Unit
    )
}
