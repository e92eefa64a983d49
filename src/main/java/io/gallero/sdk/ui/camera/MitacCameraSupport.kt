package io.gallero.sdk.ui.camera

import android.content.Context

import androidx.camera.camera2.adapter.CameraSurfaceAdapter
import androidx.camera.core.impl.CameraDeviceSurfaceManager

/**
 * CameraX support for the Mitac Kiron RC9855W and RC9955W.
 */
object MitacCameraSupport {

    /**
     * The surface manager for these devices: their stream sizes are those of the stock Camera2
     * adapter; what differs on them is the target rotation
     * (GalleroCameraXConfigProvider.getCameraTargetRotation).
     */
    class MitacCameraSurfaceAdapter(
        context: Context,
        cameraManager: Any?,
        availableCameraIds: Set<String>
    ) : CameraDeviceSurfaceManager by CameraSurfaceAdapter(context, cameraManager, availableCameraIds)
}
