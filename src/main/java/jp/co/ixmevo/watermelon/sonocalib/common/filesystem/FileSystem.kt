/*
 * Declares the app's directory locations, listing and path-name helpers, file read, write, move
 * and delete operations, hashing and unzipping.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

import kotlin.coroutines.CoroutineContext

/**
 * ファイルシステム
 */
interface FileSystem {
    /**
     * Replaceable extraction backend; FileSystemImpl's unzip does nothing while this is null.
     */
    var archiver: FileArchiver?

    // ドキュメントディレクトリ
    val documentDir: String
    val downloadDir: String
    val backupDir: String

    // ライブラリディレクトリ
    val libraryDir: String

    // テンポラリディレクトリ
    val temporaryDir: String

    // 保存ディレクトリ
    val musicDir: String
    val movieDir: String

    /**
     * In FileSystemImpl, files and directories list only direct children, returned as canonical
     * paths.
     */
    fun files(path: String): List<String>
    fun directories(path: String): List<String>
    fun fileName(path: String): String
    fun parentName(path: String): String?

    // 操作
    fun fileWriter(path: String): FileWriter
    /**
     * The returned reader and writer hold open streams and must be closed by the caller.
     */
    fun fileReader(path: String): FileReader
    fun deleteFile(path: String)
    fun moveFile(srcPath: String, dstPath: String)
    fun exists(path: String): Boolean
    fun fileSize(path: String): Long
    fun sha256(path: String): String
    suspend fun unzip(srcPath: String, dstPath: String, coroutineContext: CoroutineContext, onProgress: suspend (Double) -> Unit)
}
