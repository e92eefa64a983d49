/*
 * Drives BarcodeScannerActivity and the embedded Compose scanners end to end on a mock camera that
 * shows QR codes drawn by cameraShows. Results go through the activity's ResultContract or the
 * deprecated newIntent and extractResult pair, and are reduced to a map of barcode text to count.
 * Single and find-and-pick scans finish on their own, multiple scans finish on forceClose with
 * keepResult, and back or a plain forceClose ends in OperationCanceledError. Each started activity
 * is kept in controllers so tearDown can destroy it and drain Compose before the next test.
 */
package io.gallero.sdk.ui_v2.barcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.zxing.BarcodeFormat
import io.gallero.common.Result
import io.gallero.sdk.TestImages
import io.gallero.sdk.TestLooper
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.MockCameraProvider
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ScannerScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        GalleroBarcodeScannerSDKInitializer().initialize(app)
        // Granting the camera permission lets the screen go straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // Compose recomposes a later activity only once what these left is applied.
        repeat(5) { TestLooper.drainCompose() }
    }

    /** The mock camera shows [texts] as QR codes side by side. */
    private fun cameraShows(vararg texts: String) {
        // Each code is 220 px square at x = 20 + 250 * i and y = 200 on a page 260 * n wide and
        // 620 high. Three codes sit at 20, 270 and 520 on a 780 px page, and no codes still give a
        // 260 px blank page.
        val parts = texts.mapIndexed { i, text -> Triple(TestImages.barcode(text, BarcodeFormat.QR_CODE, 220, 220), 20 + 250 * i, 200) }
        val frame = TestImages.page(260 * texts.size.coerceAtLeast(1), 620, *parts.toTypedArray())
        GalleroCameraViewConfigurationProvider.setCameraViewType(CameraViewType.Mock(object : MockCameraProvider {
            override fun getFrameImage(): Bitmap = frame
            // Captured pictures show the same page as the preview.
            override fun getCapturedImage(): Bitmap = frame
        }, disableFinderOverlay = true))
    }

    /**
     * Waits with a 10000 limit, running TestLooper.drainCompose while polling.
     */
    private fun waitFor(done: () -> Boolean) = TestLooper.waitFor(10000, TestLooper::drainCompose, done)

    private fun start(intent: Intent): BarcodeScannerActivity =
        Robolectric.buildActivity(BarcodeScannerActivity::class.java, intent).setup().also { controllers.add(it) }.get()

    /**
     * Starts the screen from the contract's own intent, lets whileRunning act on it, waits until
     * it finishes and parses the result code and intent it set.
     */
    private fun contractResult(configuration: BarcodeScannerScreenConfiguration, whileRunning: (BarcodeScannerActivity) -> Unit = {}): Result<BarcodeScannerUiResult> {
        val contract = BarcodeScannerActivity.ResultContract()
        val activity = start(contract.createIntent(app, configuration))
        whileRunning(activity)
        waitFor { activity.isFinishing }
        return contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    /**
     * Maps each item's barcode text to its count; a repeated text keeps only the last item's
     * count.
     */
    private fun Result<BarcodeScannerUiResult>.texts() = getOrThrow().items.associate { it.barcode.text to it.count }

    @Test
    fun singleScanReturnsTheCodeInView() {
        cameraShows("SCREEN-ONE")
        // A single scan finishes the activity by itself once the code is read.
        assertEquals(mapOf("SCREEN-ONE" to 1), contractResult(BarcodeScannerScreenConfiguration()).texts())
    }

    @Test
    fun multipleScanReturnsBothCodesWhenSubmitted() {
        cameraShows("M-ONE", "M-TWO")
        val result = contractResult(BarcodeScannerScreenConfiguration(MultipleScanningMode())) { activity ->
            waitFor { (activity.forceCloseCallback.get() as? BaseBarcodeViewModel)?.items?.value?.size == 2 }
            BarcodeScannerActivity.forceClose(app, keepResult = true)
        }
        assertEquals(mapOf("M-ONE" to 1, "M-TWO" to 1), result.texts())
    }

    @Test
    fun findAndPickEndsWithTheExpectedCodes() {
        cameraShows("PICK-A", "NOT-ASKED", "PICK-B")
        val useCase = FindAndPickScanningMode(listOf(ExpectedBarcode("PICK-A"), ExpectedBarcode("PICK-B")))
        // NOT-ASKED is in view but not expected, so it is left out of the result.
        assertEquals(mapOf("PICK-A" to 1, "PICK-B" to 1), contractResult(BarcodeScannerScreenConfiguration(useCase)).texts())
    }

    @Test
    fun backAndForceCloseEndWithTheCancelFailure() {
        // No codes are shown, so nothing can end the scan but back or forceClose.
        cameraShows()
        val back = contractResult(BarcodeScannerScreenConfiguration(MultipleScanningMode())) { it.onBackPressedDispatcher.onBackPressed() }
        assertTrue(back is Result.OperationCanceledError)
        val forced = contractResult(BarcodeScannerScreenConfiguration(MultipleScanningMode())) {
            // forceClose only reaches the screen once it has registered its callback.
            waitFor { it.forceCloseCallback.get() != null }
            BarcodeScannerActivity.forceClose(app)
        }
        assertTrue(forced is Result.OperationCanceledError)
    }

    @Test
    fun theScreenOnCameraXOpensAndClosesWithoutACamera() {
        // Logging is switched on so the camera failure can be found in the log.
        GalleroBarcodeScannerSDKInitializer().withLogging(true, false).initialize(app)
        GalleroCameraViewConfigurationProvider.setCameraViewType(CameraViewType.CameraX)
        val screen = Robolectric.buildActivity(BarcodeScannerActivity::class.java, BarcodeScannerActivity.ResultContract().createIntent(app, BarcodeScannerScreenConfiguration())).setup()
        waitFor { ShadowLog.getLogsForTag("GalleroCameraXView").any { it.msg.startsWith("Camera could not be opened") } }
        // This controller is not in controllers, so it is shut down here.
        screen.pause().stop().destroy()
    }

    @Test
    fun newIntentAndExtractResultGiveTheSame() {
        cameraShows("LEGACY-INTENT")
        @Suppress("DEPRECATION")
        val activity = start(BarcodeScannerActivity.newIntent(app, BarcodeScannerScreenConfiguration()))
        waitFor { activity.isFinishing }
        // The deprecated pair is expected to give the same map as the contract.
        val result = BarcodeScannerActivity.extractResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals(mapOf("LEGACY-INTENT" to 1), result.texts())
    }

    @Test
    fun embeddedViewsCallBackWithTheScannedCodes() {
        cameraShows("EMBEDDED")
        val scanned = CopyOnWriteArrayList<String>()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controllers.add(it) }.get()
        host.setContent { BarcodeScannerView(configuration = BarcodeScannerScreenConfiguration(), onBarcodeScanned = { r -> r.items.forEach { scanned.add(it.barcode.text) } }) }
        waitFor { scanned.contains("EMBEDDED") }

        val results = CopyOnWriteArrayList<BarcodeScannerResult>()
        val custom = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controllers.add(it) }.get()
        // The custom UI hides its finder and reports every scan result, and only successes are
        // collected.
        custom.setContent { BarcodeScannerCustomUI(finderConfiguration = FinderConfiguration(visible = false), onBarcodeScanningResult = { if (it is Result.Success) results.add(it.data) }) }
        waitFor { results.any { r -> r.barcodes.any { it.text == "EMBEDDED" } } }
    }
}
