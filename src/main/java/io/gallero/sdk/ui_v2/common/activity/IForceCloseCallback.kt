package io.gallero.sdk.ui_v2.common.activity

/**
 * Ends a running scanner from outside: without a result, or with the result it has so far.
 */
interface IForceCloseCallback {
    fun forceClose()
    fun submitCurrentResult()
}
