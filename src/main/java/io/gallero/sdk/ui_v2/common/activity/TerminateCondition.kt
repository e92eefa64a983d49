package io.gallero.sdk.ui_v2.common.activity

/**
 * Tells a screen at its start that it can't run and must end at once.
 */
interface TerminateCondition {

    /**
     * The reason to end, or null when the screen may run.
     */
    fun terminationReason(): String?
}
