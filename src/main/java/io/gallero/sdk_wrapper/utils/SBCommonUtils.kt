package io.gallero.sdk_wrapper.utils

import android.os.Handler
import android.os.Looper

internal object SBCommonUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs [block] on the main thread, after what is already queued there.
     */
    fun runOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}
