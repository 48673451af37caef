/*
 * Downloads the content for one serial code as a chain of flows and reports progress as a Double.
 * First it fetches serial code info and, if a message is present, waits for the delegate to show
 * it. Next it may ask the user to confirm a large download. Last it runs the executor, moves the
 * files to the backup directory and notifies completion. Each step starts only after the previous
 * one emits, and a refusal by the user ends the flow with InterruptedByUserException. All prompts
 * and the final notice go through the mutable delegate.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.IS_DEBUG
import jp.co.ixmevo.watermelon.sonocalib.common.download.DownloadDelegate
import jp.co.ixmevo.watermelon.sonocalib.common.download.DownloadExecutor
import jp.co.ixmevo.watermelon.sonocalib.common.download.FileDownloader
import jp.co.ixmevo.watermelon.sonocalib.common.download.FileDownloaderForSONOCA
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.DownloadInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class DownloadRepositoryImpl(
    private val api: Api,
    private val fileSystem: FileSystem,
    private val preference: Preference,
    private val executor: DownloadExecutor,
) : DownloadRepository {

    /**
     * This must be assigned before download() is collected, or its use throws.
     */
    override var delegate: DownloadDelegate? = null

    /**
     * A new FileDownloaderForSONOCA is built on every read, so each download gets its own
     * instance.
     */
    private val downloader: FileDownloader
        get() = FileDownloaderForSONOCA(api, fileSystem)

    /**
     * The API response is wrapped together with the serial code the caller passed in.
     */
    override fun mediaInfo(secretKey: String, serialCode: String): Flow<MediaInfo> {
        return api.mediaInfo(secretKey, serialCode)
            .map { MediaInfo(it, serialCode) }
    }

    override fun download(secretKey: String, serialCode: String): Flow<Double> {
        // The single Unit gives the chain a trigger, so no step runs until download() is
        // collected; each later step emits at most once.
        return flow { emit(Unit) }
            .flatMapLatest {
                // serial code info
                checkSerialCodeInfo(secretKey, serialCode)
            }.flatMapLatest {
                // large file
                checkLargeFile(secretKey, serialCode, preference.warnLargeFileThreshold)
            }.flatMapLatest {
                // download & register
                downloadAndRegister(secretKey, serialCode)
            }.onStart {
            }
    }

    /**
     * Serial Code Info
     */
    private fun checkSerialCodeInfo(secretKey: String, serialCode: String): Flow<Unit> {
        return channelFlow {
            val (messages, isContinue) = serialCodeInfo(secretKey, serialCode)
            // Only keys starting with "message_" count, and the dialog is shown only if at least
            // one value is non-empty; first() suspends until the delegate calls back.
            if (messages.values.any { it.isNotEmpty() }) {
                showSerialCodeInfo(messages).first()
            }
            // A missing or non-boolean "is_continue" defaults to true, so the download goes on.
            if (!isContinue) throw DownloadException.InterruptedByUserException
            send(Unit)
        }
    }

    private fun showSerialCodeInfo(messages: Map<String, String>): Flow<Unit> {
        return channelFlow {
            // The callback sends only while the producer scope is active; awaitClose keeps the
            // flow open until first() takes the value and cancels it.
            delegate!!.apply {
                showSerialCodeInfo(
                    messages) { if (isActive) trySend(Unit) }
            }
            awaitClose { }
        }
    }

    /**
     * Check large file.
     */
    private fun checkLargeFile(secretKey: String, serialCode: String, limit: Int): Flow<Unit> {
        return channelFlow {
            // The size request is skipped entirely when on Wi-Fi or when the warning is off.
            if (delegate!!.isConnectedWiFi() || !preference.warnLargeFile) {
                // connected to Wi-Fi, or warning disabled
                send(Unit); return@channelFlow
            }
            // With a threshold of 100, a size of 99 passes silently; a size of 100 or more asks
            // the user.
            if (downloadInfo(secretKey, serialCode).first().size < limit) {
                // not largeFile
                send(Unit); return@channelFlow
            }
            // onCancel sends false, which aborts the download.
            if (!showLargeFileWarning().first())
                throw DownloadException.InterruptedByUserException
            send(Unit)
        }
    }

    private fun showLargeFileWarning(): Flow<Boolean> {
        return channelFlow {
            delegate!!.apply {
                showLargeFileWarning(
                    onConfirm = { trySend(true) },
                    onCancel = { trySend(false) })
            }
            awaitClose { }
        }
    }

    private fun downloadInfo(secretKey: String, serialCode: String): Flow<DownloadInfo> {
        return api.downloadInfo(secretKey, serialCode).map { DownloadInfo(it) }
    }

    /**
     * Execute download & register.
     */
    private fun downloadAndRegister(secretKey: String, serialCode: String): Flow<Double> {
        return channelFlow {
            val directoryPath = "${fileSystem.downloadDir}/$serialCode"
            // set by the executor, run once registration has succeeded
            var onRegistered: (suspend () -> Unit)? = null
            // A null id from the executor becomes RegisterFailed. Progress is scaled so 0.5 is
            // emitted as 0.475, leaving room for the final 1.0. The trailing lambda only stores
            // the completion notice, so it runs after the files have been moved.
            val id: String = executor.execute(
                downloader = downloader,
                secretKey = secretKey,
                serialCode = serialCode,
                filePath = directoryPath,
                onProgress = { progress ->
                    // Download progress is reported in the range 0..0.95; 1.0 follows registration.
                    trySend(progress * 0.95)
                }
            ) { requestCode, sid ->
                onRegistered = { notifyDownloadCompleted(requestCode, sid) }
            } ?: throw DownloadException.RegisterFailed

            Napier.i("[DOWNLOAD] registered: $id")

            // The download directory is moved into backupDir under the name fileSystem.fileName
            // returns for it.
            readyForBackup(directoryPath)
            // the auto backup setting is read but not acted upon here
            preference.autoBackup
            // If the executor never invoked the callback, no completion notice is sent.
            onRegistered?.invoke()

            Napier.d("[DOWNLOAD] \uD83C\uDFC1FINISH\uD83C\uDFC1")
            // 1.0 is sent only after registration and the move; media info is then fetched again
            // for the delegate's completion call.
            send(1.0)
            val mediaInfo: MediaInfo = mediaInfo(secretKey, serialCode).first()
            delegate!!.apply { notifyDownloadCompleted(mediaInfo, id) }
        }.onCompletion { writeLog(secretKey, serialCode, it) }
    }

    /**
     * In debug builds the server is not told of completion. Any failure is logged as a warning and
     * swallowed, so it cannot fail the download.
     */
    private suspend fun notifyDownloadCompleted(requestCode: String, sid: String) {
        if (IS_DEBUG) {
            Napier.d("[DOWNLOAD] ::DEBUG:: skip complete notification"); return
        }
        try {
            api.downloadCompleted(requestCode, sid).first()
        } catch (e: Throwable) {
            Napier.w("downloadCompleted", e)
        }
    }

    private fun readyForBackup(filePath: String) {
        val backupPath = "${fileSystem.backupDir}/${fileSystem.fileName(filePath)}"
        fileSystem.moveFile(filePath, backupPath)
    }

    private suspend fun serialCodeInfo(
        secretKey: String,
        serialCode: String,
    ): Pair<Map<String, String>, Boolean> {
        val response: JsonObject =
            api.serialCodeInfo(secretKey, serialCode).first()
        // A JSON null value becomes an empty string, while a value that is an object or array
        // makes jsonPrimitive throw.
        val messages: Map<String, String> = response
            .filterKeys { it.startsWith("message_") }
            .mapValues { it.value.jsonPrimitive.contentOrNull ?: "" }
        val isContinue =
            response["is_continue"]?.jsonPrimitive?.booleanOrNull ?: true
        return messages to isContinue
    }

    /**
     * Called from onCompletion with the terminating throwable, or null on success. A null gives
     * "Result:OK", and otherwise the log records the exception's simple class name, including a
     * cancellation.
     */
    private suspend fun writeLog(secretKey: String, serialCode: String, error: Throwable?) {
        // runCatching keeps a failed log request from replacing the download's own outcome.
        runCatching {
            api.writeLog(secretKey, "Download Serialcode:$serialCode, Result:${error?.let { it::class.simpleName } ?: "OK"}").first()
        }
    }

}
