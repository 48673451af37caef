/*
 * Declares suspending archive extraction into a directory, reporting progress as a fraction.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

import kotlin.coroutines.CoroutineContext

interface FileArchiver {
    suspend fun unzip(srcPath: String, dstPath: String, coroutineContext: CoroutineContext, onProgress: suspend (Double) -> Unit)
}
