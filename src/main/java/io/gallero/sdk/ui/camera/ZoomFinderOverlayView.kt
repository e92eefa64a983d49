/*
 * Finder overlay whose size follows a zoom level. Setting zoomLevel clamps it, stores it in a
 * ZoomFinderCoreMath and posts an inset recalculation for the measured size. That math hands the
 * insets to onRecalculateDelegate, which on the UI thread applies them as padding. It then tells
 * every registered UiZoomDelegate the zoom level, resizes content and redraws. Delegates are taken
 * from the parent's children on attach and dropped on detach.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.FinderMathRecalculateDelegate

class ZoomFinderOverlayView(context: Context, attr: AttributeSet?) : FinderOverlayView(context, attr) {

    /**
     * Keeps registration order and ignores duplicates.
     */
    private val cameraZoomDelegates = LinkedHashSet<UiZoomDelegate>()

    // Applies the recalculated insets on the UI thread
    override val onRecalculateDelegate: FinderMathRecalculateDelegate =
        FinderMathRecalculateDelegate { calculatedInset ->
            post {
                overlayTopPadding = calculatedInset.top
                overlayBottomPadding = calculatedInset.bottom
                overlayLeftPadding = calculatedInset.left
                overlayRightPadding = calculatedInset.right
                val uiZoomLevel = zoomLevel
                cameraZoomDelegates.forEach { it.setUiZoomLevel(uiZoomLevel) }
                resizeContentViews()
                initPaintAndRect()
                invalidate()
            }
        }

    /**
     * Declared after onRecalculateDelegate so that property is already set when it is assigned
     * here. Finder settings are read from the XML attributes.
     */
    private val zoomFinderCoreMath: ZoomFinderCoreMath = ZoomFinderCoreMath().apply {
        onRecalculateDelegate = this@ZoomFinderOverlayView.onRecalculateDelegate
        context.theme.obtainStyledAttributes(
            attr,
            R.styleable.FinderOverlayView,
            0,
            0
        ).also { typedArray ->
            initFinderMathFromXml(typedArray, this)
        }
    }

    override val finderMath: ZoomFinderCoreMath
        get() = zoomFinderCoreMath

    var zoomLevel: Float
        get() = finderMath.zoomLevel
        set(value) {
            // For example, 0.5 becomes 1 and 250 becomes 100.
            finderMath.zoomLevel = value.coerceIn(1f, 100f)
            post {
                calculateFinderViewSize()
            }
        }

    var zoomModeEnabled: Boolean = false

    fun addCameraZoomDelegate(delegate: UiZoomDelegate) {
        cameraZoomDelegates += delegate
        // A new delegate gets the current zoom level at once.
        delegate.setUiZoomLevel(zoomLevel)
    }

    fun removeCameraZoomDelegate(delegate: UiZoomDelegate) {
        cameraZoomDelegates -= delegate
    }

    override fun calculateFinderViewSize() {
        finderMath.calculateInsets(measuredWidth, measuredHeight)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only direct children of the parent that implement UiZoomDelegate are registered.
        val parentView = parent as ViewGroup
        val childCount = parentView.childCount

        for (i in 0 until childCount) {
            val child = parentView.getChildAt(i)
            if (child is UiZoomDelegate) {
                addCameraZoomDelegate(child)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cameraZoomDelegates.clear()
    }
}
