/*
 * Extracts a zip archive with zip4j on a background thread and polls its progress monitor inside
 * the given coroutine context, forwarding progress until extraction finishes or fails.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.progress.ProgressMonitor

class FileArchiverImpl: FileArchiver {
    override suspend fun unzip(srcPath: String, dstPath: String, coroutineContext: CoroutineContext, onProgress: suspend (Double) -> Unit) {
        withContext(coroutineContext) {
            val zip = ZipFile(srcPath)
            // Makes extractAll return at once so the loop below can poll; otherwise extraction
            // would block and no progress would be reported.
            zip.isRunInThread = true
            zip.extractAll(dstPath)
            // Poll the background extraction until it has finished
            while (true) {
                if (zip.progressMonitor.state == ProgressMonitor.State.READY) {
                    if (zip.progressMonitor.result == ProgressMonitor.Result.ERROR) {
                        throw zip.progressMonitor.exception ?: ZipException("Extraction failed")
                    }
                    break
                }
                // A percentDone of 50 is reported as 0.5, about every 10 ms; on READY the loop
                // exits without a final report.
                onProgress(zip.progressMonitor.percentDone / 100.0)
                delay(10)
            }
        }
    }
}
