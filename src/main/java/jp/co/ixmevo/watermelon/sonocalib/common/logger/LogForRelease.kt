/*
 * Supplies a Napier Antilog that skips DEBUG entries and hands each other entry to the given
 * LogWriter as one formatted string.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.logger

import io.github.aakira.napier.Antilog
import io.github.aakira.napier.LogLevel

class LogForRelease(override val writer: LogWriter) : LogEngine {
    override val antilog: Antilog = object : Antilog() {
        override fun performLog(
            priority: LogLevel,
            tag: String?,
            throwable: Throwable?,
            message: String?
        ) {
            if (priority == LogLevel.DEBUG) return

            val logMessage = buildString {
                append("[$priority]")
                // A null tag gives "[WARNING] msg", while the tag "Net" gives "[WARNING] Net:
                // msg".
                append(tag?.let { " $it: " } ?: " ")
                append(message ?: "")
                append(throwable?.stackTraceToString()?.let { "\n$it" } ?: "")
            }
            writer.log(logMessage)
        }
    }

}
