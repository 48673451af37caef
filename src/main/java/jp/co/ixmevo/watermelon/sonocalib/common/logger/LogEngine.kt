package jp.co.ixmevo.watermelon.sonocalib.common.logger

import io.github.aakira.napier.Antilog

/**
 * Pairs the Napier antilog with the writer that receives its output.
 */
interface LogEngine {

    /**
     * the antilog to use
     */
    val antilog: Antilog

    /**
     * the writer to use to output the message
     */
    val writer: LogWriter
}
