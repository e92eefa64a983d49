/*
 * Checks the barcode scanner screen's view models on Robolectric, without a camera. Each test
 * builds a view model through the same Dagger components the screen uses and feeds it frames: PNG
 * pages of QR codes run through the view model's own scanner. The main looper is idled after each
 * frame so posted state updates land before the test reads them. A test then reads either the live
 * item list or the replayed result. The tests cover single, multiple and find-and-pick scanning,
 * per-barcode mapping, forced close, JSON configuration parsing, and result JSON with or without
 * images.
 */
package io.gallero.sdk.ui_v2.barcode

import android.os.Looper
import androidx.lifecycle.ViewModel
import com.google.zxing.BarcodeFormat
import io.gallero.common.Result
import io.gallero.sdk.TestImages
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import io.gallero.sdk.barcode_scanner.di.SdkComponentProvider
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.ui_v2.barcode.common.BarcodeMappingState
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui_v2.barcode.di.components.DaggerBarcodeSDKUIComponent
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerViewModelsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Built as BarcodeScannerView builds it. */
    private fun <T : ViewModel> viewModel(type: Class<T>, configuration: BarcodeScannerScreenConfiguration): T {
        // The SDK is initialized before SdkComponentProvider's component is read, because the UI
        // component is built on top of it.
        GalleroBarcodeScannerSDKInitializer().initialize(app)
        val sdkComponent = DaggerBarcodeSDKUIComponent.builder()
            .galleroBarcodeScannerSDKComponent(SdkComponentProvider(app).sdkComponent)
            .build()
        val injector = ViewModelInjector()
        // The camera component takes the screen configuration through BarcodeModule, with a
        // default native configuration. It fills the injector's factory, which then creates
        // whichever view model class was asked for.
        DaggerBarcodeCameraComponent.builder()
            .barcodeSDKUIComponent(sdkComponent)
            .barcodeModule(BarcodeModule(configuration, BarcodeNativeConfiguration()))
            .build()
            .inject(injector)
        return injector.factory.create(type)
    }

    /**
     * Each text becomes a 200×200 QR code at x = 20 + 260·i, y = 40, on an 800×300 page. For
     * example, three texts give codes at x 20, 280 and 540, the last ending at 740, inside the
     * page. No texts gives a blank frame.
     */
    private fun BaseBarcodeViewModel.frame(vararg texts: String) {
        val parts = texts.mapIndexed { i, text -> Triple(TestImages.barcode(text, BarcodeFormat.QR_CODE, 200, 200), 20 + 260 * i, 40) }
        val image = ImageRef.fromEncodedBuffer(TestImages.png(TestImages.page(800, 300, *parts.toTypedArray())))
        // The image is closed by use once scanning has returned, and getOrThrow lets a failed
        // scanner creation fail the test.
        image.use { onBarcodeScanningResult(createScanner().getOrThrow().run(it)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Keyed by text, so two items with the same text would collapse into one entry.
     */
    private fun BaseBarcodeViewModel.counts() = items.value.associate { it.barcode.text to it.count }

    /**
     * Null while nothing has been replayed yet; singleOrNull also gives null if more than one
     * result was replayed.
     */
    private fun BaseBarcodeViewModel.result() = resultFlow.replayCache.singleOrNull()?.items?.associate { it.barcode.text to it.count }

    @Test
    fun singleScanEndsWithTheFirstBarcode() {
        val vm = viewModel(SingleScanningUseCaseViewModel::class.java, BarcodeScannerScreenConfiguration())
        // A blank frame must not end the scan.
        vm.frame()
        assertEquals(null, vm.result())
        vm.frame("FIRST")
        assertEquals(mapOf("FIRST" to 1), vm.result())
    }

    @Test
    fun multipleScanCountsPerModeUntilSubmitted() {
        // Frames A, A, blank, then A+B. UNIQUE expects A once. COUNTING expects 2, not 3: the two
        // back-to-back sightings count once, and A counts again only after the blank frame.
        for ((mode, expected) in listOf(MultipleBarcodesScanningMode.UNIQUE to 1, MultipleBarcodesScanningMode.COUNTING to 2)) {
            val vm = viewModel(MultipleScanningUseCaseViewModel::class.java, BarcodeScannerScreenConfiguration(MultipleScanningMode(mode)))
            vm.frame("A")
            vm.frame("A")
            vm.frame()
            vm.frame("A", "B")
            assertEquals(mapOf("A" to expected, "B" to 1), vm.counts())
            // No result is emitted until submitCurrentResult is called, whatever the counts.
            assertEquals(null, vm.result())
            vm.submitCurrentResult()
            // The result is emitted through the main looper, so it is idled before reading the
            // replay cache.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(mapOf("A" to expected, "B" to 1), vm.result())
        }
    }

    @Test
    fun findAndPickEndsOnceEveryExpectedCodeIsPicked() {
        // A must be picked twice and B once. The test expects B's count to be 1 with no count
        // given.
        val useCase = FindAndPickScanningMode(listOf(ExpectedBarcode("A", 2), ExpectedBarcode("B")))
        val vm = viewModel(FindAndPickUseCaseViewModel::class.java, BarcodeScannerScreenConfiguration(useCase))
        // OTHER is not expected, so it never shows up in the counts. A counts 1 here, and A seen
        // again in the next frame stays at 1 while B becomes 1.
        vm.frame("A", "OTHER")
        vm.frame("A", "B")
        assertEquals(mapOf("A" to 1, "B" to 1), vm.counts())
        assertEquals(null, vm.result())
        // After the blank frame, A counts again and reaches 2, which completes every expected code
        // and emits the result.
        vm.frame()
        vm.frame("A")
        assertEquals(mapOf("A" to 2, "B" to 1), vm.result())
    }

    @Test
    fun mapperAnswersAndFailuresAreKeptPerBarcode() {
        // Answers only KNOWN and reports an error for every other barcode, so one frame yields one
        // of each mapping state.
        val mapper = object : BarcodeItemMapper {
            override fun mapBarcodeItem(barcodeItem: BarcodeItem, result: BarcodeMappingResultCallback, onError: BarcodeMappingErrorCallback) {
                if (barcodeItem.text == "KNOWN") result.onResult(BarcodeMappedData("Known item", "from the mapper")) else onError.onError()
            }
        }
        val useCase = MultipleScanningMode(barcodeInfoMapping = BarcodeInfoMapping(mapper))
        val vm = viewModel(MultipleScanningUseCaseViewModel::class.java, BarcodeScannerScreenConfiguration(useCase))
        vm.frame("KNOWN", "UNKNOWN")
        // Mappings are keyed as "FORMAT:text", e.g. "QR_CODE:KNOWN". Both are already settled once
        // frame has idled the looper.
        assertEquals(BarcodeMappingState.Mapped(BarcodeMappedData("Known item", "from the mapper")), vm.mappings.value["QR_CODE:KNOWN"])
        assertEquals(BarcodeMappingState.Failed, vm.mappings.value["QR_CODE:UNKNOWN"])
    }

    @Test
    fun closingEndsWithACancelAndNoResult() {
        val vm = viewModel(SingleScanningUseCaseViewModel::class.java, BarcodeScannerScreenConfiguration())
        // The close comes before any frame, so the later LATE frame must not produce a result. The
        // close action replays exactly one cancel.
        vm.forceClose()
        vm.frame("LATE")
        assertTrue(vm.closeAction.replayCache.single() is Result.OperationCanceledError)
        assertEquals(null, vm.result())
    }

    @Test
    fun configurationFromJsonEqualsTheOneInCode() {
        // "_type" selects the use case class by name, and "count" 2 matches ExpectedBarcode("A",
        // 2) below.
        val json = JSONObject(
            """{"useCase": {"_type": "FindAndPickScanningMode", "expectedBarcodes": [{"barcodeValue": "A", "count": 2}]},
               "scannerConfiguration": {"barcodeFormats": ["QR_CODE"], "returnBarcodeImage": true}, "flashEnabled": true}"""
        )
        val inCode = BarcodeScannerScreenConfiguration(
            useCase = FindAndPickScanningMode(listOf(ExpectedBarcode("A", 2))),
            scannerConfiguration = BarcodeScannerConfiguration(listOf(io.gallero.sdk.barcode.BarcodeFormat.QR_CODE), true),
            flashEnabled = true
        )
        assertEquals(inCode, BarcodeScannerScreenConfiguration(json))
        assertEquals(MultipleScanningMode(MultipleBarcodesScanningMode.COUNTING),
            BarcodeScannerScreenConfiguration(JSONObject("""{"useCase": {"_type": "MultipleScanningMode", "mode": "COUNTING"}}""")).useCase)
    }

    @Test
    fun resultJsonCarriesImagesOnlyWhenAsked() {
        // returnBarcodeImage keeps the scanned image with each barcode, so the result has one to
        // write.
        val configuration = BarcodeScannerScreenConfiguration(scannerConfiguration = BarcodeScannerConfiguration(returnBarcodeImage = true))
        val vm = viewModel(SingleScanningUseCaseViewModel::class.java, configuration)
        vm.frame("PICTURED")
        val result = vm.resultFlow.replayCache.single()
        // The flag given to ToJsonConfiguration decides whether "sourceImage" is written: it is
        // present with true and absent with false.
        val withImages = result.toJson(ToJsonConfiguration(true)).getJSONArray("items").getJSONObject(0)
        assertEquals(1, withImages.getInt("count"))
        assertEquals("PICTURED", withImages.getJSONObject("barcode").getString("text"))
        assertTrue(withImages.getJSONObject("barcode").has("sourceImage"))
        assertFalse(result.toJson(ToJsonConfiguration(false)).getJSONArray("items").getJSONObject(0).getJSONObject("barcode").has("sourceImage"))
    }
}
