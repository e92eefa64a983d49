package io.gallero.sdk.camera

import android.graphics.Rect
import android.graphics.RectF

import io.gallero.sdk.image.ImageRef

/**
 * Receives camera frames. The frame's image is closed after [processFrame] returns.
 */
interface FrameHandler {

    /**
     * Which part of each frame this handler gets.
     */
    val frameCroppingMode: FrameCroppingMode
        get() = FrameCroppingMode.FullFrame

    /**
     * @return true when the handler took the frame: handlers after it don't see it
     */
    fun processFrame(frame: Frame): Boolean

    enum class FrameCroppingMode {
        /** The whole frame. */
        FullFrame,

        /** The part of the frame under the finder; the whole frame without a finder. */
        Finder
    }

    /**
     * @property imageRef the upright frame image, cropped per the handler's mode
     * @property frameCroppingArea the crop in the upright frame, null when it is the whole frame
     * @property screenFrameWidth the frame's width as the camera delivered it
     * @property imageRotation clockwise degrees that turned the frame upright
     * @property cameraViewRectRelative the part of the frame that the view shows, relative (0 to 1)
     */
    data class Frame(
        val imageRef: ImageRef,
        val frameCroppingArea: Rect?,
        val screenFrameWidth: Int,
        val screenFrameHeight: Int,
        val imageRotation: Int,
        val cameraViewRectRelative: RectF,
        val defaultFinderInnerThreshold: Int,
        val defaultFinderOuterThreshold: Int,
        val cameraModule: CameraModule,
        val mirroredFrame: Boolean
    )
}
