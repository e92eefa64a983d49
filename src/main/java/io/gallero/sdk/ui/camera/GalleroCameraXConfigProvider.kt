package io.gallero.sdk.ui.camera

import android.os.Build
import android.view.Display
import android.view.Surface

import androidx.camera.camera2.Camera2Config
import androidx.camera.camera2.adapter.CameraSurfaceAdapter
import androidx.camera.core.CameraXConfig

/**
 * Supplies CameraX with the Camera2 defaults, plus a surface adapter chosen per device.
 */
interface GalleroCameraXConfigProvider : CameraXConfig.Provider {

    companion object {

        /**
         * Provides a camera target rotation.
         *
         * For the MITAC 9955W the target rotation is swapped when the camera sensor
         * orientation is 270 degrees.
         *
         * @param display The display whose rotation is used.
         * @param cameraSensorOrientation The orientation of the camera sensor, if known.
         * @return Target rotation for CameraX.
         */
        @JvmStatic
        fun getCameraTargetRotation(
            display: Display,
            cameraSensorOrientation: Int?
        ): Int {
            // Manufacturer and model must both match exactly. Only a sensor orientation of 270
            // turns the rotation by 180 degrees, e.g. ROTATION_90 becomes ROTATION_270. A null or
            // other orientation keeps the display rotation.
            return if (Build.MANUFACTURER == "Mitac_International_Corp" && Build.MODEL == "Kiron RC9955W") {
                when (cameraSensorOrientation) {
                    270 -> when (display.rotation) {
                        Surface.ROTATION_0 -> Surface.ROTATION_180
                        Surface.ROTATION_90 -> Surface.ROTATION_270
                        Surface.ROTATION_180 -> Surface.ROTATION_0
                        Surface.ROTATION_270 -> Surface.ROTATION_90
                        else -> display.rotation
                    }
                    else -> display.rotation
                }
            } else {
                display.rotation
            }
        }
    }

    override fun getCameraXConfig(): CameraXConfig {
        // Only the surface manager provider differs from the Camera2 default config.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            // The MITAC 9855W and 9955W get their own surface adapter
            .setDeviceSurfaceManagerProvider { context, cameraManager, availableCameraIds ->
                if (Build.MANUFACTURER == "Mitac_International_Corp" &&
                    (Build.MODEL == "Kiron RC9855W" || Build.MODEL == "Kiron RC9955W")
                ) {
                    MitacCameraSupport.MitacCameraSurfaceAdapter(context, cameraManager, availableCameraIds)
                } else {
                    // Every other device uses the stock Camera2 adapter.
                    CameraSurfaceAdapter(context, cameraManager, availableCameraIds)
                }
            }
            .build()
    }
}
