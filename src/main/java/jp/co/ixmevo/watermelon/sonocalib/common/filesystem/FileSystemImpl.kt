/*
 * Implements the file system on Android app storage: directory getters resolve paths from the
 * Context on every access and create the download and backup folders on demand. File operations go
 * straight to java.io.File, moveFile creates missing parents before renaming, and unzip delegates
 * to the replaceable archiver.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

import android.content.Context
import android.os.Environment
import java.io.File
import java.nio.file.Paths
import jp.co.ixmevo.watermelon.sonocalib.common.Crypto
import jp.co.ixmevo.watermelon.sonocalib.common.sha256
import kotlin.coroutines.CoroutineContext

internal class FileSystemImpl(private val context: Context): FileSystem {
    override var archiver: FileArchiver? = FileArchiverImpl()
    /**
     * Library and document directories are the same internal files directory.
     */
    override val libraryDir: String
        get() = documentDir
    override val documentDir: String
        get() = context.applicationContext.filesDir.canonicalPath
    override val downloadDir: String
        get() {
            val path = Paths.get(documentDir, "download").toFile()
            // mkdir creates just this one level, which is enough because the internal files
            // directory is its parent.
            if (!path.exists()) {
                path.mkdir()
            }
            return path.canonicalPath
        }
    override val backupDir: String
        get() {
            val path = Paths.get(documentDir, "backup").toFile()
            if (!path.exists()) {
                path.mkdir()
            }
            return path.canonicalPath
        }

    override val temporaryDir: String
        get() = context.applicationContext.externalCacheDir!!.canonicalPath

    @Deprecated("This method was deprecated in API level 29")
    override val musicDir: String
        /**
         * Resolves to a named subfolder of the shared public music directory; the folder is not
         * created here.
         */
        @Suppress("DEPRECATION")
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "SONOCA").canonicalPath

    @Deprecated("This method was deprecated in API level 29")
    override val movieDir: String
        @Suppress("DEPRECATION")
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SONOCA").canonicalPath

    override fun fileWriter(path: String) = FileWriter(path)

    override fun fileReader(path: String) = FileReader(path)

    override fun deleteFile(path: String) {
        File(path).apply {
            // Directories are removed with their contents; a missing path is ignored.
            if (exists()) {
                deleteRecursively()
            }
        }
    }

    override fun files(path: String): List<String> {
        // listFiles returns null for a non-directory or unreadable path, which yields an empty
        // list.
        return File(path).listFiles()?.filter { it.isFile }?.map { it.canonicalPath } ?: emptyList()
    }

    override fun directories(path: String): List<String> {
        return File(path).listFiles()?.filter { it.isDirectory }?.map { it.canonicalPath } ?: emptyList()
    }

    override fun fileName(path: String): String {
        return File(path).name
    }

    override fun parentName(path: String): String? {
        // Gives only the parent's last component, e.g. /a/b/c.txt yields b; a bare file name
        // yields null.
        return File(path).parentFile?.name
    }

    override fun moveFile(srcPath: String, dstPath: String) {
        val srcFile = File(srcPath)
        val dstFile = File(dstPath)
        // Missing destination parents are created first, because renameTo fails when they are
        // absent.
        dstFile.parentFile?.apply {
            if (!exists()) {
                if(!mkdirs()) {
                    throw FileSystemException.FailedToCreateDirectory(this.toString())
                }
            }
        }
        // renameTo only renames and does not copy, so it can fail between storage volumes; any
        // false result becomes FailedToMove.
        if(!srcFile.renameTo(dstFile)) {
            throw FileSystemException.FailedToMove(listOf(srcPath, dstPath).toString())
        }
    }

    override fun exists(path: String): Boolean {
        return File(path).exists()
    }

    override fun fileSize(path: String): Long {
        // length returns 0 for a missing file, so 0 does not prove the file exists.
        return File(path).length()
    }

    override fun sha256(path: String): String {
        return Crypto.sha256(path)
    }

    override suspend fun unzip(srcPath: String, dstPath: String, coroutineContext: CoroutineContext, onProgress: suspend (Double) -> Unit) {
        // With a null archiver the call returns without extracting or reporting progress.
        archiver?.let {
            it.unzip(srcPath, dstPath, coroutineContext, onProgress)
        }
    }
}
