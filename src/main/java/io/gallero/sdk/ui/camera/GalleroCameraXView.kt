/*
 * Runs a CameraX preview, frame analysis and still capture, bound to a private lifecycle owner
 * instead of the host's lifecycle. startPreview starts that lifecycle and asynchronously obtains
 * the camera provider, and bindCamera then builds the three use cases with one target rotation and
 * binds them. stopPreview and onDetachedFromWindow move the lifecycle back. Frame handlers go to a
 * FrameAnalyzer on a single-thread analysis executor, and captures finish on another single-thread
 * executor. Most other ICameraCallbacks calls are delegated to a per-view CameraCallbacks.
 * Settings kept in fields take effect at the next bind, or right away when a camera is already
 * bound.
 */
package io.gallero.sdk.ui.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.hardware.camera2.CaptureRequest
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.widget.FrameLayout

import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle

import io.gallero.sdk.base.R
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.image.ImageProcessor
import io.gallero.sdk.ui.FadeAnimationView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.ShutterSound

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Told of the zoom ratio a pinch set.
 */
fun interface PinchToZoomListener {
    fun onPinchedToValue(zoomRatio: Float)
}

/**
 * @property saveDebugFramesSequence save each analysed frame (CameraImageUtils.saveFramesSequence)
 */
data class CameraDebugConfig(
    var saveDebugFramesSequence: Boolean = false
)

