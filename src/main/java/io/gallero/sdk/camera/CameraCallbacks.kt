package io.gallero.sdk.camera

import android.graphics.PointF

import io.gallero.sdk.image.ImageRef

/**
 * Told when the camera has opened.
 */
fun interface CameraOpenCallback {
    fun onCameraOpened()
}

/**
 * Told when the camera preview resumes and pauses.
 */
interface CameraStateCallback {
    fun onResume()
    fun onPause()
}

/**
 * Told when a requested picture is not taken after all.
 */
fun interface CameraTakePictureCallback {
    fun onTakePictureCancelled()
}

/**
 * Told at the moment a picture is captured, before its image is ready.
 */
fun interface CaptureCallback {
    fun onImageCaptured()
}

/**
 * Receives each picture the camera takes.
 */
abstract class BasePictureCallback {

    /**
     * @param image the picture
     * @param rotation clockwise degrees that turn the picture upright
     * @param cachedSizes the finder's corners relative to the frame (0 to 1), clockwise from top
     * left; empty without a finder
     * @param isCapturedAutomatically whether the picture was taken without the user asking
     */
    abstract fun onPictureTakenInternal(
        image: ImageRef,
        rotation: Int,
        cachedSizes: List<PointF>,
        isCapturedAutomatically: Boolean
    )
}

/**
 * The physical zoom ratios a camera view may use.
 */
data class ZoomRange(
    val minZoomRatio: Float = 1f,
    val maxZoomRatio: Float = 12f
)
