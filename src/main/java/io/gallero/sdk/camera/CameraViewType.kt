package io.gallero.sdk.camera

import android.graphics.Bitmap

/**
 * The camera view a GalleroCameraContainerView creates.
 */
sealed class CameraViewType {

    /** The platform's legacy camera (android.hardware.Camera). */
    data object CwacCamera : CameraViewType()

    /** CameraX. */
    data object CameraX : CameraViewType()

    /**
     * The mock camera: plays a frame image to the frame handlers and gives a captured image on
     * takePicture, both from [cameraProvider].
     *
     * @property refreshFrameOnEach read the frame image from the provider for each frame, not once
     * @property disableDelayBetweenFrames hand out frames one after the other, without the pause
     * that a camera's frame rate makes
     * @property disableFinderOverlay hand out whole frames even to handlers that ask for the
     * finder's part
     */
    data class Mock(
        val cameraProvider: MockCameraProvider,
        val refreshFrameOnEach: Boolean = false,
        val disableDelayBetweenFrames: Boolean = false,
        val disableFinderOverlay: Boolean = false
    ) : CameraViewType()
}

/**
 * Where the mock camera takes its images from; null when there is none to be had.
 */
interface MockCameraProvider {
    fun getFrameImage(): Bitmap?
    fun getCapturedImage(): Bitmap?
}

/**
 * The camera view type that GalleroCameraContainerViews created from now on use.
 */
object GalleroCameraViewConfigurationProvider {

    @Volatile
    var cameraViewType: CameraViewType = CameraViewType.CameraX
        private set

    @JvmStatic
    fun setCameraViewType(cameraViewType: CameraViewType) {
        this.cameraViewType = cameraViewType
    }
}
