/*
 * Opens a truncating output stream at construction, first creating missing parent directories and
 * the file; write and close do nothing once the stream is closed.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

class FileWriter(path: String): Closeable {
    private var outputStream: FileOutputStream? = null

    init {
        val file = File(path)
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        if (!file.exists()){
            file.createNewFile()
        }
        outputStream = FileOutputStream(file)
    }

    fun write(bytes: ByteArray) {
        outputStream?.write(bytes)
    }

    override fun close() {
        outputStream?.close()
        outputStream = null
    }
}
