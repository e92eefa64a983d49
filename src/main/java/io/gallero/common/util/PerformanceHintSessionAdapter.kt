package io.gallero.common.util

import android.os.PerformanceHintManager

/**
 * Keeps the platform's PerformanceHintManager (API 31+) that performance hint sessions are made
 * from; null when the hint API is off or unavailable.
 */
object PerformanceHintSessionAdapter {

    @Volatile
    var performanceHintManager: PerformanceHintManager? = null
}
