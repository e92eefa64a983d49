package io.gallero.sdk.util.log

import android.content.Context
import android.util.Log

/**
 * Writes to android.util.Log; the default logger while logging is on.
 */
class DebugLog(context: Context) : Logger {

    private val tag = "GalleroSDK:" + context.packageName

    override fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    override fun logException(e: Throwable) {
        Log.e(tag, e.message ?: e.javaClass.name, e)
    }

    override fun logMethod() {
        // [0] is getStackTrace itself, [1] this method, [2] its caller.
        val caller = Thread.currentThread().stackTrace.getOrNull(2)
        Log.d(tag, caller?.let { "${it.className}.${it.methodName}" } ?: "unknown method")
    }
}
