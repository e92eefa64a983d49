/*
 * Shows the camera preview with its finder overlay inside Compose, or the permission view while
 * the camera permission is missing, checking again on each resume. A frame handler added to the
 * camera view runs the scanner on each frame, sends successful results and their frames to a
 * shared flow that the AR overlay collects, and posts every result, failures included, to the main
 * thread. The camera settings are applied again in AndroidView's update block, and the preview
 * starts or stops with cameraEnabled.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.compose.LifecycleResumeEffect

import io.gallero.common.Result
import io.gallero.sdk.R
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The camera with its finder: each camera frame (the finder's part of it while the finder shows)
 * is read by a scanner from [barcodeScannerFactory], and the outcome goes to
 * [onBarcodeScanningResult] on the main thread and, with its frame, to [arPolygonView]'s flow.
 * Without the camera permission it shows [permissionView] instead.
 */
@Composable
fun BarcodeScannerCustomUIInternal(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    zoomLevel: Float = 1.0f,
    barcodeScanningEnabled: Boolean = true,
    finderConfiguration: FinderConfiguration = FinderConfiguration(),
    arPolygonView: @Composable (SharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>.() -> Unit) = {},
    permissionView: @Composable () -> Unit = {},
    barcodeScannerFactory: () -> Result<BarcodeScanner>,
    onBarcodeScanningResult: (Result<BarcodeScannerResult>) -> Unit = {},
) {
    val context = LocalContext.current
    // Read at once, so an already granted permission shows the camera on the first composition.
    var permissionGranted by remember { mutableStateOf(hasCameraPermission(context)) }
    // The check runs again after the user returns, for example from the permission dialog or the
    // settings; nothing needs undoing on pause.
    LifecycleResumeEffect(Unit) {
        permissionGranted = hasCameraPermission(context)
        onPauseOrDispose {}
    }
    if (!permissionGranted) {
        Box(modifier) { permissionView() }
        // Returning here means the flow, scanner and layout below are created only once the
        // permission is granted.
        return
    }

    // With a buffer of one that drops the oldest entry, tryEmit never fails, and a slow overlay
    // sees only the latest frame.
    val results = remember {
        MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }
    // The handler lives until its effect restarts, so it reads the newest callback and scanning
    // flag through these states without being added again.
    val onResult by rememberUpdatedState(onBarcodeScanningResult)
    val scanningEnabled by rememberUpdatedState(barcodeScanningEnabled)
    // Created again only when the factory lambda itself changes; a failed creation is kept and
    // sent as every frame's result.
    val scanner = remember(barcodeScannerFactory) { barcodeScannerFactory() }
    // Inflated once, so AndroidView, the handler effect and the preview effect all act on the same
    // camera view.
    val cameraLayout = remember { LayoutInflater.from(context).inflate(R.layout.gallero_barcode_camera, null) }
    val camera: GalleroCameraContainerView = ViewCompat.requireViewById(cameraLayout, R.id.camera_container)
    val finder: FinderOverlayView = ViewCompat.requireViewById(cameraLayout, R.id.camera_overlay_view)

    // Keyed on finder visibility because the cropping mode is fixed inside the handler; a change
    // removes the old handler and adds a new one.
    DisposableEffect(scanner, finderConfiguration.visible) {
        val mainThread = Handler(Looper.getMainLooper())
        val handler = object : FrameHandler {
            override val frameCroppingMode =
                if (finderConfiguration.visible) FrameHandler.FrameCroppingMode.Finder else FrameHandler.FrameCroppingMode.FullFrame

            override fun processFrame(frame: FrameHandler.Frame): Boolean {
                // While scanning is off, the frame isn't read and no result is sent.
                if (!scanningEnabled) {
                    return false
                }
                @Suppress("UNCHECKED_CAST")
                val result = if (scanner is Result.Success) scanner.data.run(frame.imageRef) else scanner as Result<BarcodeScannerResult>
                if (result is Result.Success) {
                    // Only successful results, paired with their frame, reach the overlay.
                    results.tryEmit(result.data to frame)
                }
                // Posted so the caller's callback always runs on the main thread.
                mainThread.post { onResult(result) }
                return true
            }
        }
        camera.addFrameHandler(handler)
        onDispose { camera.removeFrameHandler(handler) }
    }
    DisposableEffect(cameraEnabled) {
        if (cameraEnabled) {
            camera.startPreview()
        }
        // The preview also stops when cameraEnabled turns false or the composable leaves.
        onDispose { camera.stopPreview() }
    }

    Box(modifier) {
        // The factory returns the remembered layout; the update block runs on the first
        // composition and again when the parameters it reads change.
        AndroidView(factory = { cameraLayout }, modifier = Modifier.fillMaxSize()) {
            finder.visibility = if (finderConfiguration.visible) View.VISIBLE else View.GONE
            finder.setRequiredAspectRatios(listOf(finderConfiguration.aspectRatio))
            camera.useFlash(torchEnabled)
            // Any module other than FRONT maps to BACK, and any preview mode other than FIT_IN
            // maps to FILL_IN.
            camera.setCameraModule(if (cameraModule == CameraModule.FRONT) io.gallero.sdk.camera.CameraModule.FRONT else io.gallero.sdk.camera.CameraModule.BACK)
            camera.setPreviewMode(if (cameraPreviewMode == CameraPreviewMode.FIT_IN) io.gallero.sdk.camera.CameraPreviewMode.FIT_IN else io.gallero.sdk.camera.CameraPreviewMode.FILL_IN)
            camera.setPhysicalZoom(zoomLevel)
            camera.setAutoFocusOnTouch(touchToFocusEnabled)
            camera.lockMinFocusDistance(minFocusDistanceLock)
        }
        // Composed after the camera view, so the overlay is drawn above it, with the results flow
        // as its receiver.
        results.arPolygonView()
    }
}

private fun hasCameraPermission(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
