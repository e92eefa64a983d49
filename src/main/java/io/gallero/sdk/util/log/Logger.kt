package io.gallero.sdk.util.log

/**
 * The SDK's logging interface. A host may hand in its own through
 * GalleroBarcodeScannerSDKInitializer.logger().
 */
interface Logger {

    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun e(tag: String, msg: String?)

    fun logException(e: Throwable)

    /**
     * Logs the name of the method that calls it.
     */
    fun logMethod()
}
