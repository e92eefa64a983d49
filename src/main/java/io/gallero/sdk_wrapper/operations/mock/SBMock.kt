/*
 * Switches camera views to a mock source. camera runs configureCamera inside
 * SBWrapper.runFunction. configureCamera deserializes the arguments into SBMockCameraArguments and
 * installs a CameraViewType.Mock, built on SBMockCameraProvider, into the shared
 * GalleroCameraViewConfigurationProvider. It then resolves the delegate with null.
 */
package io.gallero.sdk_wrapper.operations.mock

import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBMock {
    private fun configureCamera(argsAsJson: JSONObject, delegate: SBResultDelegate) {
        val args = argsAsJson.deserialize(SBMockCameraArguments::class.java)
        val mockFrame = args.frameImagePath
        val mockCapturedImage = args.capturedImagePath

        // The frame delay and the finder overlay are disabled unconditionally. Only the refresh
        // behaviour is taken from the arguments.
        GalleroCameraViewConfigurationProvider.setCameraViewType(
            CameraViewType.Mock(
                cameraProvider = SBMockCameraProvider(mockFrame, mockCapturedImage),
                refreshFrameOnEach = args.refreshOnEachFrame,
                disableDelayBetweenFrames = true,
                disableFinderOverlay = true,
            )
        )

        // Success is sent only after the view type has been set. If deserialize throws, this line
        // is never reached.
        SBResultDelegate.sendSuccessOnMainThread(delegate)
    }

    fun camera(licenseInfo: LicenseInfo, argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // No requiresValidLicense is passed here, so runFunction's default (a valid licence) applies.
        SBWrapper.runFunction(
            licenseInfo = licenseInfo,
            failureResultDelegate = resultDelegate
        ) {
            configureCamera(argsAsJson, resultDelegate)
        }
    }
}
