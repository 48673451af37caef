/*
 * Downloads content by handing the serial code and file path to a BackupExecutor, after removing
 * any file already at that path.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.download

import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.DownloadInfo

class FileDownloaderForCloud(
    override val api: Api,
    override val fileSystem: FileSystem,
) : FileDownloader {

    /**
     * Must be assigned before download runs; otherwise the lateinit read throws.
     */
    lateinit var executor: BackupExecutor

    override suspend fun download(
        secretKey: String,
        serialCode: String,
        downloadInfo: DownloadInfo,
        filePath: String,
        onProgress: suspend (progress: Double) -> Unit,
        onComplete: suspend (key: String, executionId: String) -> Unit
    ) {
        if (fileSystem.exists(filePath)) {
            fileSystem.deleteFile(filePath)
        }
        // Progress is forwarded as is; secretKey, downloadInfo and onComplete go unused.
        executor.download(serialCode, filePath, onProgress)
    }
}
