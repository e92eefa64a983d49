/*
 * Computes where a camera finder rectangle sits inside a measured view, given as insets from each
 * edge. calculateInsets is the entry point. For FIT_IN mode it first shrinks the measured area to
 * the visible preview frame. It then subtracts the finder insets and any safe-area space that
 * reaches past the preview's letterbox. Next it sizes the finder from an aspect ratio or a fixed
 * pixel size, and splits the leftover space using the alignment biases. The result goes to
 * onRecalculateDelegate and is copied into the overlay padding fields; recalculate and
 * setCameraParameters reuse the last measured size, so they need calculateInsets to have run with
 * real dimensions first.
 */
package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.geometry.AspectRatio
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Properties are plain mutable fields, so changing one recomputes nothing by itself; callers must
 * call recalculate or calculateInsets afterwards.
 */
open class FinderCoreMath : IFinderCoreMath {

    override var measuredWidth: Int = 0

    override var measuredHeight: Int = 0

    override var overlayBottomPadding: Int = 0

    override var overlayTopPadding: Int = 0

    override var overlayLeftPadding: Int = 0

    override var overlayRightPadding: Int = 0

    /**
     * A zero width or height here makes FIT_IN fall back to the measured aspect ratio, so the
     * preview frame then equals the measured size.
     */
    var initialPreviewWidth: Int = 0

    var initialPreviewHeight: Int = 0

    var initialPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN

    /**
     * When non-empty, only the first entry is used, and it takes priority over any fixed finder
     * size.
     */
    var requiredAspectRatiosInternal: List<AspectRatio>? = null

    var finderInsets: Insets = Insets.of(0,0,0,0)

    var safeAreaInsets: Insets = Insets.of(0,0,0,0)

    /**
     * Receives every result of calculateInsets. It is called before the overlay padding fields are
     * updated, so a delegate that reads them sees the previous values.
     */
    var onRecalculateDelegate: FinderMathRecalculateDelegate = object : FinderMathRecalculateDelegate {
        override fun onRecalculate(insets: Insets) {
            // No-op until a delegate is set
        }
    }

    /**
     * Used only when both fixed dimensions are positive and requiredAspectRatiosInternal is null
     * or empty; -1 keeps the aspect-ratio path.
     */
    var fixedFinderWidthInPx: Int = -1

    var fixedFinderHeightInPx: Int = -1

    /**
     * Not read by calculateInsets, which combines the two inset sets differently: per edge, it
     * takes the larger of the safe area and the preview letterbox.
     */
    val sumInsets: Insets
        get() = Insets.of(
            finderInsets.left + safeAreaInsets.left,
            finderInsets.top + safeAreaInsets.top,
            finderInsets.right + safeAreaInsets.right,
            finderInsets.bottom + safeAreaInsets.bottom
        )

    var verticalAlignment: FinderAlignment.Vertical = FinderAlignment.centerVertically

    var horizontalAlignment: FinderAlignment.Horizontal = FinderAlignment.centerHorizontally

    /**
     * Values of zero or less mean no cap in calculateTargetSize.
     */
    open var targetMaxWidth: Int = -1

    open var targetMaxHeight: Int = -1

