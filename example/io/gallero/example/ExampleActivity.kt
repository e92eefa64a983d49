/*
 * Host Activity that installs a mock camera serving the image file named by the EXTRA_IMAGE_PATH
 * extra, then launches the scanner screen through an activity result contract and prints what
 * comes back. The contract callback is registered when the activity is constructed. onCreate sets
 * the camera view type before it calls launch.
 */
package io.gallero.example

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.activity.ComponentActivity

import io.gallero.common.Result
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.MockCameraProvider
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration

/**
 * The host app's Activity: it starts the scanner screen, on the mock camera fed by the image file
 * its intent names, and prints what comes back.
 */
class ExampleActivity : ComponentActivity() {

    /**
     * Registered as a property initializer because AndroidX requires registration before the
     * activity is started. On success it prints the format and text of each item; on failure it
     * prints the failure's message.
     */
    private val scanner = registerForActivityResult(BarcodeScannerActivity.ResultContract()) { result ->
        when (result) {
            is Result.Success -> result.data.items.forEach { println("Scanned: ${it.barcode.format} ${it.barcode.text}") }
            is Result.Failure -> println("Scanner ended without a result: ${result.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        GalleroCameraViewConfigurationProvider.setCameraViewType(CameraViewType.Mock(object : MockCameraProvider {
            // The path is read at each call, so every frame and every captured picture is the same
            // still image decoded again.
            override fun getFrameImage(): Bitmap? = BitmapFactory.decodeFile(imagePath)
            override fun getCapturedImage(): Bitmap? = BitmapFactory.decodeFile(imagePath)
        }))
        scanner.launch(BarcodeScannerScreenConfiguration())
    }

    companion object {
        const val EXTRA_IMAGE_PATH = "imagePath"
    }
}
