/*
 * Downloads a media archive, checks its size against the server's download info, unzips it into a
 * temporary decrypt directory, moves the extracted directory to a platform-dependent destination
 * and registers it as media. execute runs these steps in order and scales progress: the download
 * reports 0 to 0.45, validation reports 0.5, and unzipping fills 0.5 to 1.0. The temporary
 * directory is shared state, emptied by cleanup before the work starts and again in finally,
 * whether execute returns or throws.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.download

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.IS_ANDROID
import jp.co.ixmevo.watermelon.sonocalib.IS_IOS
import jp.co.ixmevo.watermelon.sonocalib.LESS_THAN_ANDROID_Q
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRegistrar
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.DownloadInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.flow.first
import kotlin.coroutines.coroutineContext

class DownloadExecutor(
    private val api: Api,
    private val fileSystem: FileSystem,
    private val mediaRegistrar: MediaRegistrar,
) {
    /**
     * decryptDir sits inside temporaryDir, so the cleanup of temporaryDir also covers it.
     */
    private val decryptDir = fileSystem.temporaryDir + "/decrypt"

    suspend fun execute(
        downloader: FileDownloader,
        secretKey: String,
        serialCode: String,
        filePath: String,
        onProgress: suspend (Double) -> Unit,
        onComplete: suspend (String, String) -> Unit,
    ): String? {
        try {
            cleanup()
            // The downloader's completion is deferred until the media has been registered.
            var onLaterComplete: (suspend () -> Unit)? = null
            val downloadInfo = DownloadInfo(api.downloadInfo(secretKey, serialCode).first())
                .also {
                    // Only unencrypted archives are accepted; any other encrypt version throws
                    // before the download begins.
                    if (
                        it.encryptVersion != DownloadInfo.EncryptVersion.NONE
                    ) {
                        throw DownloadError.UnsupportedEncryption
                    }
                }

            try {
                downloader.download(
                    secretKey = secretKey,
                    serialCode = serialCode,
                    downloadInfo = downloadInfo,
                    filePath = filePath,
                    onProgress = { onProgress(it * 0.45) },
                    onComplete = { requestCode, sid ->
                        onLaterComplete = { onComplete(requestCode, sid) }
                    }
                )
            } catch (e: FileDownloaderException.FileNotExist) {
                // Only the downloader's missing-file exception is mapped to a DownloadError; other
                // exceptions propagate unchanged.
                throw DownloadError.FileNotExist
            }

            // Only byte counts are compared, so a 1000-byte file checked against an info size of
            // 999 throws FileNotValid.
            if (!checkValidation(filePath, downloadInfo)) {
                throw DownloadError.FileNotValid
            }

            onProgress(0.5)

            // Unzip progress p is reported as 0.5 + p * 0.5, so p = 0.4 reports 0.7.
            unzip(filePath) { onProgress(0.5 + it * 0.5) }

            val mediaInfo = MediaInfo(api.mediaInfo(secretKey, serialCode).first(), serialCode)
            val finalPath = moveContents(mediaInfo)
            val mediaId = mediaRegistrar.register(mediaInfo, finalPath)
            // This is null if the downloader never called its onComplete, and then the caller's
            // onComplete is skipped.
            onLaterComplete?.invoke()

            return mediaId
        } finally {
            cleanup()
        }
    }

    private suspend fun unzip(filePath: String, onProgress: suspend (Double) -> Unit) {
        fileSystem.unzip(filePath, decryptDir, coroutineContext, onProgress)
    }

    private fun checkValidation(filePath: String, downloadInfo: DownloadInfo): Boolean {
        val size = fileSystem.fileSize(filePath)
        Napier.d("check size: (file) $size / (info) ${downloadInfo.size}")
        return (size == downloadInfo.size)
    }

    private fun moveContents(mediaInfo: MediaInfo): String {
        // The first directory under decryptDir is taken as the extracted content; first() throws
        // if there is none.
        val source = fileSystem.directories(decryptDir).first()
        // On iOS and on Android below Q, the content goes to the music directory or the movie
        // directory, and music wins when both are set. Otherwise it stays in temporaryDir.
        val destinationDir = if (IS_IOS or (IS_ANDROID and LESS_THAN_ANDROID_Q)) {
            when {
                mediaInfo.music != null -> fileSystem.musicDir
                mediaInfo.movie != null -> fileSystem.movieDir
                else -> throw Throwable("MediaInfo is Empty")
            }
        } else {
            fileSystem.temporaryDir
        }


        val fileName = fileSystem.fileName(source)
        val baseDestination = "$destinationDir/$fileName"
        var destination = baseDestination
        var suffix = 0
        // A numeric suffix is appended until the path is free, so if "Album" and "Album 1" exist,
        // the result is "Album 2".
        while (fileSystem.exists(destination)) {
            suffix++
            destination = "$baseDestination $suffix"
        }

        fileSystem.moveFile(source, destination)

        return destination
    }

    private fun cleanup() {
        val temporaryDir = fileSystem.temporaryDir

        // Subdirectories and files of temporaryDir are deleted first, then decryptDir is deleted
        // by its own call.
        fileSystem.directories(temporaryDir).forEach { fileSystem.deleteFile(it) }
        fileSystem.files(temporaryDir).forEach { fileSystem.deleteFile(it) }
        fileSystem.deleteFile(decryptDir)
    }
}
