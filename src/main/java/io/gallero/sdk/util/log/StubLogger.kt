package io.gallero.sdk.util.log

/**
 * Drops everything: the logger used while logging is off.
 */
class StubLogger : Logger {

    override fun d(tag: String, msg: String) {}

    override fun i(tag: String, msg: String) {}

    override fun e(tag: String, msg: String?) {}

    override fun logException(e: Throwable) {}

    override fun logMethod() {}
}
