package jp.co.ixmevo.watermelon.sonocalib.common.logger

/**
 * A logger facade.
 * Call [Logger.initialize] to set up the [LogEngine] used for logging.
 */
class Logger {
    /**
     * Empty companion so that extensions such as initialize can attach to Logger.
     */
    companion object
}
