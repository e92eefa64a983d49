/*
 * Runs the legacy camera: it opens the camera, applies the stored flash, focus and zoom settings,
 * turns each NV21 preview frame into an upright bitmap on one background thread and hands it to
 * the frame handlers. Pictures move `state` from IDLE to PENDING_SHOOT while autofocus runs, or
 * straight to SHOOTING, and back to IDLE when the JPEG arrives. That JPEG is decoded lazily and
 * passed to every picture callback. Setters store their value in a field and reapply it through
 * applyParameters only when a camera is open; otherwise the value takes effect in onCameraOpened.
 * Callback registration is delegated to one CameraCallbacks instance, which this class also reads
 * directly.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet

import io.gallero.sdk.base.R
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.RawImageLoadOptions
import io.gallero.sdk.ui.camera.CameraCallbacks
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.ICameraCallbacks
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.util.ImageUtils
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.ShutterSound

import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The legacy camera view (CameraViewType.CwacCamera): preview frames go to the frame handlers,
 * pictures to the picture callbacks. A picture taken with focus waits for the autofocus
 * (GalleroCameraViewAutofocusCallback) and the delay after it.
 */
@Suppress("DEPRECATION")
class GalleroCameraView private constructor(
    context: Context,
    attrs: AttributeSet?,
    private val callbacks: CameraCallbacks
) : CameraView(context, attrs), IGalleroCameraView, ICameraCallbacks by callbacks {

    /**
     * The private constructor lets the delegate and the `callbacks` field be the same
     * CameraCallbacks object.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, CameraCallbacks())

    /**
     * takePicture accepts only IDLE; PENDING_SHOOT lasts while autofocus runs, and SHOOTING lasts
     * from performShoot until the JPEG callback.
     */
    enum class State {
        IDLE,
        PENDING_SHOOT,
        SHOOTING
    }

    @JvmField
    var state = State.IDLE

    @JvmField
    val logger: Logger = LoggerProvider.getLogger()

    /**
     * A single thread runs frame conversion and picture delivery in order, so a picture is never
     * delivered while a frame is still being converted.
     */
    private val frameExecutor = Executors.newSingleThreadExecutor()
    /**
     * True from the moment a frame is claimed until its conversion ends; preview frames that
     * arrive meanwhile are dropped, so no more than one frame waits or runs.
     */
    private val analysing = AtomicBoolean(false)
    /**
     * Set in takePicture and read later in deliverPicture on the executor thread.
     */
    private var capturedAutomatically = false
    private var previewMode = CameraPreviewMode.FILL_IN
    private var cameraModule = CameraModule.BACK
    private var flashEnabled = false
    private var shutterSoundEnabled = false
    private var minFocusDistanceLocked = false
    private var zoomRange = ZoomRange()
    private var zoomRatio = 1f
    /**
     * Read once here and copied into every Frame.
     */
    private val defaultFinderInnerThreshold = resources.getDimensionPixelSize(R.dimen.default_finder_inner_threshold)
    private val defaultFinderOuterThreshold = resources.getDimensionPixelSize(R.dimen.default_finder_outer_threshold)

    /**
     * Null when the parent is not a GalleroCameraContainerView or it has no finder view; the null
     * is passed on to CameraImageUtils as it is.
     */
    private val finderMath
        get() = (parent as? GalleroCameraContainerView)?.finderView?.getFinderCoreMath()

    override fun startPreview() {
        openAndPreview()
        callbacks.cameraStateCallbacks.forEach { it.onResume() }
        callbacks.cameraOpenCallback?.onCameraOpened()
    }

    /**
     * A shot still waiting for autofocus is abandoned here; a shot in SHOOTING keeps its state
     * until its JPEG callback.
     */
    override fun stopPreview() {
        if (state == State.PENDING_SHOOT) {
            state = State.IDLE
        }
        closeCamera()
        callbacks.cameraStateCallbacks.forEach { it.onPause() }
    }

    override fun restartPreview() {
        stopPreview()
        startPreview()
    }

    /**
     * The stored settings are applied before frames start, so the first preview frame already uses
     * them.
     */
    override fun onCameraOpened(camera: Camera) {
        applyParameters(camera)
        camera.setPreviewCallback { data, previewCamera -> onPreviewFrame(data, previewCamera) }
    }

    /**
     * Reads the parameters, changes them and writes them back; flash and focus modes the device
     * doesn't list are left as they are.
     */
    private fun applyParameters(camera: Camera) {
        val parameters = camera.parameters
        if (parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
            parameters.flashMode = if (flashEnabled) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        }
        val focusMode = if (minFocusDistanceLocked) Camera.Parameters.FOCUS_MODE_MACRO else Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        if (parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        if (parameters.isZoomSupported) {
            // Zoom ratios are listed in hundredths, one per zoom step.
            val wanted = (zoomRatio.coerceIn(zoomRange.minZoomRatio, zoomRange.maxZoomRatio) * 100).toInt()
            // Picks the index of the nearest listed ratio, for example zoomRatio 2.0 with a range
            // of 1 to 4 gives 200, and ratios [100, 150, 200, 300] give index 2; an empty list
            // gives 0.
            parameters.zoom = parameters.zoomRatios.indices.minByOrNull { abs(parameters.zoomRatios[it] - wanted) } ?: 0
        }
        camera.parameters = parameters
    }

    /**
     * Preview frames come as NV21: the Y plane, then V and U interleaved at half resolution.
     */
    private fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val handlers = callbacks.frameHandlers()
        // compareAndSet claims the single processing slot; if a frame already holds it, this frame
        // is dropped.
        if (handlers.isEmpty() || !analysing.compareAndSet(false, true)) {
            return
        }
        // Size and rotation are read on the callback thread, so the executor works with the values
        // that belong to this frame.
        val size = camera.parameters.previewSize
        val rotation = orientationDegrees
        frameExecutor.execute {
            try {
                val width = size.width
                val height = size.height
                val planes = ByteBuffer.wrap(data)
                // The VU block starts after the width*height Y bytes, with V at offset 0 and U at
                // offset 1, each with pixel stride 2 and row stride width; for 640x480, pixel (row
                // 3, column 5) reads U at 307200 + 1 + 1*640 + 2*2.
                val vu = { offset: Int -> (planes.duplicate().position(width * height + offset) as ByteBuffer).slice() }
                // Front camera frames are mirrored, so their rows are read from the right
                // (TOP_RIGHT) before the rotation is applied.
                val mirrored = cameraModule == CameraModule.FRONT
                val image = ImageRef.yuv420ToBitmap(
                    planes, width, 1, vu(1), width, 2, vu(0), width, 2, width, height,
                    RawImageLoadOptions(if (mirrored) ImageOrigin.TOP_RIGHT else ImageOrigin.TOP_LEFT, ImageUtils.toImageRotation(rotation))
                )
                // The finder is computed on the upright image size, after the rotation.
                val finder = CameraImageUtils.finderRect(finderMath, image.width, image.height, previewMode)
                // The lambda builds one Frame for each crop; this.width and this.height are the
                // view's size and are compared with the image size to get the visible part.
                CameraImageUtils.deliverFrame(image, handlers, finder) { imageRef, crop ->
                    FrameHandler.Frame(
                        imageRef = imageRef,
                        frameCroppingArea = crop,
                        screenFrameWidth = width,
                        screenFrameHeight = height,
                        imageRotation = rotation,
                        cameraViewRectRelative = CameraImageUtils.calculateVisibleRectF(this.width, this.height, image.width, image.height, previewMode),
                        defaultFinderInnerThreshold = defaultFinderInnerThreshold,
                        defaultFinderOuterThreshold = defaultFinderOuterThreshold,
                        cameraModule = cameraModule,
                        mirroredFrame = mirrored
                    )
                }
            } catch (e: Exception) {
                logger.logException(e)
            } finally {
                // Frees the slot even when the conversion throws, so later frames are not blocked.
                analysing.set(false)
            }
        }
    }

    override fun takePicture(acquireFocus: Boolean) = takePicture(acquireFocus, false)

    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        // A second call during autofocus or shooting, or with no camera open, is cancelled rather
        // than queued.
        if (camera == null || state != State.IDLE) {
            notifyTakePictureCancelled()
            return
        }
        capturedAutomatically = isCapturedAutomatically
        if (acquireFocus) {
            state = State.PENDING_SHOOT
            autoFocus(GalleroCameraViewAutofocusCallback(this))
        } else {
            performShoot()
        }
    }

    fun performShoot() {
        // The camera may have closed while autofocus ran; the shot then ends in IDLE with a
        // cancellation.
        val camera = camera ?: run {
            state = State.IDLE
            notifyTakePictureCancelled()
            return
        }
        state = State.SHOOTING
        if (shutterSoundEnabled) {
            MainScope().launch { ShutterSound.play(context, R.raw.bleep) }
        }
        // The rotation is captured when the shutter fires, not when the JPEG arrives.
        val rotation = orientationDegrees
        // The platform stops the preview after a picture, so the JPEG callback restarts it and
        // hands the decoding work to the executor.
        camera.takePicture({ callbacks.captureCallback?.onImageCaptured() }, null) { data, pictureCamera ->
            state = State.IDLE
            pictureCamera.startPreview()
            frameExecutor.execute { deliverPicture(data, rotation) }
        }
    }

    private fun deliverPicture(data: ByteArray, rotation: Int) {
        val image = ImageRef.fromEncodedBuffer(data, BufferImageLoadOptions(BufferLoadMode.LAZY))
        // Finder corners use the current preview size; with no open camera the list is empty.
        val cachedSizes = camera?.parameters?.previewSize
            ?.let { CameraImageUtils.finderCorners(finderMath, it.width, it.height, previewMode) }
            ?: emptyList()
        // Every picture callback receives the same lazily decoded ImageRef.
        callbacks.pictureCallbacks.forEach { it.onPictureTakenInternal(image, rotation, cachedSizes, capturedAutomatically) }
    }

    fun notifyTakePictureCancelled() = callbacks.notifyTakePictureCancelled(this)

    override fun autoFocus() = autoFocus(null)

    override fun continuousFocus() {
        // Stops any autofocus run that is in progress.
        camera?.cancelAutoFocus()
    }

    override fun lockMinFocusDistance(lock: Boolean) {
        minFocusDistanceLocked = lock
        camera?.let(::applyParameters)
    }

    override fun useFlash(useFlash: Boolean) {
        flashEnabled = useFlash
        camera?.let(::applyParameters)
    }

    override fun isFlashEnabled(): Boolean = flashEnabled

    override fun setShutterSound(enabled: Boolean) {
        shutterSoundEnabled = enabled
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        this.cameraModule = cameraModule
        // Front also makes onPreviewFrame mark frames as mirrored.
        cameraFacing = if (cameraModule == CameraModule.FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        previewMode = mode
    }

    override fun setPhysicalZoom(zoomRatio: Float) {
        this.zoomRatio = zoomRatio
        camera?.let(::applyParameters)
    }

    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        // Only stored here; the new range clamps the zoom the next time applyParameters runs.
        this.zoomRange = zoomRange
    }

    // The legacy camera keeps the display's orientation, its frame rate, its picture size and
    // exposure, and has no pinch zoom or touch focus.
    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {}
    override fun lockToLandscape(lockPicture: Boolean) {}
    override fun lockToPortrait(lockPicture: Boolean) {}
    override fun unlockOrientation() {}
    override fun setAnalyzerFpsLimit(fps: Float) {}
    override fun setForceMaxSnappingQuality(enabled: Boolean) {}
    override fun setForceMaxSnappingSize(enabled: Boolean) {}
    override fun setSnappingAutoAdjustment(enabled: Boolean) {}
    override fun usePinchToZoom(usePinchToZoom: Boolean) {}
}