/**
 * The CameraX camera view: preview, frame analysis for the frame handlers (FrameAnalyzer) and
 * picture capture for the picture callbacks (PictureCapturedCallback), bound to its own
 * lifecycle, which startPreview and stopPreview move.
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class GalleroCameraXView private constructor(
    context: Context,
    attrs: AttributeSet?,
    private val callbacks: CameraCallbacks
) : FrameLayout(context, attrs), IGalleroCameraView, ICameraCallbacks by callbacks {

    /**
     * Each view gets its own CameraCallbacks, so registrations are never shared between views.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, CameraCallbacks())

    companion object {
        /** The device angles the orientation listener snaps to. */
        @JvmField
        val rotationDegrees = intArrayOf(0, 90, 180, 270)
    }

    @JvmField
    internal val logger: Logger = LoggerProvider.getLogger()

    /**
     * Null until bindCamera runs; focus, torch and zoom calls made through it do nothing until
     * then.
     */
    @JvmField
    internal var camera: Camera? = null

    /**
     * Null before the first bind, in which case takePicture reports a cancellation instead of
     * capturing.
     */
    @JvmField
    internal var imageCapture: ImageCapture? = null

    @JvmField
    internal var imageAnalysis: ImageAnalysis? = null

    /**
     * One thread each, so frames are analysed one at a time and captures finish in order; both
     * executors are shut down in onDetachedFromWindow.
     */
    internal val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    internal val captureExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val previewView: PreviewView
    internal val flashView: FadeAnimationView

    /**
     * setPhysicalZoom clamps requested ratios to this range.
     */
    internal var physicalZoomRange = ZoomRange()
    internal var pinchToZoomListener: PinchToZoomListener? = null
    internal var snapAnimationEnabled = true
    /**
     * Reads through to the delegate, so a later setCaptureCallback is seen right away.
     */
    internal val captureCallback: CaptureCallback? get() = callbacks.captureCallback
    internal val pictureCallbacks: Set<BasePictureCallback> get() = callbacks.pictureCallbacks
    /**
     * Maps each registered callback to its lifecycle observer so removal can find the observer.
     * These overrides do not use the cameraStateCallbacks set in CameraCallbacks.
     */
    private val cameraStateCallbacks = LinkedHashMap<CameraStateCallback, CameraStateCallbackWrapper>()

    /** The finder's corners relative to the last analysed frame, clockwise from top left. */
    @Volatile
    internal var cachedSizes: List<PointF> = emptyList()

    /**
     * Set by each takePicture just before the capture starts.
     */
    internal var capturedAutomatically = false
    internal var previewMode = CameraPreviewMode.FILL_IN
    internal var cameraModule = CameraModule.BACK
    /**
     * Analysed frames are mirrored only for the front camera.
     */
    internal val mirrorAnalyzerFrame: Boolean get() = cameraModule == CameraModule.FRONT
    internal val debugConfig = CameraDebugConfig()
    internal val defaultFinderInnerThreshold = resources.getDimensionPixelSize(R.dimen.default_finder_inner_threshold)
    internal val defaultFinderOuterThreshold = resources.getDimensionPixelSize(R.dimen.default_finder_outer_threshold)
    internal val imageProcessor = ImageProcessor()
    /**
     * Null until setAnalyzerFpsLimit sets it.
     */
    internal var analyzerFpsLimit: Float? = null

    /**
     * Its state, which startPreview, stopPreview and onDetachedFromWindow move, decides whether
     * the bound use cases run.
     */
    private val lifecycleOwner = CustomCameraLifecycleOwner()
    private val frameAnalyzer = FrameAnalyzer(this)
    private val orientationListener = CameraOrientationListener(this, context)
    private val scaleGestureDetector = ScaleGestureDetector(context, PinchToZoomScaleListener(this))
    private var flashEnabled = false
    private var shutterSoundEnabled = false
    private var pinchToZoomEnabled = false
    private var autoFocusOnTouch = false
    private var minFocusDistanceLocked = false
    private var orientationLocked = false
    private var maxQuality = false

    init {
        // The layout must be inflated before requireViewById, which throws when an id is missing.
        inflate(context, R.layout.gallero_camerax_view, this)
        previewView = ViewCompat.requireViewById(this, R.id.camera_preview_view)
        flashView = ViewCompat.requireViewById(this, R.id.flashView)
    }

    /**
     * Null when the parent is not a GalleroCameraContainerView or it has no finder view; otherwise
     * the finder's geometry is mapped into frame coordinates.
     */
    internal fun calculateFinderRectF(frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): RectF? =
        (parent as? GalleroCameraContainerView)?.finderView?.getFinderCoreMath()?.let {
            CameraImageUtils.calculateFinderRectF(it, frameWidth, frameHeight, previewMode)
        }

    /**
     * Uses this view's current size together with the frame size to find the part of the frame the
     * preview shows.
     */
    internal fun calculateVisibleRectF(frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): RectF =
        CameraImageUtils.calculateVisibleRectF(width, height, frameWidth, frameHeight, previewMode)

    internal fun notifyTakePictureCancelled() = callbacks.notifyTakePictureCancelled(this)

    override fun startPreview() {
        // Starts the lifecycle before the asynchronous bind, so the bind attaches use cases to a
        // started owner.
        lifecycleOwner.startCamera()
        if (!orientationLocked) {
            orientationListener.enable()
        }
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor once the provider is ready, so bindCamera always
        // runs on the main thread.
        providerFuture.addListener({
            try {
                bindCamera(providerFuture.get())
            } catch (e: Exception) {
                logger.e("GalleroCameraXView", "Camera could not be opened: ${e.message}")
                logger.logException(e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    @androidx.annotation.OptIn(ExperimentalCamera2Interop::class)
    private fun bindCamera(provider: ProcessCameraProvider) {
        val selector = if (cameraModule == CameraModule.FRONT) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        // The sensor orientation comes from the first camera info the selector accepts, and is
        // null when none matches.
        val sensorOrientation = provider.availableCameraInfos.firstOrNull { selector.filter(listOf(it)).isNotEmpty() }
            ?.let { Camera2CameraInfo.from(it).getCameraCharacteristic<Int>(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION) }
        // A view with no display, such as one that is not attached, falls back to ROTATION_0.
        val rotation = display?.let { GalleroCameraXConfigProvider.getCameraTargetRotation(it, sensorOrientation) } ?: Surface.ROTATION_0
        val preview = Preview.Builder().setTargetRotation(rotation).build().also { it.surfaceProvider = previewView.surfaceProvider }
        // Capture mode and flash mode are read here, so a later change to maxQuality takes effect
        // only at the next bind.
        imageCapture = ImageCapture.Builder()
            .setTargetRotation(rotation)
            .setCaptureMode(if (maxQuality) ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY else ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .build()
        // Frames that arrive while the analyzer is busy are dropped, and only the newest waits.
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetRotation(rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also { it.setAnalyzer(analysisExecutor, frameAnalyzer) }
        // Unbinds every use case bound to the process-wide provider before binding the new ones.
        provider.unbindAll()
        camera = provider.bindToLifecycle(lifecycleOwner, selector, preview, imageCapture, imageAnalysis)
        // Reapplies the stored focus lock to the newly bound camera.
        lockMinFocusDistance(minFocusDistanceLocked)
        callbacks.cameraOpenCallback?.onCameraOpened()
    }

    override fun stopPreview() {
        orientationListener.disable()
        // Stops only a lifecycle that has reached at least CREATED.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            lifecycleOwner.stopCamera()
        }
    }

    override fun restartPreview() {
        // Stopping and starting again rebinds, which applies the stored camera module, quality and
        // flash settings.
        stopPreview()
        startPreview()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            lifecycleOwner.destroyCamera()
        }
        // After shutdown the executors accept no more analysis or capture work.
        analysisExecutor.shutdown()
        captureExecutor.shutdown()
    }

    override fun takePicture(acquireFocus: Boolean) = takePicture(acquireFocus, false)

    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        // With nothing bound, a cancellation is posted to the take-picture callbacks and nothing
        // is captured.
        val capture = imageCapture ?: return notifyTakePictureCancelled()
        capturedAutomatically = isCapturedAutomatically
        if (shutterSoundEnabled) {
            // The sound plays in its own main-thread coroutine, and the capture does not wait for
            // it.
            MainScope().launch { ShutterSound.play(context, R.raw.bleep) }
        }
        // The result goes to PictureCapturedCallback on the capture executor, not on the main
        // thread.
        capture.takePicture(captureExecutor, PictureCapturedCallback(this))
    }

    /**
     * Frame handlers live in the analyzer rather than the delegate, so analysis sees them
     * directly.
     */
    override fun addFrameHandler(frameHandler: FrameHandler) = frameAnalyzer.addFrameHandler(frameHandler)

    override fun removeFrameHandler(frameHandler: FrameHandler) = frameAnalyzer.removeFrameHandler(frameHandler)

    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? = frameAnalyzer.getFrameHandler(clazz)

    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        val wrapper = CameraStateCallbackWrapper(cameraStateCallback)
        cameraStateCallbacks[cameraStateCallback] = wrapper
        // The wrapper observes the private lifecycle, so the callback follows the camera's start
        // and stop transitions.
        lifecycleOwner.lifecycle.addObserver(wrapper)
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        cameraStateCallbacks.remove(cameraStateCallback)?.let { lifecycleOwner.lifecycle.removeObserver(it) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pinchToZoomEnabled) {
            // The pinch detector receives touch events only while pinch-to-zoom is on.
            scaleGestureDetector.onTouchEvent(event)
        }
        // A tap focuses when the finger lifts, unless the lift ends a pinch.
        if (autoFocusOnTouch && event.action == MotionEvent.ACTION_UP && !scaleGestureDetector.isInProgress) {
            focusAt(event.x, event.y)
        }
        // Touches are consumed only while at least one of the two features is on.
        return pinchToZoomEnabled || autoFocusOnTouch
    }

    private fun focusAt(x: Float, y: Float) {
        // Turns view coordinates into a metering point that follows the preview's scaling.
        val point = previewView.meteringPointFactory.createPoint(x, y)
        camera?.cameraControl?.startFocusAndMetering(FocusMeteringAction.Builder(point).build())
    }

    /**
     * Focuses on the centre of the view.
     */
    override fun autoFocus() = focusAt(width / 2f, height / 2f)

    /**
     * Clears any focus and metering regions that a tap or autoFocus set.
     */
    override fun continuousFocus() {
        camera?.cameraControl?.cancelFocusAndMetering()
    }

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        this.autoFocusOnTouch = autoFocusOnTouch
    }

    /**
     * A locked camera keeps its focus at the shortest distance it can focus at.
     */
    @androidx.annotation.OptIn(ExperimentalCamera2Interop::class)
    override fun lockMinFocusDistance(lock: Boolean) {
        // Stored before the null check, so bindCamera can apply it once a camera exists.
        minFocusDistanceLocked = lock
        val camera = camera ?: return
        // Null when the camera reports no minimum focus distance.
        val minFocusDistance = Camera2CameraInfo.from(camera.cameraInfo)
            .getCameraCharacteristic<Float>(android.hardware.camera2.CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
        val options = CaptureRequestOptions.Builder()
        // When unlocking, or when no distance is known, the options are empty and replace those
        // set earlier, which removes the lock.
        if (lock && minFocusDistance != null) {
            options.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            // The distance is in diopters, and the minimum-distance value is the largest, closest
            // one: 10 diopters means 0.1 m.
            options.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, minFocusDistance)
        }
        Camera2CameraControl.from(camera.cameraControl).setCaptureRequestOptions(options.build())
    }

    override fun useFlash(useFlash: Boolean) {
        flashEnabled = useFlash
        // Captures get the flash mode, and the preview gets the torch, so both follow the one
        // setting.
        imageCapture?.flashMode = if (useFlash) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
        camera?.cameraControl?.enableTorch(useFlash)
    }

    override fun isFlashEnabled(): Boolean = flashEnabled

    override fun setShutterSound(enabled: Boolean) {
        shutterSoundEnabled = enabled
    }

    /**
     * Landscape maps to ROTATION_90 and portrait to ROTATION_0.
     */
    override fun lockToLandscape(lockPicture: Boolean) = lockRotation(Surface.ROTATION_90)

    override fun lockToPortrait(lockPicture: Boolean) = lockRotation(Surface.ROTATION_0)

    private fun lockRotation(rotation: Int) {
        orientationLocked = true
        orientationListener.disable()
        // Only capture and analysis are rotated; the preview keeps its rotation.
        imageCapture?.targetRotation = rotation
        imageAnalysis?.targetRotation = rotation
    }

    override fun unlockOrientation() {
        orientationLocked = false
        // -1 is none of the rotationDegrees values.
        orientationListener.lastDegrees = -1
        // Without a bound camera the listener stays off, and startPreview turns it on.
        if (camera != null) {
            orientationListener.enable()
        }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        // Takes effect at the next bind, for example through restartPreview.
        this.cameraModule = cameraModule
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        previewMode = mode
        // FILL_IN fills the view and crops the frame, while any other mode fits the whole frame
        // inside the view.
        previewView.scaleType = if (mode == CameraPreviewMode.FILL_IN) PreviewView.ScaleType.FILL_CENTER else PreviewView.ScaleType.FIT_CENTER
    }

    override fun setAnalyzerFpsLimit(fps: Float) {
        analyzerFpsLimit = fps
    }

    override fun setForceMaxSnappingQuality(enabled: Boolean) {
        // Read only in bindCamera, so it applies from the next bind on.
        maxQuality = enabled
    }

    // CameraX picks the capture size and adjusts exposure by itself.
    override fun setForceMaxSnappingSize(enabled: Boolean) {}
    override fun setSnappingAutoAdjustment(enabled: Boolean) {}

    override fun setPhysicalZoom(zoomRatio: Float) {
        // Example: with a range of 1 to 4, a request for 8 sets 4 and a request for 0.5 sets 1.
        camera?.cameraControl?.setZoomRatio(zoomRatio.coerceIn(physicalZoomRange.minZoomRatio, physicalZoomRange.maxZoomRatio))
    }

    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        // Stored only; the new range applies from the next setPhysicalZoom call.
        physicalZoomRange = zoomRange
    }

    override fun usePinchToZoom(usePinchToZoom: Boolean) {
        pinchToZoomEnabled = usePinchToZoom
    }
}
