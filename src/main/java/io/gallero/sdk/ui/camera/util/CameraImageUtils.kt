package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.image.ImageRef

import java.io.File
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max
import kotlin.math.min

object CameraImageUtils {

    private val savedFrames = AtomicInteger()

    /**
     * The part of a frame that a handler of [cropMode] gets: for Finder, the finder's pixel
     * [rect] in the upright frame, kept inside the frame; null for the whole frame.
     *
     * @param imageWidth the frame's width as the camera delivered it
     * @param rotation clockwise degrees that turn the frame upright
     */
    @JvmStatic
    fun calculateModifiedRect(
        cropMode: FrameHandler.FrameCroppingMode,
        rect: Rect,
        imageWidth: Int,
        imageHeight: Int,
        rotation: Int
    ): Rect? {
        if (cropMode == FrameHandler.FrameCroppingMode.FullFrame) {
            return null
        }
        val upright = if (rotation % 180 == 0) Rect(0, 0, imageWidth, imageHeight) else Rect(0, 0, imageHeight, imageWidth)
        val crop = Rect(rect)
        return if (crop.intersect(upright)) crop else null
    }

    /**
     * The part of a frame of [frameWidth] x [frameHeight] that a view of [viewWidth] x
     * [viewHeight] shows, relative to the frame (0 to 1).
     */
    @JvmStatic
    fun calculateVisibleRectF(viewWidth: Int, viewHeight: Int, frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): RectF {
        if (previewMode == CameraPreviewMode.FIT_IN || viewWidth <= 0 || viewHeight <= 0) {
            return RectF(0f, 0f, 1f, 1f)
        }
        val scale = max(viewWidth.toFloat() / frameWidth, viewHeight.toFloat() / frameHeight)
        val visibleWidth = viewWidth / scale / frameWidth
        val visibleHeight = viewHeight / scale / frameHeight
        return RectF((1 - visibleWidth) / 2, (1 - visibleHeight) / 2, (1 + visibleWidth) / 2, (1 + visibleHeight) / 2)
    }

    /**
     * Where the finder that [finderMath] placed in its view lies in a frame of [frameWidth] x
     * [frameHeight] shown in that view, relative to the frame (0 to 1); null before the finder
     * view is measured.
     */
    @JvmStatic
    fun calculateFinderRectF(finderMath: IFinderCoreMath, frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): RectF? {
        val viewWidth = finderMath.measuredWidth.toFloat()
        val viewHeight = finderMath.measuredHeight.toFloat()
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null
        }
        val scale = if (previewMode == CameraPreviewMode.FILL_IN) {
            max(viewWidth / frameWidth, viewHeight / frameHeight)
        } else {
            min(viewWidth / frameWidth, viewHeight / frameHeight)
        }
        val offsetX = (viewWidth - frameWidth * scale) / 2
        val offsetY = (viewHeight - frameHeight * scale) / 2
        fun x(viewX: Float) = ((viewX - offsetX) / scale / frameWidth).coerceIn(0f, 1f)
        fun y(viewY: Float) = ((viewY - offsetY) / scale / frameHeight).coerceIn(0f, 1f)
        return RectF(
            x(finderMath.overlayLeftPadding.toFloat()),
            y(finderMath.overlayTopPadding.toFloat()),
            x(viewWidth - finderMath.overlayRightPadding),
            y(viewHeight - finderMath.overlayBottomPadding)
        )
    }

    /**
     * The finder's corners relative to a frame of [frameWidth] x [frameHeight] (0 to 1),
     * clockwise from top left; empty without a finder or before it is measured.
     */
    internal fun finderCorners(finderMath: IFinderCoreMath?, frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): List<PointF> =
        finderMath?.let { calculateFinderRectF(it, frameWidth, frameHeight, previewMode) }
            ?.let { listOf(PointF(it.left, it.top), PointF(it.right, it.top), PointF(it.right, it.bottom), PointF(it.left, it.bottom)) }
            ?: emptyList()

    /**
     * The finder's pixel rect in an upright frame of [frameWidth] x [frameHeight]; null without a
     * finder or before it is measured.
     */
    internal fun finderRect(finderMath: IFinderCoreMath?, frameWidth: Int, frameHeight: Int, previewMode: CameraPreviewMode): Rect? =
        finderMath?.let { calculateFinderRectF(it, frameWidth, frameHeight, previewMode) }?.let {
            Rect((it.left * frameWidth).toInt(), (it.top * frameHeight).toInt(), (it.right * frameWidth).toInt(), (it.bottom * frameHeight).toInt())
                .takeIf { rect -> !rect.isEmpty }
        }

    /**
     * Hands an upright frame to the handlers as a camera's frame analysis does: each gets the
     * frame cropped per its mode, and the first that takes it ends the delivery.
     */
    internal fun deliverFrame(
        image: Bitmap,
        handlers: List<FrameHandler>,
        finder: Rect?,
        makeFrame: (ImageRef, Rect?) -> FrameHandler.Frame
    ) {
        for (handler in handlers) {
            val crop = finder?.let { calculateModifiedRect(handler.frameCroppingMode, it, image.width, image.height, 0) }
            val bitmap = crop?.let { Bitmap.createBitmap(image, it.left, it.top, it.width(), it.height()) } ?: image
            if (ImageRef.fromBitmap(bitmap).use { handler.processFrame(makeFrame(it, crop)) }) {
                break
            }
        }
    }

    /**
     * Saves the frame, for debugging, as the next file of a numbered sequence in the folder
     * named [name] under the temporary files' folder.
     */
    @JvmStatic
    fun saveFramesSequence(imageRef: ImageRef, name: String) {
        val folder = File(System.getProperty("java.io.tmpdir"), "gallero_debug_frames/$name").apply { mkdirs() }
        File(folder, "${savedFrames.incrementAndGet()}.jpg").writeBytes(imageRef.encodeImage().getOrThrow())
    }
}
