/*
 * Receives the CameraX in-memory capture result for GalleroCameraXView. On success, UI feedback is
 * posted to the view's thread: the optional flash animation and the no-argument captureCallback
 * notice. Separately, captureExecutor wraps the first plane's buffer in a lazily loaded ImageRef
 * and passes it to every registered picture callback. The callbacks also receive the rotation, the
 * view's cachedSizes and its capturedAutomatically flag. On failure, the error is logged and the
 * view reports the picture as cancelled.
 */
package io.gallero.sdk.ui.camera

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy

import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.ImageRef

private const val TAG = "GalleroCameraXView"

class PictureCapturedCallback(private val cameraView: GalleroCameraXView) : ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        // Once the executor is shut down, the result is released without notifying any callback.
        if (cameraView.captureExecutor.isShutdown) {
            // Closing the proxy releases its buffer. No callback, not even captureCallback, hears
            // about this image.
            image.close()
            return
        }

        with(cameraView) {
            // View.post runs this block on the UI thread, so the animation and captureCallback may
            // run before or after the executor work below.
            post {
                if (snapAnimationEnabled) {
                    flashView.playSelf()
                }
                captureCallback?.onImageCaptured()
                logger.d(TAG, "External CaptureCallback (no-param notifier-method) called.")
            }

            captureExecutor.execute {
                // The use block closes the ImageProxy once the ImageRef has been built from plane
                // 0.
                val imageRef = image.use {
                    ImageRef.fromEncodedBuffer(
                        buffer = image.planes[0].buffer,
                        options = BufferImageLoadOptions(mode = BufferLoadMode.LAZY)
                    )
                }
                // Every registered callback receives the same ImageRef instance.
                pictureCallbacks.forEach {
                    it.onPictureTakenInternal(
                        image = imageRef,
                        rotation = image.imageInfo.rotationDegrees,
                        cachedSizes = cachedSizes,
                        isCapturedAutomatically = capturedAutomatically
                    )
                }
                logger.d(TAG, "'onPictureTaken' method for all pictureCallbacks called, image data passed.")
            }
        }
    }

    override fun onError(exception: ImageCaptureException) {
        with(cameraView) {
            logger.e(TAG, "Photo capture failed: ${exception.message}")
            logger.logException(exception)
            // Tells listeners that no picture will follow this takePicture request.
            notifyTakePictureCancelled()
        }
    }
}
