package io.gallero.common.util

import io.gallero.sdk.util.log.Logger

/**
 * Keeps the logger that native modules log through, once native logging is enabled.
 */
object NativeLogger {

    @Volatile
    var logger: Logger? = null
        private set

    @JvmStatic
    fun setNativeLogger(logger: Logger) {
        this.logger = logger
    }
}
