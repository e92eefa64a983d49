/*
 * Turns pinch gestures into CameraX zoom changes for GalleroCameraXView. Each scale event
 * multiplies the current zoom ratio by the gesture's scale factor. The result is clamped to the
 * tighter of the camera's own limits and the view's physicalZoomRange. The ratio read back
 * afterwards is then reported to pinchToZoomListener.
 */
package io.gallero.sdk.ui.camera

import android.view.ScaleGestureDetector

import kotlin.math.max
import kotlin.math.min

class PinchToZoomScaleListener(
    private val cameraView: GalleroCameraXView,
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // With no camera bound, the gesture is consumed without doing anything.
        cameraView.camera?.let { camera ->
            val currentZoomRatio: Float = camera.cameraInfo.zoomState.value?.zoomRatio ?: 1F
            val scaleFactor = detector.scaleFactor
            // A pinch that pushes further past a range bound, or a factor of exactly 1, is
            // ignored. Returning true still counts the event as handled, so that movement is not
            // carried into the next event.
            if ((currentZoomRatio <= cameraView.physicalZoomRange.minZoomRatio) && (scaleFactor < 1)) {
                return true
            } else if ((currentZoomRatio >= cameraView.physicalZoomRange.maxZoomRatio) && (scaleFactor > 1)) {
                return true
            } else if (scaleFactor == 1F) {
                return true
            }
            // For example, ratio 3.0 and factor 1.5 give 4.5. With a device maximum of 8 and a
            // range maximum of 4, the max is 4, so setZoomRatio(4) is sent.
            val newZoomRatio = currentZoomRatio * scaleFactor
            val max = min(
                camera.cameraInfo.zoomState.value?.maxZoomRatio ?: 1F,
                cameraView.physicalZoomRange.maxZoomRatio
            )
            val min = max(
                camera.cameraInfo.zoomState.value?.minZoomRatio ?: 1F,
                cameraView.physicalZoomRange.minZoomRatio
            )
            if (newZoomRatio < min) {
                camera.cameraControl.setZoomRatio(min)
            } else if (newZoomRatio > max) {
                camera.cameraControl.setZoomRatio(max)
            } else {
                camera.cameraControl.setZoomRatio(newZoomRatio)
            }

            // zoomState is read right after the request. Because setZoomRatio completes
            // asynchronously, the reported value may still be the ratio from before this change.
            cameraView.pinchToZoomListener?.onPinchedToValue(
                camera.cameraInfo.zoomState.value?.zoomRatio ?: 1.0F
            )
        }
        return true
    }
}
