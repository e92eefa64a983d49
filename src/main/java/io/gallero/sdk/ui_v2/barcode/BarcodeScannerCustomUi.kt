/*
 * Hosts a barcode scanning camera view by building a scanner SDK from the Android context and
 * passing a scanner factory to an internal composable. Every other setting, including camera,
 * finder, overlay, permission view and result callback, is forwarded unchanged.
 */
package io.gallero.sdk.ui_v2.barcode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.components.BarcodeScannerCustomUIInternal
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import kotlinx.coroutines.flow.SharedFlow

/**
 * Defaults give a back camera in fill-in preview mode at zoom 1.0 with scanning on and torch off.
 * The overlay lambda runs with a SharedFlow of result and frame pairs as its receiver.
 */
@Composable
fun BarcodeScannerCustomUI(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    zoomLevel: Float = 1.0f,
    barcodeScanningEnabled: Boolean = true,
    barcodeScannerConfiguration: BarcodeScannerConfiguration = BarcodeScannerConfiguration(),
    finderConfiguration: FinderConfiguration = FinderConfiguration(),
    arPolygonView: @Composable (SharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>.() -> Unit) = {},
    permissionView: @Composable () -> Unit = {},
    onBarcodeScanningResult: (Result<BarcodeScannerResult>) -> Unit = {},
) {
    // The context is read from the composition and is needed only to construct the SDK.
    val context = LocalContext.current
    // Having no keys, this keeps the first SDK instance for as long as this call stays in the
    // composition, even if the context later differs.
    val barcodeSDK = remember { GalleroBarcodeScannerSDK(context) }
    // Factory is recreated only when the SDK instance or the configuration changes
    val barcodeScannerFactory = remember(barcodeSDK, barcodeScannerConfiguration) {
        {
            // This runs only when the factory is invoked, not during composition.
            barcodeSDK.createBarcodeScanner(configuration = barcodeScannerConfiguration)
        }
    }

    // The configuration itself is not passed here, only the factory that applies it.
    BarcodeScannerCustomUIInternal(
        modifier = modifier,
        cameraEnabled = cameraEnabled,
        cameraModule = cameraModule,
        cameraPreviewMode = cameraPreviewMode,
        minFocusDistanceLock = minFocusDistanceLock,
        touchToFocusEnabled = touchToFocusEnabled,
        torchEnabled = torchEnabled,
        zoomLevel = zoomLevel,
        barcodeScanningEnabled = barcodeScanningEnabled,
        finderConfiguration = finderConfiguration,
        arPolygonView = arPolygonView,
        permissionView = permissionView,
        barcodeScannerFactory = barcodeScannerFactory,
        onBarcodeScanningResult = onBarcodeScanningResult,
    )
}
