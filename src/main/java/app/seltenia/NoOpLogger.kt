package app.seltenia

import logging.LogHub

/**
 * Default implementation of [LogHub]
 *
 * @suppress
 */
class NoOpLogger : LogHub {
    /**
     * Fallback returned by ConsentDependencies.logger when none is set; all messages are
     * discarded.
     */
    override fun logWarning(message: String, e: Throwable?) {
        // do nothing
    }

    override fun logInfo(message: String, e: Throwable?) {
        // do nothing
    }

    override fun logDebug(message: String, e: Throwable?) {
        // do nothing
    }
}
