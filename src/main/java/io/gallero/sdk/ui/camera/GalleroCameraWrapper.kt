/*
 * Wraps a camera view inside a FrameLayout and forwards each IGalleroCameraView call to the
 * delegate held in galleroCameraView. That delegate has to be assigned before most calls are made.
 * Most forwarding methods first run checkCameraView, which throws IllegalStateException while the
 * delegate is null. A few calls tolerate a missing delegate instead: getAttachedFrameHandler,
 * getDelayAfterFocusCompleteMs, setDelayAfterFocusCompleteMs and onDetachedFromWindow. When the
 * view leaves its window, the delegate's preview is stopped only if stopCameraOnDetach is true.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.ZoomRange

/**
 * Base class for camera view wrapper.
 * @param context Context from which the wrapper is instantiated.
 * @param attrs Attributes set via XML.
 */
abstract class GalleroCameraWrapper(context: Context, val attrs: AttributeSet) :
    FrameLayout(context, attrs), IGalleroCameraView {

    /**
     * Defaults to true, so detaching from the window stops the preview. Set it to false to leave
     * the delegate's preview running after detach.
     */
    var stopCameraOnDetach: Boolean = true
    /**
     * Receives every forwarded call. While it is null, every method that calls checkCameraView
     * throws instead of doing nothing.
     */
    var galleroCameraView: IGalleroCameraView? = null

    /**
     * Like the other checked forwarders, this throws when no delegate is set. Otherwise it passes
     * the argument through unchanged.
     */
    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        checkCameraView()
        galleroCameraView?.addCameraStateCallback(cameraStateCallback)
    }


    override fun addFrameHandler(frameHandler: FrameHandler) {
        checkCameraView()
        galleroCameraView?.addFrameHandler(frameHandler)
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        checkCameraView()
        galleroCameraView?.addPictureCallback(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        checkCameraView()
        galleroCameraView?.addTakePictureCallback(cameraTakePictureCallback)
    }

    override fun autoFocus() {
        checkCameraView()
        galleroCameraView?.autoFocus()
    }

    override fun continuousFocus() {
        checkCameraView()
        galleroCameraView?.continuousFocus()
    }

    /**
     * No check is made here, so this returns null both when no delegate is set and when the
     * delegate has no handler of that class.
     */
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? =
        galleroCameraView?.getAttachedFrameHandler(clazz)

    /**
     * Reports 0 when no delegate is set instead of throwing.
     */
    override fun getDelayAfterFocusCompleteMs(): Long =
        galleroCameraView?.getDelayAfterFocusCompleteMs() ?: 0L

    override fun isFlashEnabled(): Boolean {
        checkCameraView()
        return galleroCameraView?.isFlashEnabled() ?: false
    }

    /**
     * This is the shared guard behind most forwarders. Because it throws when the delegate is
     * null, the safe calls that follow it do not silently skip work in that case.
     */
    fun checkCameraView() {
        if (galleroCameraView == null) {
            throw IllegalStateException("CameraView is not set")
        }
    }

    override fun lockMinFocusDistance(lock: Boolean) {
        checkCameraView()
        galleroCameraView?.lockMinFocusDistance(lock)
    }

    override fun lockToLandscape(lockPicture: Boolean) {
        checkCameraView()
        galleroCameraView?.lockToLandscape(lockPicture)
    }

    override fun lockToPortrait(lockPicture: Boolean) {
        checkCameraView()
        galleroCameraView?.lockToPortrait(lockPicture)
    }

    /**
     * Uses a safe call without checkCameraView, so detaching a wrapper that never received a
     * delegate does not throw. The preview is stopped before the superclass handles the detach.
     */
    public override fun onDetachedFromWindow() {
        if (stopCameraOnDetach) {
            galleroCameraView?.stopPreview()
        }
        super.onDetachedFromWindow()
    }

    /**
     * Removal is forwarded as is, so what happens with an unregistered callback depends on the
     * delegate.
     */
    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        checkCameraView()
        galleroCameraView?.removeCameraStateCallback(cameraStateCallback)
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        checkCameraView()
        galleroCameraView?.removeFrameHandler(frameHandler)
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        checkCameraView()
        galleroCameraView?.removePictureCallback(pictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        checkCameraView()
        galleroCameraView?.removeTakePictureCallback(cameraTakePictureCallback)
    }

    override fun restartPreview() {
        checkCameraView()
        galleroCameraView?.restartPreview()
    }

    override fun setAnalyzerFpsLimit(fps: Float) {
        checkCameraView()
        galleroCameraView?.setAnalyzerFpsLimit(fps)
    }

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        checkCameraView()
        galleroCameraView?.setAutoFocusOnTouch(autoFocusOnTouch)
    }

    /**
     * Forwards the module choice. Whether it affects a running preview is decided by the delegate.
     */
    override fun setCameraModule(cameraModule: CameraModule) {
        checkCameraView()
        galleroCameraView?.setCameraModule(cameraModule)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        checkCameraView()
        galleroCameraView?.setCameraOpenCallback(cameraOpenCallback)
    }

    override fun setCaptureCallback(captureCallback: CaptureCallback?) {
        checkCameraView()
        galleroCameraView?.setCaptureCallback(captureCallback)
    }

    /**
     * Unlike its neighbours, this skips checkCameraView, so the value is dropped silently when no
     * delegate is set. A later getDelayAfterFocusCompleteMs then returns 0.
     */
    override fun setDelayAfterFocusCompleteMs(value: Long) {
        galleroCameraView?.setDelayAfterFocusCompleteMs(value)
    }

    override fun setForceMaxSnappingQuality(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setForceMaxSnappingQuality(enabled)
    }

    override fun setForceMaxSnappingSize(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setForceMaxSnappingSize(enabled)
    }

    override fun setPhysicalZoom(zoomRatio: Float) {
        checkCameraView()
        galleroCameraView?.setPhysicalZoom(zoomRatio)
    }

    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        checkCameraView()
        galleroCameraView?.setPhysicalZoomRange(zoomRange)
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        checkCameraView()
        galleroCameraView?.setPreviewMode(mode)
    }

    override fun setShutterSound(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setShutterSound(enabled)
    }

    override fun setSnappingAutoAdjustment(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setSnappingAutoAdjustment(enabled)
    }

    /**
     * Throws before reaching the delegate if none is set, so preview cannot start without one.
     */
    override fun startPreview() {
        checkCameraView()
        galleroCameraView?.startPreview()
    }

    override fun stopPreview() {
        checkCameraView()
        galleroCameraView?.stopPreview()
    }

    /**
     * The one-argument overload. It does not pass on whether the capture was automatic; the
     * two-argument overload below does.
     */
    override fun takePicture(acquireFocus: Boolean) {
        checkCameraView()
        galleroCameraView?.takePicture(acquireFocus)
    }

    override fun unlockOrientation() {
        checkCameraView()
        galleroCameraView?.unlockOrientation()
    }

    override fun useFlash(useFlash: Boolean) {
        checkCameraView()
        galleroCameraView?.useFlash(useFlash)
    }

    override fun usePinchToZoom(usePinchToZoom: Boolean) {
        checkCameraView()
        galleroCameraView?.usePinchToZoom(usePinchToZoom)
    }

    /**
     * Passes isCapturedAutomatically to the delegate along with the focus flag.
     */
    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        checkCameraView()
        galleroCameraView?.takePicture(acquireFocus, isCapturedAutomatically)
    }
}
