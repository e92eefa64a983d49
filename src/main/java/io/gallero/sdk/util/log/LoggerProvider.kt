package io.gallero.sdk.util.log

/**
 * Holds the logger every SDK class logs through; a [StubLogger] until the initializer sets one.
 */
object LoggerProvider {

    @Volatile
    private var logger: Logger = StubLogger()

    @JvmStatic
    fun getLogger(): Logger = logger

    @JvmStatic
    fun setLogger(logger: Logger) {
        this.logger = logger
    }
}
