package io.gallero.sdk.ui_v2.common.activity

import android.content.Intent

/**
 * Tells a screen at its start that it can't run and must end at once.
 */
interface TerminateCondition {

    /**
     * The reason to end the screen started with [intent], or null when it may run.
     */
    fun terminationReason(intent: Intent): String?
}
