/*
 * Sizes a zoomable finder by turning a zoom level into insets inside the measured view. The base
 * height is the smaller of the fixed finder height and the preview frame height, multiplied by
 * zoomLevel. The width then follows the first required aspect ratio, or 6. The insets go to
 * onRecalculateDelegate and into the overlay padding fields, so set zoomLevel before calling
 * calculateInsets.
 */
package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ZoomFinderCoreMath : FinderCoreMath() {

    /**
     * Multiplies the base finder height.
     */
    var zoomLevel: Float = 1f

    companion object {
        private const val DEFAULT_HEIGHT = 100
        private const val DEFAULT_ASPECT_RATIO = 6.0
    }

    override fun calculateInsets(
        measuredWidth: Int,
        measuredHeight: Int
    ): Insets {
        this.measuredWidth = measuredWidth
        this.measuredHeight = measuredHeight

        val (previewFrameWidth, previewFrameHeight) = calculatePreviewFrameSize(measuredWidth, measuredHeight)
        // Half the gap between the view and the preview frame, used below as a minimum margin on
        // each side.
        val diffH = (measuredHeight - previewFrameHeight) / 2
        val diffW = (measuredWidth - previewFrameWidth) / 2

        val sumInsetsWidth = sumInsets.left + sumInsets.right
        val sumInsetsHeight = sumInsets.top + sumInsets.bottom

        val adjustedFrameWidth = previewFrameWidth - sumInsetsWidth
        val adjustedFrameHeight = previewFrameHeight - sumInsetsHeight

        // A non-positive fixed height falls back to 100 px.
        val oldFinderHeight = fixedFinderHeightInPx.takeIf { it > 0 }
                ?: DEFAULT_HEIGHT
        val minSize = min(
            oldFinderHeight,
            previewFrameHeight.takeIf { it > 0 } ?: DEFAULT_HEIGHT)

        // Example: a fixed width of 600 px and a minSize of 100 give 6, which matches the default
        // ratio 6.0, so zero insets are returned.
        val currentFinderRatio = fixedFinderWidthInPx / minSize

        // Ratio of the first required aspect ratio, or 6.0 when the list is null or empty.
        val newFinderRatio = requiredAspectRatiosInternal?.getOrNull(0)?.let {
            it.width / it.height
        } ?: DEFAULT_ASPECT_RATIO

        val requiredInsets = if (currentFinderRatio != newFinderRatio.toInt()) {

            // Example: minSize 100 and zoomLevel 2 give a height of 200 and, at ratio 6, a width
            // of 1200.
            var finderHeight = (minSize * zoomLevel).toInt()
            var finderWidth = (finderHeight * newFinderRatio).toInt()

            // Too wide for the frame: the width is clamped to the frame width minus the summed
            // insets, and the height is derived from it. For example, 900 / 6 gives 150.
            if (previewFrameWidth < finderWidth) {

                finderWidth = adjustedFrameWidth
                finderHeight = (adjustedFrameWidth / newFinderRatio).roundToInt()
            }

            // Each side gets its finder inset, plus half the leftover space, plus the larger of
            // its safe-area inset and the letterbox margin.
            val insetTop =
                    finderInsets.top + (adjustedFrameHeight - finderHeight) / 2 + max(safeAreaInsets.top, diffH)
            val insetBottom =
                    finderInsets.bottom + (adjustedFrameHeight - finderHeight) / 2 + max(safeAreaInsets.bottom, diffH)
            val insetLeft =
                    finderInsets.left + (adjustedFrameWidth - finderWidth) / 2 + max(safeAreaInsets.left, diffW)
            val insetRight =
                    finderInsets.right + (adjustedFrameWidth - finderWidth) / 2 + max(safeAreaInsets.right, diffW)

            Insets.of(insetLeft, insetTop, insetRight, insetBottom)
        } else {

            Insets.of(0, 0, 0, 0)
        }


        //set to delegate, so view can apply inset. and delegate sets directly to view
        onRecalculateDelegate.onRecalculate(requiredInsets)

        //set the new padding to view updates all other padding
        overlayLeftPadding = requiredInsets.left
        overlayTopPadding = requiredInsets.top
        overlayRightPadding = requiredInsets.right
        overlayBottomPadding = requiredInsets.bottom

        return requiredInsets
    }
}
