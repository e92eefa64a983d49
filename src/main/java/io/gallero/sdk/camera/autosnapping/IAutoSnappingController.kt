package io.gallero.sdk.camera.autosnapping

/**
 * Takes pictures by itself when the conditions for a good one hold.
 */
interface IAutoSnappingController {

    /**
     * Told how an automatic snap progresses.
     */
    interface AutoSnappingStateListener {
        fun onAutoSnappingIn(milliseconds: Long)
        fun onAutoSnappingCanceled()
        fun onAutoSnappingFinished()
    }
}
