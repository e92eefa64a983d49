/*
 * Declares what camera views such as the mock offer on top of the callback registration inherited
 * from ICameraCallbacks: the preview lifecycle, picture capture, and settings for focus, flash,
 * orientation, snapping quality and zoom.
 */
package io.gallero.sdk.ui.camera

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.ZoomRange

/**
 * What every camera view offers: preview, frames to frame handlers, pictures to picture
 * callbacks (ICameraCallbacks), and the camera's settings.
 */
interface IGalleroCameraView : ICameraCallbacks {

    fun startPreview()
    fun stopPreview()
    fun restartPreview()
    /**
     * The mock answers this with the two-argument form and isCapturedAutomatically false.
     */
    fun takePicture(acquireFocus: Boolean)
    fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean)

    fun autoFocus()
    fun continuousFocus()
    fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean)
    fun lockMinFocusDistance(lock: Boolean)

    fun useFlash(useFlash: Boolean)
    fun isFlashEnabled(): Boolean
    fun setShutterSound(enabled: Boolean)
    fun lockToLandscape(lockPicture: Boolean)
    fun lockToPortrait(lockPicture: Boolean)
    fun unlockOrientation()
    fun setCameraModule(cameraModule: CameraModule)
    fun setPreviewMode(mode: CameraPreviewMode)
    /**
     * In the mock, a positive fps becomes a delay of 1000 / fps milliseconds between frames.
     */
    fun setAnalyzerFpsLimit(fps: Float)
    fun setForceMaxSnappingQuality(enabled: Boolean)
    fun setForceMaxSnappingSize(enabled: Boolean)
    fun setSnappingAutoAdjustment(enabled: Boolean)
    fun setPhysicalZoom(zoomRatio: Float)
    fun setPhysicalZoomRange(zoomRange: ZoomRange)
    fun usePinchToZoom(usePinchToZoom: Boolean)
}
