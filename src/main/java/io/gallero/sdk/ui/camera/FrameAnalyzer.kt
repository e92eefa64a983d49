package io.gallero.sdk.ui.camera

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.RawImageLoadOptions
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.util.ImageUtils
import io.gallero.sdk.util.log.LoggerProvider
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * CameraX image analysis processor that extracts frames for analysis.
 * 1. Extracts frames from the incoming imageProxy
 * 2. Processes frames according to their cropping mode
 * 3. Handles frame orientation and mirroring
 * 4. Calculates finder rectangles for cropping
 * 5. Manages frame handlers and their lifecycle
 * 6. Implements FPS limiting for analysis
 */
internal class FrameAnalyzer(
    private val cameraView: GalleroCameraXView
) : ImageAnalysis.Analyzer {
    private val frameHandlers: LinkedHashSet<FrameHandler> = LinkedHashSet()
    private val activeAnalysisCount = AtomicInteger(0)
    private var analysisStartNanos: Long = 0L
    
    /**
     * Called for each camera frame. analyzes the frame on the analysis thread.
     * Uses an atomic counter to limit processing to one frame at a time.
     */
    override fun analyze(image: ImageProxy) {
        // The ImageProxy must be closed before CameraX delivers another frame, so dropped frames
        // are closed here. Only one analysis runs at a time.
        if (activeAnalysisCount.get() >= 1 || frameHandlers.isEmpty()) {
            image.close()
            return
        }
        
        // This blocks the analysis thread for the whole run, including any FPS-limit delay below.
        try { runBlocking {
            analysisStartNanos = System.nanoTime()
            activeAnalysisCount.incrementAndGet()
            
            // Handle rotation and mirroring first
            var rotation = image.imageInfo.rotationDegrees
            if (cameraView.mirrorAnalyzerFrame) {
                // Mirroring adds 180 degrees; for example, 90 becomes 270.
                rotation = (rotation + 180) % 360
            }

            val imageWidth = image.width
            val imageHeight = image.height
            var viewSize = PointF(imageWidth.toFloat(), imageHeight.toFloat())
            var cameraViewSize = RectF(0f, 0f, 1f, 1f) // in percents inside of the view
            
            // Handle rotation for both mirrored and non-mirrored cases
            if (rotation == 0 || rotation == 180) {
                viewSize = PointF(
                    max(viewSize.x, viewSize.y),
                    min(viewSize.x, viewSize.y)
                )
            } else {
                viewSize = PointF(
                    min(viewSize.x, viewSize.y),
                    max(viewSize.x, viewSize.y)
                )
            }

            val finderRect = cameraView.calculateFinderRectF(
                viewSize.x.toInt(),
                viewSize.y.toInt(),
                cameraView.previewMode,
            )

            cameraViewSize = cameraView.calculateVisibleRectF(
                viewSize.x.toInt(),
                viewSize.y.toInt(),
                cameraView.previewMode
            )

            // Calculate pixel rectangle for cropping
            var finderPixelRect: Rect? = null
            finderRect?.apply {
                // finderRect is relative (0..1). For example, 0.1 of a 480 px width gives 48 px.
                val leftPx = (left * viewSize.x).toInt()
                val topPx = (top * viewSize.y).toInt()
                val rightPx = (right * viewSize.x).toInt()
                val bottomPx = (bottom * viewSize.y).toInt()

                finderPixelRect = Rect(leftPx, topPx, rightPx, bottomPx)
                finderPixelRect?.also { rect ->
                    val outOfBounds = rect.left < 0 || rect.left > viewSize.x.toInt() ||
                            rect.top < 0 || rect.top > viewSize.y.toInt() ||
                            rect.right < 0 || rect.right > viewSize.x.toInt() ||
                            rect.bottom < 0 || rect.bottom > viewSize.y.toInt() ||
                            rect.width() <= 0 || rect.height() <= 0

                    // An out-of-bounds or empty finder skips the frame entirely. The counter is
                    // decremented so later frames are not blocked.
                    if (outOfBounds) {
                        LoggerProvider.getLogger().e("Camera", "Finder overlay layout does not fit to the Camera preview frame.")
                        image.close()
                        activeAnalysisCount.decrementAndGet()
                        return@runBlocking
                    }
                }
            }
            
            // Cache finder corners for drawing
            if (finderRect != null) {
                // Corners are relative, clockwise from top-left.
                cameraView.cachedSizes = listOf(
                    PointF(finderRect.left, finderRect.top),
                    PointF(finderRect.right, finderRect.top),
                    PointF(finderRect.right, finderRect.bottom),
                    PointF(finderRect.left, finderRect.bottom)
                )
            } else {
                cameraView.cachedSizes = emptyList()
            }
            
            // Prepare frame cropping modes and images
            val finderCropModeToRect: MutableMap<FrameHandler.FrameCroppingMode, Rect> = mutableMapOf()
            val frameCropModeToImgRef: MutableMap<FrameHandler.FrameCroppingMode, ImageRef> = mutableMapOf()

            // Extract full frame image
            val fullImg = with(image) {
                ImageRef.fromYUV420(
                    planes[0].buffer, planes[0].rowStride, planes[0].pixelStride,
                    planes[1].buffer, planes[1].rowStride, planes[1].pixelStride,
                    planes[2].buffer, planes[2].rowStride, planes[2].pixelStride,
                    imageWidth,
                    imageHeight,
                    RawImageLoadOptions(
                        origin = if (cameraView.mirrorAnalyzerFrame) ImageOrigin.TOP_RIGHT
                        else ImageOrigin.TOP_LEFT,
                        imageRotation = ImageUtils.toImageRotation(rotation)
                    )
                )
            }
            frameCropModeToImgRef[FrameHandler.FrameCroppingMode.FullFrame] = fullImg
            
            // Process each cropping mode
            synchronized(frameHandlers) { frameHandlers.toList() }.forEach {
                val cropMode = it.frameCroppingMode
                // FullFrame handlers use fullImg directly. Without a finder, croppedRect stays
                // null and cropToRect returns fullImg itself.
                if (cropMode != FrameHandler.FrameCroppingMode.FullFrame) {
                    var croppedRect: Rect? = null
                    finderPixelRect?.let { rect ->
                        croppedRect =
                            CameraImageUtils.calculateModifiedRect(
                                cropMode,
                                rect,
                                imageWidth,
                                imageHeight,
                                rotation
                            )
                    }
                    val croppedImg = cropToRect(croppedRect, fullImg)
                    frameCropModeToImgRef[cropMode] = croppedImg
                    croppedRect?.also { crop ->
                        finderCropModeToRect[cropMode] = crop
                    }
                }
            }

            // From here on, only the ImageRefs are used.
            image.close()

            // Only when a finder exists and its crops succeeded are the cropped entries separate
            // images. Otherwise they are fullImg, which must stay open.
            if (finderPixelRect != null && synchronized(frameHandlers) { frameHandlers.find { it.frameCroppingMode == FrameHandler.FrameCroppingMode.FullFrame } } == null) {
                // A finder is set and no handler needs the full frame, so release it
                val fullFrameImg = frameCropModeToImgRef.remove(FrameHandler.FrameCroppingMode.FullFrame)
                if (frameCropModeToImgRef.values.none { it === fullFrameImg }) fullFrameImg?.close()
            }

            // Create snapshot for thread safety processing
            var wasAccepted = false

            val handlerSnapshot: List<FrameHandler>
            // This lock matches addFrameHandler/removeFrameHandler, so handlers may change from
            // other threads while this loop runs.
            synchronized(frameHandlers) {
                handlerSnapshot = frameHandlers.toList()
            }

            // Process frame with each handler
            for (handler in handlerSnapshot) {
                // The first handler that accepts the frame ends delivery; later handlers do not
                // see it.
                if (!wasAccepted) {
                    // A mode with no image is logged and the next handler is tried.
                    frameCropModeToImgRef[handler.frameCroppingMode]?.also { imgRef ->
                        if (cameraView.debugConfig.saveDebugFramesSequence) {
                            CameraImageUtils.saveFramesSequence(imgRef, handler.javaClass.name)
                        }
                        wasAccepted = handler.processFrame(
                            FrameHandler.Frame(
                                imageRef = imgRef,
                                frameCroppingArea =
                                    finderCropModeToRect[handler.frameCroppingMode],
                                screenFrameWidth = imageWidth,
                                screenFrameHeight = imageHeight,
                                imageRotation = rotation,
                                cameraViewRectRelative = cameraViewSize,
                                defaultFinderInnerThreshold = cameraView.defaultFinderInnerThreshold,
                                defaultFinderOuterThreshold = cameraView.defaultFinderOuterThreshold,
                                cameraModule = cameraView.cameraModule,
                                mirroredFrame = cameraView.mirrorAnalyzerFrame
                            )
                        )

                    } ?: LoggerProvider.getLogger().e(
                        "GalleroCameraXView",
                        "No image found for frame handler: ${handler.frameCroppingMode}"
                    )
                }
            }
            
            // Close all image references to prevent memory leaks
            frameCropModeToImgRef.values.forEach { it.close() }
            frameCropModeToImgRef.clear()

            // Limit analysis to the configured frame rate
            val fps = cameraView.analyzerFpsLimit

            if (fps == null) {
                activeAnalysisCount.decrementAndGet()
                return@runBlocking
            }

            // A null or non-positive limit means no throttling.
            val targetFps = if (fps > 0) fps else null
            if (targetFps == null) {
                activeAnalysisCount.decrementAndGet()
                return@runBlocking
            }

            // For example, 10 fps gives 100,000,000 ns; with 30 ms elapsed, the wait is 70 ms.
            // Sub-millisecond waits truncate to 0 and are skipped.
            val targetFrameTimeNs = (1_000_000_000.0 / targetFps.toDouble()).toLong()
            val elapsedNs = System.nanoTime() - analysisStartNanos
            val sleepNs = targetFrameTimeNs - elapsedNs
            val sleepMs = sleepNs / 1_000_000  // Convert nanoseconds to milliseconds

            if (sleepMs <= 0) {
                activeAnalysisCount.decrementAndGet()
                return@runBlocking
            }

            // Drop frames until wait time is resolved
            cameraView.imageAnalysis?.clearAnalyzer()

            delay(sleepMs)
            // The analyzer is restored after the wait. The counter drops only afterwards, so no
            // frame is processed during the wait.
            cameraView.imageAnalysis?.setAnalyzer(cameraView.analysisExecutor, this@FrameAnalyzer)
            activeAnalysisCount.decrementAndGet()
        } } catch (t: Throwable) {
            // A failed analysis releases its frame and the counter, so later frames are analyzed.
            image.close()
            activeAnalysisCount.decrementAndGet()
            throw t
        }
    }
    
    /**
     * Adds a frame handler to the analyzer.
     */
    fun addFrameHandler(frameHandler: FrameHandler) {
        synchronized(frameHandlers) {
            frameHandlers.add(frameHandler)
        }
    }
    
    /**
     * Removes a frame handler from the analyzer.
     */
    fun removeFrameHandler(frameHandler: FrameHandler) {
        synchronized(frameHandlers) {
            frameHandlers.remove(frameHandler)
        }
    }
    
    /**
     * The first attached handler of the class, or null.
     */
    fun <T : FrameHandler> getFrameHandler(clazz: Class<T>): T? {
        synchronized(frameHandlers) {
            return frameHandlers.filterIsInstance(clazz).firstOrNull()
        }
    }

    /**
     * Crops an image to the specified rectangle.
     */
    private fun cropToRect(rect: Rect?, img: ImageRef): ImageRef {
        rect?.let { r ->
            val result = cameraView.imageProcessor.cropRect(img, RectF(r))
            val cropped = if (result is Result.Success) {
                result.data
            } else {
                LoggerProvider.getLogger().e("GalleroCameraXView", "Failed to crop image: $result")
                img
            }
            // A failed crop falls back to the uncropped image, so the handler then gets the full
            // frame.
            return cropped
        }
        return img
    }
}
