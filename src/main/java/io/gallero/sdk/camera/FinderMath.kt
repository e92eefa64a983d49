package io.gallero.sdk.camera

import androidx.core.graphics.Insets

/**
 * Told of the finder insets each time the finder math recalculates them.
 */
fun interface FinderMathRecalculateDelegate {
    fun onRecalculate(insets: Insets)
}

/**
 * Places the finder in a view: from the view's measured size and the camera preview's size and
 * mode, it computes the overlay's padding around the finder.
 */
interface IFinderCoreMath {
    var measuredWidth: Int
    var measuredHeight: Int
    var overlayBottomPadding: Int
    var overlayTopPadding: Int
    var overlayLeftPadding: Int
    var overlayRightPadding: Int

    fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode)

    fun recalculate()
}

/**
 * A view that shows a finder placed by its finder math.
 */
interface IFinderView {
    fun getFinderCoreMath(): IFinderCoreMath
}
