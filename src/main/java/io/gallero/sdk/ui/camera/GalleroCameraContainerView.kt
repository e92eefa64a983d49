package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.IFinderView
import io.gallero.sdk.ui.IFinderViewController
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandlerImpl

/**
 * The camera view for layouts: it creates the camera view of the type
 * [GalleroCameraViewConfigurationProvider] holds at its creation and hands every call to it. The
 * finder overlay is the view with the id of the finder_view_id attribute (finder_overlay by
 * default) in the same window.
 */
class GalleroCameraContainerView(context: Context, attrs: AttributeSet) : GalleroCameraWrapper(context, attrs),
    IFinderViewController {

    val cameraViewType: CameraViewType = GalleroCameraViewConfigurationProvider.cameraViewType

    private val finderViewId = FinderViewAttributeHandlerImpl(context, attrs).finderViewId

    /**
     * The finder overlay the camera crops frames to; null while detached or when there is none.
     */
    var finderView: IFinderView? = null
        private set

    init {
        val cameraView = when (val type = cameraViewType) {
            is CameraViewType.Mock -> GalleroMockCameraView(context, attrs, type)
            CameraViewType.CameraX -> GalleroCameraXView(context, attrs)
            CameraViewType.CwacCamera -> GalleroCameraView(context, attrs)
        }
        addView(cameraView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        galleroCameraView = cameraView
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        super.setCameraOpenCallback(ContainerOpenCallback(this, cameraOpenCallback))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        finderView = rootView.findViewById<View>(finderViewId) as? IFinderView
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        finderView = null
    }

    override fun setSafeAreaInset(left: Int?, top: Int?, right: Int?, bottom: Int?) {
        (finderView as? FinderOverlayView)?.setSafeAreaInset(left, top, right, bottom)
    }
}
