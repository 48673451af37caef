package jp.co.ixmevo.watermelon.sonocalib.common.logger

/**
 * Receives each formatted message, including any appended stack trace.
 */
interface LogWriter {
    /**
     * a user can log message in his implementation
     */
    fun log(message: String)
}
