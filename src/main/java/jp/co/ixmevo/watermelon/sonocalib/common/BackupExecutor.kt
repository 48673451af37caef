/*
 * Backs up a local file to a Google Drive folder named SONOCA and restores one of those backups by
 * serial code. The public suspend functions switch to the IO dispatcher and hand off to private
 * blocking helpers that make the Drive API calls. Each operation first finds the folder through
 * getDriveDir, creating it when none is found, and then lists its non-trashed children page by
 * page. Names are hex-encoded on upload and decoded when listing or matching. Upload and download
 * progress reaches the caller's callback on the main dispatcher.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import android.content.Context
import android.net.Uri
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.soywiz.krypto.encoding.fromHex
import com.soywiz.krypto.encoding.hexUpper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is used only to look up MIME types, and every request goes through the Drive client.
 */
class BackupExecutor(
    private val context: Context,
    private val drive: com.google.api.services.drive.Drive
) {
    suspend fun download(
        serialCode: String,
        dstPath: String,
        onProgress: suspend (Double) -> Unit = {}
    ) = withContext(Dispatchers.IO) {
        executeDownload(
            serialCode = serialCode,
            dstPath = dstPath,
            onProgress = onProgress)
    }

    /**
     * Returns the decoded names of the non-trashed files in the SONOCA folder, in listing order.
     */
    suspend fun files(): List<String> = withContext(Dispatchers.IO) {
        filesOnDrive().map { decodeFilename(it.name) }
    }

    private fun executeDownload(
        serialCode: String,
        dstPath: String,
        onProgress: suspend (Double) -> Unit
    ) {

        // Matching uses the decoded name, so serialCode is given in plain form, and if several
        // files share it the first one in listing order is used.
        val file = filesOnDrive()
            .firstOrNull { decodeFilename(it.name) == serialCode }
            ?: TODO("ファイル取得に失敗")

        // The use block closes the stream even when the download throws, and opening it first
        // creates or truncates dstPath before any bytes arrive.
        java.io.FileOutputStream(java.io.File(dstPath)).use {
            val driveFile = drive.files().get(file.id)
            val downloader = driveFile.mediaHttpDownloader
            // Progress is reported per chunk, so a 2 MiB file gives about four callbacks at 512
            // KiB each.
            driveFile.mediaHttpDownloader.setChunkSize(512 * 1024)
            driveFile.mediaHttpDownloader.setProgressListener(
                com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener {
                    // The listener fires on the IO thread, so each update is launched on Main in a
                    // new scope that the caller neither waits for nor cancels.
                    CoroutineScope(Dispatchers.Main).launch {
                        onProgress(downloader.progress)
                    }
                })
            driveFile.executeMediaAndDownloadTo(it)
            it.flush()
        }
    }

    /**
     * Any failure is logged and rethrown, so the caller still receives the exception.
     */
    suspend fun upload(path: String, onProgress: suspend (Double) -> Unit = {}) = withContext(Dispatchers.IO) {
        try {
            executeUpload(path = path, onProgress = onProgress)
        } catch (e: Throwable) {
            println("_/_/ BACKUP FAILED")
            throw e
        }
        println("_/_/ BACKUP SUCCESS")
    }

    private fun executeUpload(path: String, onProgress: suspend (Double) -> Unit) {
        val srcFile = java.io.File(path)
        val uri = Uri.fromFile(srcFile)
        val name = encodeFileName(srcFile.name)
        // The MIME type comes from the file URI and may be null; the same value goes into both the
        // metadata and the FileContent.
        val mimeType = context.contentResolver.getType(uri)
        // Older backups with the same name are moved to the trash first
        val filesOnDrive = filesOnDrive().filter { it.name == name }
        // Trashed copies drop out of later listings because filesOnDrive asks only for trashed =
        // false.
        filesOnDrive.forEach {
            val updateFile = File()
            updateFile.setTrashed(true)
            drive.files().update(it.id, updateFile).execute()
        }
        val body = File()
        body.setName(name)
        body.setMimeType(mimeType)
        val parent = getDriveDir()
        body.setParents(listOf(parent?.id))
        val mediaContent: AbstractInputStreamContent = FileContent(mimeType, srcFile)
        val req = drive.files().create(body, mediaContent)
        req.mediaHttpUploader.apply {
            // The library requires a multiple of 256 KiB here, and 512 KiB is two such units.
            setChunkSize(512 * 1024)
            setProgressListener(
                com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener {
                    CoroutineScope(Dispatchers.Main).launch {
                        onProgress(it.progress)
                    }
                })
        }
        req.execute()
    }

    /**
     * Searches the whole Drive for the first non-trashed SONOCA folder and falls back to createDir
     * when the query returns nothing.
     */
    private fun getDriveDir(): File? {
        var driveFolder: File? = null
        drive.files().list().apply {
            this.setQ(
                "name = 'SONOCA' and mimeType = 'application/vnd.google-apps.folder' and trashed = false")
        }.let { req ->
            do {
                driveFolder = req.execute().files.firstOrNull()
                if (driveFolder != null) break
            } while (!req.pageToken.isNullOrEmpty())
        }
        if (driveFolder == null) {
            driveFolder = createDir()
        }
        return driveFolder
    }

    /**
     * No parent is set, so Drive places the new folder at the root.
     */
    private fun createDir(): File {
        val driveFolder = File()
        driveFolder.setName("SONOCA")
        driveFolder.setMimeType("application/vnd.google-apps.folder")
        return drive.files().create(driveFolder).execute()
    }

    private fun filesOnDrive(): List<File> {
        val result = mutableListOf<File>()
        val driveDir = getDriveDir() ?: return emptyList()
        val req = drive.files().list()
            .apply {
                setQ("'${driveDir.id}' in parents and trashed = false")
            }
        do {
            val r = req.execute()
            result.addAll(r.files)
            // The loop copies nextPageToken into the request until it is null or empty, which
            // gathers every page into result.
            req.setPageToken(r.nextPageToken)
        } while (!req.pageToken.isNullOrEmpty())
        return result
    }

    // File names on Drive are stored as upper-case hex of their UTF-8 bytes
    private fun encodeFileName(filename: String): String {
        // For example, "ab" becomes the bytes 0x61 0x62 and then "6162".
        val bytes = filename.encodeToByteArray()
        return bytes.hexUpper
    }

    /**
     * Reverses encodeFileName, so "6162" becomes the bytes 0x61 0x62 and then "ab".
     */
    private fun decodeFilename(filename: String): String {
        val bytes = filename.fromHex()
        return bytes.decodeToString()
    }
}
