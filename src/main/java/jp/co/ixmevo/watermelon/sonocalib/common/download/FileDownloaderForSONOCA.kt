/*
 * Downloads content in two steps: an entry call opens a session from which a download key is
 * derived, then the content stream under that key is written to the file chunk by chunk.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.download

import com.soywiz.krypto.sha256
import io.ktor.utils.io.core.use
import jp.co.ixmevo.watermelon.sonocalib.common.CryptoForSession
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.DownloadInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.RequestSession
import kotlinx.coroutines.flow.first

class FileDownloaderForSONOCA(
    override val api: Api,
    override val fileSystem: FileSystem,
) : FileDownloader {

    override suspend fun download(
        secretKey: String,
        serialCode: String,
        downloadInfo: DownloadInfo,
        filePath: String,
        onProgress: suspend (progress: Double) -> Unit,
        onComplete: suspend (key: String, executionId: String) -> Unit
    ) {
        // When downloading is not allowed, an existing file counts as done with progress 1.0;
        // without one, FileNotExist is thrown.
        if (!downloadInfo.canDownload) {
            if (fileSystem.exists(filePath)) {
                onProgress(1.0)
                return
            } else {
                throw FileDownloaderException.FileNotExist
            }
        }

        val response = api.entryDownloadContent(secretKey, serialCode = serialCode).first()
        val session = RequestSession(response)
        // The key is the hex SHA-256 of the request code decrypted with the serial code and the
        // session IV.
        val downloadKey = CryptoForSession.decrypt(
            session.requestCode,
            serialCode,
            session.iv
        ).sha256().hex
        fileSystem.deleteFile(filePath)
        fileSystem.fileWriter(filePath).use { fileWriter ->
            api.downloadContent(downloadKey, session.sid).collect {
                fileWriter.write(it.byteArray)
                onProgress.invoke(it.progress)
            }
        }
        // Runs only after every chunk is written and the writer has been closed by use.
        onComplete(downloadKey, session.sid)
    }
}
