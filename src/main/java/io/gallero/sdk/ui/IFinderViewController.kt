package io.gallero.sdk.ui

/**
 * Controls a finder: the safe area insets keep it clear of views over the camera.
 */
interface IFinderViewController {

    /**
     * A null side keeps its current inset.
     */
    fun setSafeAreaInset(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null)
}
