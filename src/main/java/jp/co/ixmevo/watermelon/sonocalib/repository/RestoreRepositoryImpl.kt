/*
 * Restores media saved on the server in two ways. One lists restore targets: it fetches media info
 * for every serial the delegate's executor reports and sorts the results by title. The other
 * restores one serial. It waits, refuses a serial that is already registered, downloads the file
 * through the injected executor and reports progress from 0 to 1. It then deletes the local copy
 * and passes the media info and download result to the delegate. The delegate and its executor
 * must be set before a restore, because building the downloader dereferences them.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.download.DownloadExecutor
import jp.co.ixmevo.watermelon.sonocalib.common.download.FileDownloaderForCloud
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.isRegistered
import jp.co.ixmevo.watermelon.sonocalib.util.sortedByTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch

class RestoreRepositoryImpl(
    private val api: Api,
    private val fileSystem: FileSystem,
    private val executor: DownloadExecutor
) : RestoreRepository {
    /**
     * Builds a new cloud downloader on every access and copies the delegate's executor into it.
     * This throws a NullPointerException if the delegate or its executor is still null.
     */
    private val downloader get() =
        FileDownloaderForCloud(api, fileSystem)
            .also {
                it.executor = delegate!!.executor!!
            }

    override var delegate: RestoreDelegate? = null

    /**
     * サーバー保存済みの復元対象一覧を返す
     * @param secretKey シークレットキー
     * @return サーバー保存済みファイルのメタデータリスト
     */
    override fun restoreTargets(secretKey: String) =
        flowOf(Unit)
            .map { delegate?.executor?.files() ?: emptyList() }
            .flatMapLatest { restoreTargets(secretKey, it) }
            .map { it.sortedByTitle() }

    /**
     * After a one-second delay, the registration check either throws AlreadyRegistered, which ends
     * the flow before any download, or lets the download flow run. Its progress values then become
     * this flow's output.
     */
    override fun restore(secretKey: String, serialCode: String): Flow<Double> =
        flow {
            delay(1000L)
            emit(Unit)
        }
            .flatMapLatest { checkRegistered(secretKey, serialCode) }
            .flatMapLatest { flowOf(Unit) }
            .flatMapLatest { downloadAndRegister(secretKey, serialCode) }

    /**
     * サーバー保存ファイル一覧からシリアル一覧を受け取り、それぞれの MediaInfo を取得して返す
     * @param secretKey シークレットキー
     * @param serialCodes 保存済みファイルのシリアルリスト
     * @return 復元対象のメタデータリスト
     */
    private fun restoreTargets(secretKey: String, serialCodes: List<String>) =
        serialCodes
            .asFlow()
            .flatMapMerge { code ->
                api.mediaInfo(secretKey, code)
                    .map { MediaInfo(it, code) }
                    .catch { emit(MediaInfo("")) }
            }
            .scan(emptyList<MediaInfo>()) { acc, i -> acc + i }
            // リクエスト先が増える度に最新値をemitするので全部揃うまで待つ
            .dropWhile { it.size < serialCodes.size }
            .map { it.filter { it.serialCode.isNotEmpty() } }

    /**
     * 同じシリアルコードを持つ動画の登録可否を確認
     * @param secretKey シークレットキー
     * @param serialCode シリアルコード
     */
    private fun checkRegistered(secretKey: String, serialCode: String) =
        api.mediaInfo(secretKey, serialCode)
            .map { MediaInfo(it, serialCode) }
            .flatMapLatest {
                if (it.isRegistered())
                // 同じシリアルコードは登録しない
                    throw RestoreRepositoryException.AlreadyRegistered
                else flowOf(Unit)
            }

    /**
     * Downloads and registers one serial inside a channel flow, so progress can be sent from the
     * executor's callback.
     */
    private fun downloadAndRegister(
        secretKey: String,
        serialCode: String,
    ) = channelFlow<Double> {
        Napier.d("[RESTORE] \uD83C\uDFC1START\uD83C\uDFC1")

        // The download target is the serial code appended as the last segment of the download
        // directory.
        val downloadPath = fileSystem.downloadDir + "/$serialCode"
        // Reads media info before downloading, so it can be handed to the delegate on completion.
        val info = mediaInfo(secretKey, serialCode).first()
        // Download progress is scaled by 0.95, so a reported 0.5 is sent as 0.475 and the download
        // phase never exceeds 0.95.
        val res = executor.execute(
            downloader = downloader,
            secretKey = secretKey,
            serialCode = serialCode,
            filePath = downloadPath,
            onProgress = {
                CoroutineScope(Dispatchers.Default).launch {
                    Napier.d("[RESTORE] ${it * 0.95}")
                }
                send(it * 0.95)
            },
            onComplete = { _, _ -> }
        )

        // ローカルファイルの削除
        fileSystem.deleteFile(downloadPath)

        Napier.d("[RESTORE] \uD83C\uDFC1FINISH\uD83C\uDFC1")
        // The full 1.0 is sent only after the download returns and the local file has been
        // deleted.
        send(1.0)
        // The delegate is notified only when the executor returned a non-null result.
        res?.let { delegate?.notifyRestoreCompleted(info, it) }
    }

    /**
     * Pairs each media info response with the requested serial code.
     */
    private fun mediaInfo(secretKey: String, serialCode: String) =
        api
            .mediaInfo(secretKey, serialCode)
            .map { MediaInfo(it, serialCode) }
}
