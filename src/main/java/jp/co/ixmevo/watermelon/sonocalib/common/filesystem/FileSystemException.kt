/*
 * Errors thrown by moveFile when a destination parent cannot be created or the rename fails.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

sealed class FileSystemException(override val message: String? = null) : Throwable(message) {
    data class FailedToCreateDirectory(override val message: String?) : FileSystemException(message)
    data class FailedToMove(override val message: String?) : FileSystemException(message)
}
