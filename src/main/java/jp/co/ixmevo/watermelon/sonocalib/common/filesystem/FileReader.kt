/*
 * Wraps a stream opened on construction; read returns the remaining bytes, or null once close has
 * run.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.filesystem

import java.io.Closeable
import java.io.File
import java.io.FileInputStream

class FileReader(path: String) : Closeable {
    private var inputStream: FileInputStream? = FileInputStream(File(path))

    fun read() = inputStream?.readBytes()

    override fun close() {
        inputStream?.close()
        inputStream = null
    }
}