    /**
     * Stores the preview parameters and recomputes at once with the previously measured size,
     * which is 0 x 0 before the first calculateInsets call.
     */
    override fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode) {
        initialPreviewWidth = previewWidth
        initialPreviewHeight = previewHeight
        initialPreviewMode = cameraPreviewMode
        recalculate()
    }

    override fun recalculate() {
        calculateInsets(measuredWidth, measuredHeight)
    }

    /**
     * @return Insets  == (Left: Width; Top: Height; Right: Width; Bottom: Height)
     * Left:	1	Top:  2
     *               -----------------
     *              :                 :
     *              :                 :
     *              :    -------------:
     *              :    :            :
     *              -------------------
     * Right: 3 Bottom: 4
     */
    open fun calculateInsets(
        measuredWidth: Int,
        measuredHeight: Int
    ): Insets {
        // Stored so that later recalculate calls reuse this size.
        this.measuredWidth = measuredWidth
        this.measuredHeight = measuredHeight

        val (previewFrameWidth, previewFrameHeight) = calculatePreviewFrameSize(
            measuredWidth,
            measuredHeight
        )

        // Preview edge paddings:
        val paddingVerticalPreviewEdge = (measuredHeight - previewFrameHeight) / 2
        // Integer halves, so an odd leftover drops one pixel. Example: a 1080 x 1920 view showing
        // a FIT_IN preview with width/height 0.75 gives a 1080 x 1440 frame, with 240 px above and
        // below.
        val paddingHorizontalPreviewEdge = (measuredWidth - previewFrameWidth) / 2

        // Finder paddings:
        val (paddingHorizontal, paddingVertical) = calculateTotalPaddingsFromPreviewEdges(
            paddingHorizontalPreviewEdge,
            paddingVerticalPreviewEdge
        )

        /*
         * X: width px (horizontal axis)
         * Y: height px (vertical axis)
         */
        val freeSpaceHorizontalPx = (previewFrameWidth - paddingHorizontal)
        // Space left for the finder inside the preview frame, after the finder insets and the part
        // of the safe area that extends past the letterbox.
        val freeSpaceVerticalPx = (previewFrameHeight - paddingVertical)

        // Aspect-ratio sizing runs unless both fixed dimensions are positive and no required ratio
        // is set.
        val result = if (fixedFinderWidthInPx <= 0 || fixedFinderHeightInPx <= 0 || !requiredAspectRatiosInternal.isNullOrEmpty()) {
            // Without a required ratio the finder takes the free space's own ratio, so it fills
            // the free area up to targetMaxWidth and targetMaxHeight.
            val targetAspectRatio = (requiredAspectRatiosInternal?.firstOrNull()?.let {
                (it.width / it.height).toDouble()
            } ?: (freeSpaceHorizontalPx.toDouble() / freeSpaceVerticalPx.toDouble()))
            val (finderWidthPx, finderHeightPx) = calculateTargetSize(
                targetAspectRatio,
                freeSpaceHorizontalPx,
                freeSpaceVerticalPx
            )
            // Each edge adds three parts: the alignment share of the leftover free space, the
            // larger of the safe area and the preview letterbox (these overlap, so only the bigger
            // one counts), and the finder inset.
            Insets.of(
                getLeftFinderPositionalPadding(freeSpaceHorizontalPx, finderWidthPx) + (max(safeAreaInsets.left, paddingHorizontalPreviewEdge)) + finderInsets.left,
                getTopFinderPositionalPadding(freeSpaceVerticalPx, finderHeightPx) + (max(safeAreaInsets.top, paddingVerticalPreviewEdge)) + finderInsets.top,
                getRightFinderPositionalPadding(freeSpaceHorizontalPx, finderWidthPx) + (max(safeAreaInsets.right, paddingHorizontalPreviewEdge)) + finderInsets.right,
                getBottomFinderPositionalPadding(freeSpaceVerticalPx, finderHeightPx) + (max(safeAreaInsets.bottom, paddingVerticalPreviewEdge)) + finderInsets.bottom
            )
        } else {
            Insets.of(
                getLeftFinderPositionalPadding(freeSpaceHorizontalPx, fixedFinderWidthInPx) + (max(safeAreaInsets.left, paddingHorizontalPreviewEdge)) + finderInsets.left,
                getTopFinderPositionalPadding(freeSpaceVerticalPx, fixedFinderHeightInPx) + (max(safeAreaInsets.top, paddingVerticalPreviewEdge)) + finderInsets.top,
                getRightFinderPositionalPadding(freeSpaceHorizontalPx, fixedFinderWidthInPx) + (max(safeAreaInsets.right, paddingHorizontalPreviewEdge)) + finderInsets.right,
                getBottomFinderPositionalPadding(freeSpaceVerticalPx, fixedFinderHeightInPx) + (max(safeAreaInsets.bottom, paddingVerticalPreviewEdge)) + finderInsets.bottom
            )
        }
        onRecalculateDelegate.onRecalculate(result)

        overlayLeftPadding = result.left
        overlayTopPadding = result.top
        overlayRightPadding = result.right
        overlayBottomPadding = result.bottom

        return result
    }

    /**
     * The four positional helpers halve the leftover (free space minus finder) and shift the bias
     * fraction of that half from one side to the other. Left and top add it while right and bottom
     * subtract it, so each pair still sums to twice the halved leftover. Example: free 1000 and
     * finder 600 with bias 0.5 give left 300 and right 100; bias 0 gives 200 each.
     */
    fun getLeftFinderPositionalPadding(freeSpaceHorizontal: Int, targetWidth: Int): Int {
        val positionalPadding = (freeSpaceHorizontal - targetWidth) / 2
        return positionalPadding + (horizontalAlignment.bias * positionalPadding).toInt()
    }

    fun getTopFinderPositionalPadding(freeSpaceVertical: Int, targetHeight: Int): Int {
        val positionalPadding = (freeSpaceVertical - targetHeight) / 2
        return positionalPadding + (verticalAlignment.bias * positionalPadding).toInt()
    }

    fun getRightFinderPositionalPadding(freeSpaceHorizontal: Int, targetWidth: Int): Int {
        val positionalPadding = (freeSpaceHorizontal - targetWidth) / 2
        return positionalPadding - (horizontalAlignment.bias * positionalPadding).toInt()
    }

    fun getBottomFinderPositionalPadding(freeSpaceVertical: Int, targetHeight: Int): Int {
        val positionalPadding = (freeSpaceVertical - targetHeight) / 2
        return positionalPadding - (verticalAlignment.bias * positionalPadding).toInt()
    }

    /**
     * Calculate camera preview frame width/height in pixels.
     *
     * @return Pair<Width: Int, Height: Int>
     */
    fun calculatePreviewFrameSize(
        measuredWidth: Int,
        measuredHeight: Int
    ): Pair<Int, Int> {
        // Outside FIT_IN the preview is treated as covering the whole measured view.
        var previewFrameWidth = measuredWidth
        var previewFrameHeight = measuredHeight
        if (initialPreviewMode == CameraPreviewMode.FIT_IN) {

            val imageAspectRatio: Double =
                if (initialPreviewWidth != 0 && initialPreviewHeight != 0) {
                    (initialPreviewWidth.toDouble()) / (initialPreviewHeight)
                } else {
                    (measuredWidth.toDouble()) / (measuredHeight)
                }

            val screenAspectRatio = (measuredWidth.toDouble()) / measuredHeight

            // If the screen is at least as wide as the image, the frame keeps full height and
            // narrows its width (side bars). Otherwise it keeps full width and shortens its height
            // (bars above and below). Example: an image ratio of 0.75 on a 1080 x 1920 screen
            // (0.5625) gives 1080 x 1440.
            if (!(screenAspectRatio < imageAspectRatio)) {
                previewFrameWidth = (measuredHeight * imageAspectRatio).toInt()
            }
            if (screenAspectRatio < imageAspectRatio) {
                previewFrameHeight = (measuredWidth / imageAspectRatio).toInt()
            }
        }

        return previewFrameWidth to previewFrameHeight
    }

    fun calculateTargetSize(
        targetAspectRatio: Double,
        finderWidth: Int,
        finderHeight: Int
    ): Pair<Int, Int> {
        // A ratio below 1 is sized from the height first; otherwise sizing starts from the width.
        // Each branch then shrinks to fit the free space and then the opposite max, keeping the
        // ratio up to rounding. Example: ratio 0.5 in 800 x 1000 free space with no caps gives 500
        // x 1000, and ratio 2 gives 800 x 400.
        var finderPixelSizeWidth: Int = finderWidth
        var finderPixelSizeHeight: Int = finderHeight

        if (targetAspectRatio < 1.0) {
            finderPixelSizeHeight = min(finderHeight, if (targetMaxHeight>0) targetMaxHeight else finderHeight)
            finderPixelSizeWidth = (finderPixelSizeHeight * targetAspectRatio).roundToInt()
            if (finderPixelSizeWidth > finderWidth) {
                finderPixelSizeWidth = finderWidth
                finderPixelSizeHeight = (finderWidth / targetAspectRatio).roundToInt()
            }
            if (finderPixelSizeWidth > targetMaxWidth && targetMaxWidth > 0) {
                finderPixelSizeWidth = targetMaxWidth
                finderPixelSizeHeight = (finderPixelSizeWidth / targetAspectRatio).roundToInt()
            }
        } else {
            finderPixelSizeWidth = min(finderWidth, if (targetMaxWidth>0) targetMaxWidth else finderWidth)
            finderPixelSizeHeight = (finderPixelSizeWidth / targetAspectRatio).roundToInt()
            if (finderPixelSizeHeight > finderHeight) {
                finderPixelSizeHeight = finderHeight
                finderPixelSizeWidth = (finderHeight * targetAspectRatio).roundToInt()
            }
            if (finderPixelSizeHeight > targetMaxHeight && targetMaxHeight > 0) {
                finderPixelSizeHeight = targetMaxHeight
                finderPixelSizeWidth = (finderPixelSizeHeight * targetAspectRatio).roundToInt()
            }
        }

        return finderPixelSizeWidth to finderPixelSizeHeight
    }

    /**
     * Adds the finder insets to only the part of each safe-area inset that exceeds the preview
     * letterbox on that axis, since the letterbox already keeps the finder off that area. Example:
     * a safe top of 300 with a 240 px letterbox adds 60.
     */
    fun calculateTotalPaddingsFromPreviewEdges(
        previewHorizontalPadding: Int,
        previewVerticalPadding: Int
    ): Pair<Int, Int> {
        // total horizontal:
        var totalHorizontalPadding =
            finderInsets.left + finderInsets.right
        totalHorizontalPadding += max(safeAreaInsets.left - previewHorizontalPadding, 0)
        totalHorizontalPadding += max(safeAreaInsets.right - previewHorizontalPadding, 0)

        // total vertical:
        var totalVerticalPadding =
            finderInsets.top+ finderInsets.bottom
        totalVerticalPadding += max(safeAreaInsets.top - previewVerticalPadding, 0)
        totalVerticalPadding += max(safeAreaInsets.bottom - previewVerticalPadding, 0)

        return totalHorizontalPadding to totalVerticalPadding
    }
}
