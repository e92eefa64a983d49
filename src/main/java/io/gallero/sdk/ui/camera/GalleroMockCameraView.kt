/*
 * Stands in for a device camera by feeding bitmaps from the mock's provider through the same
 * callbacks a real camera view uses. startPreview creates a single-thread scheduled executor that
 * runs nextFrame, which loads or reuses the frame image, hands it to the frame handlers cropped to
 * the finder, and reschedules itself until stopPreview shuts that executor down. Image changes are
 * posted to the UI thread, where showFrameImage updates the image view, the error hint and the
 * finder's camera parameters. takePicture runs on its own one-shot executor and either reports to
 * the capture and picture callbacks or cancels when the provider gives no picture.
 */
package io.gallero.sdk.ui.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import io.gallero.sdk.base.R
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.camera.databinding.GalleroMockCameraViewBinding
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.util.log.LoggerProvider

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The mock camera: a camera view with no device behind it. It shows the frame image of its
 * [CameraViewType.Mock.cameraProvider] and hands it, as camera frames, to the frame handlers
 * while the preview runs; takePicture hands the provider's captured image to the picture
 * callbacks. Frames and pictures are delivered on a background thread, as a camera delivers
 * them. The error hint shows when the provider has no frame image.
 */
@SuppressLint("ViewConstructor")
class GalleroMockCameraView private constructor(
    context: Context,
    attrs: AttributeSet?,
    private val mock: CameraViewType.Mock,
    private val callbacks: CameraCallbacks
) : FrameLayout(context, attrs), IGalleroCameraView, ICameraCallbacks by callbacks {

    /**
     * The public constructor supplies a fresh CameraCallbacks, so the ICameraCallbacks members the
     * view delegates and the lists it reads when delivering belong to one object.
     */
    constructor(context: Context, attrs: AttributeSet?, mock: CameraViewType.Mock) : this(context, attrs, mock, CameraCallbacks())

    private val binding = GalleroMockCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Non-null exactly while the preview runs; startPreview and stopPreview test and swap it under
     * the view's lock.
     */
    private var executor: ScheduledExecutorService? = null
    /**
     * Last image from the provider, cached so frames can reuse it and so loadFrameImage can tell
     * when it changed.
     */
    private var frameImage: Bitmap? = null
    /**
     * Separates "never loaded" from "loaded null", so the first load is shown even when the
     * provider has no image, which makes the error hint appear.
     */
    private var frameLoaded = false
    private var previewMode = CameraPreviewMode.FILL_IN
    private var cameraModule = CameraModule.BACK
    private var flashEnabled = false
    private var frameDelayMs = DEFAULT_FRAME_DELAY_MS
    /**
     * Read once from resources and copied into every delivered frame.
     */
    private val defaultFinderInnerThreshold = resources.getDimensionPixelSize(R.dimen.default_finder_inner_threshold)
    private val defaultFinderOuterThreshold = resources.getDimensionPixelSize(R.dimen.default_finder_outer_threshold)

    /**
     * Resolved on each access: null when the mock disables the finder overlay or the parent is not
     * a GalleroCameraContainerView, so crops and finder corners follow the finder as laid out at
     * that moment.
     */
    private val finderMath
        get() = if (mock.disableFinderOverlay) null else (parent as? GalleroCameraContainerView)?.finderView?.getFinderCoreMath()

    @Synchronized
    override fun startPreview() {
        // A running preview is left alone, so repeated calls neither start a second frame loop nor
        // fire the state callbacks again.
        if (executor != null) {
            return
        }
        executor = Executors.newSingleThreadScheduledExecutor().also {
            // The loop gets this executor rather than the field, so it can test its own shutdown
            // state after the field is cleared or replaced.
            it.execute { nextFrame(it) }
        }
        callbacks.cameraStateCallbacks.forEach { it.onResume() }
        callbacks.cameraOpenCallback?.onCameraOpened()
    }

    @Synchronized
    override fun stopPreview() {
        // Clearing the field before shutdown lets a following startPreview create a new executor
        // at once.
        val running = executor ?: return
        executor = null
        running.shutdown()
        callbacks.cameraStateCallbacks.forEach { it.onPause() }
    }

    /**
     * Each half takes the lock on its own; when nothing runs, stop returns at once and only
     * start's callbacks fire.
     */
    override fun restartPreview() {
        stopPreview()
        startPreview()
    }

    private fun nextFrame(executor: ScheduledExecutorService) {
        // Delayed tasks queued before shutdown can still run under the scheduled executor's
        // default policy; this check ends the loop there.
        if (executor.isShutdown) {
            return
        }
        // Reloads every frame when refreshFrameOnEach is set, and also while no image is cached,
        // so a provider without an image is asked again on each turn.
        val image = if (mock.refreshFrameOnEach || frameImage == null) loadFrameImage() else frameImage
        if (image != null) {
            try {
                deliverFrame(image)
            } catch (e: Exception) {
                // A failing handler is only logged; the loop still reschedules below.
                LoggerProvider.getLogger().logException(e)
            }
        }
        if (!executor.isShutdown) {
            // At the default 100 ms this gives about ten frames per second; with the delay
            // disabled the next frame is queued at once.
            executor.schedule({ nextFrame(executor) }, if (mock.disableDelayBetweenFrames) 0 else frameDelayMs, TimeUnit.MILLISECONDS)
        }
    }

    private fun loadFrameImage(): Bitmap? {
        val image = mock.cameraProvider.getFrameImage()
        // Compared by identity, so a provider returning the same Bitmap instance causes no repost.
        val changed = !frameLoaded || image !== frameImage
        frameImage = image
        frameLoaded = true
        if (changed) {
            // loadFrameImage runs on the executor thread, so the view update is posted to the UI
            // thread.
            post { showFrameImage(image) }
        }
        return image
    }

    private fun showFrameImage(image: Bitmap?) {
        binding.imageView.setImageBitmap(image)
        // FILL_IN crops to fill the view; every other mode fits the whole image.
        binding.imageView.scaleType = if (previewMode == CameraPreviewMode.FILL_IN) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        binding.errorHint.visibility = if (image == null) View.VISIBLE else View.GONE
        // Finder parameters change only for a real image; a null image only clears the view and
        // shows the hint.
        image?.let { finderMath?.setCameraParameters(it.width, it.height, previewMode) }
    }

    private fun deliverFrame(image: Bitmap) {
        val handlers = callbacks.frameHandlers()
        // Computed once per frame in image pixels; null without a measured finder, in which case
        // each handler gets the whole frame.
        val finder = CameraImageUtils.finderRect(finderMath, image.width, image.height, previewMode)
        // The bitmap is already upright, hence rotation 0 and no mirroring. The visible rect uses
        // this view's size: a 1080x1920 view over a 1000x1000 frame in FILL_IN gives scale
        // max(1.08, 1.92) = 1.92, visible width 1080 / 1.92 / 1000 = 0.5625, so RectF(0.21875, 0,
        // 0.78125, 1).
        CameraImageUtils.deliverFrame(image, handlers, finder) { imageRef, crop ->
            FrameHandler.Frame(
                imageRef = imageRef,
                frameCroppingArea = crop,
                screenFrameWidth = image.width,
                screenFrameHeight = image.height,
                imageRotation = 0,
                cameraViewRectRelative = CameraImageUtils.calculateVisibleRectF(width, height, image.width, image.height, previewMode),
                defaultFinderInnerThreshold = defaultFinderInnerThreshold,
                defaultFinderOuterThreshold = defaultFinderOuterThreshold,
                cameraModule = cameraModule,
                mirroredFrame = false
            )
        }
    }

    override fun takePicture(acquireFocus: Boolean) = takePicture(acquireFocus, false)

    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        // A new executor per call, shut down by its own task once it ends.
        val pictureExecutor = Executors.newSingleThreadExecutor()
        pictureExecutor.execute {
            val picture = mock.cameraProvider.getCapturedImage()
            if (picture == null) {
                // A provider with no captured image turns the call into a cancellation.
                callbacks.notifyTakePictureCancelled(this)
            } else {
                // onImageCaptured runs on the UI thread, while the picture callbacks below run on
                // this background thread with rotation 0.
                post { callbacks.captureCallback?.onImageCaptured() }
                // Finder corners relative to the picture, empty without a measured finder.
                val cachedSizes = CameraImageUtils.finderCorners(finderMath, picture.width, picture.height, previewMode)
                val imageRef = ImageRef.fromBitmap(picture)
                callbacks.pictureCallbacks.forEach { it.onPictureTakenInternal(imageRef, 0, cachedSizes, isCapturedAutomatically) }
            }
            pictureExecutor.shutdown()
        }
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        previewMode = mode
        // Reposts the cached image so the scale type and finder parameters follow the new mode;
        // later frames and pictures use it too.
        post { showFrameImage(frameImage) }
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        // Only copied into the cameraModule of frames delivered afterwards.
        this.cameraModule = cameraModule
    }

    /**
     * Frames follow each other at this rate unless the delay between them is disabled.
     */
    override fun setAnalyzerFpsLimit(fps: Float) {
        // 1000 / fps truncates: 30 fps gives 33 ms, 25 fps gives 40 ms; zero or negative restores
        // the default.
        frameDelayMs = if (fps > 0) (1000 / fps).toLong() else DEFAULT_FRAME_DELAY_MS
    }

    override fun useFlash(useFlash: Boolean) {
        // Only stored and reported back by isFlashEnabled.
        flashEnabled = useFlash
    }

    override fun isFlashEnabled(): Boolean = flashEnabled

    // A mock has no lens, shutter or sensor orientation: these settings change nothing.
    override fun autoFocus() {}
    override fun continuousFocus() {}
    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {}
    override fun lockMinFocusDistance(lock: Boolean) {}
    override fun setShutterSound(enabled: Boolean) {}
    override fun lockToLandscape(lockPicture: Boolean) {}
    override fun lockToPortrait(lockPicture: Boolean) {}
    override fun unlockOrientation() {}
    override fun setForceMaxSnappingQuality(enabled: Boolean) {}
    override fun setForceMaxSnappingSize(enabled: Boolean) {}
    override fun setSnappingAutoAdjustment(enabled: Boolean) {}
    override fun setPhysicalZoom(zoomRatio: Float) {}
    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {}
    override fun usePinchToZoom(usePinchToZoom: Boolean) {}

    private companion object {
        /**
         * The delay used before any fps limit is set, about ten frames per second.
         */
        const val DEFAULT_FRAME_DELAY_MS = 100L
    }
}
