/*
 * Lists the files in the backup directory, treats each file name as a serial code, looks up media
 * info for every code through the API, and emits the combined list sorted by title. Upload reports
 * progress through a channel, deletes the local file once the upload call returns, then sends 1.0.
 * The delegate and its executor must be set before the upload flow is collected.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.util.sortedByTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

class BackupRepositoryImpl(
    private val api: Api,
    private val fileSystem: FileSystem
) : BackupRepository {

    override var delegate: BackupDelegate? = null

    /**
     * Each file name is taken as a serial code, so the file names and codes must match.
     */
    override fun backupTargets(secretKey: String): Flow<List<MediaInfo>> =
        flowOf(fileSystem.files(fileSystem.backupDir))
            .map { it.map { file -> fileSystem.fileName(file) } }
            .transformLatest { emitAll(backupTargets(secretKey, it)) }
            .map { it.sortedByTitle() }

    // 端末内に残っている既存のバックアップデータをアップロード
    override fun backup(serialCode: String): Flow<Double> =
        channelFlow {

            Napier.d("[BACKUP] 🏁START🏁")
            // Builds the same path whose file name backupTargets reads as the code.
            val filePath = "${fileSystem.backupDir}/${serialCode}"

            // Without an executor this fails before anything is deleted: only an uploaded file goes.
            delegate!!.executor!!.upload(filePath) { progress ->
                CoroutineScope(Dispatchers.Default).launch {
                    Napier.d("[BACKUP] ${progress * 0.95}")
                }
                // Scales upload progress so it peaks at 0.95 (0.5 becomes 0.475), leaving 1.0 for
                // after deletion.
                send(progress * 0.95)
            }
            fileSystem.deleteFile(filePath)
            Napier.d("[BACKUP] 🏁FINISH🏁")
            send(1.0)
        }

    /**
     * Results arrive in completion order, which is why the caller sorts. dropWhile holds back
     * partial lists until one entry per code has arrived; with no codes, the initial empty list
     * passes at once.
     */
    private fun backupTargets(secretKey: String, serialCodes: List<String>): Flow<List<MediaInfo>> =
        serialCodes
            .asFlow()
            .flatMapMerge { serialCode ->
                api.mediaInfo(secretKey, serialCode).map {
                    MediaInfo(it, serialCode)
                }
            }
            .scan(emptyList<MediaInfo>()) { acc, media ->
                acc + media
            }
            .dropWhile { it.size < serialCodes.size }
}
