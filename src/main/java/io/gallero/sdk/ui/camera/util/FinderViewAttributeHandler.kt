package io.gallero.sdk.ui.camera.util

/**
 * The id of the finder view a camera view works with.
 */
interface FinderViewAttributeHandler {
    val finderViewId: Int
}
