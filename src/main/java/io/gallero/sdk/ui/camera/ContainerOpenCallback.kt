/*
 * Forwards the camera-opened notification to the wrapped callback through the view's message
 * queue. CwacCamera views wait 300 ms before notifying, while CameraX and Mock views are posted
 * without delay.
 */
package io.gallero.sdk.ui.camera

import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraViewType

class ContainerOpenCallback(
    private val view: GalleroCameraContainerView,
    private val cameraOpenCallback: CameraOpenCallback
) : CameraOpenCallback {

    override fun onCameraOpened() {
        when (view.cameraViewType) {
            CameraViewType.CwacCamera -> {
                //give a 300ms delay before notifying
                view.postDelayed({ cameraOpenCallback.onCameraOpened() }, 300L)
            }

            is CameraViewType.CameraX -> view.post { cameraOpenCallback.onCameraOpened() }
            is CameraViewType.Mock -> view.post { cameraOpenCallback.onCameraOpened() }
        }
    }
}
