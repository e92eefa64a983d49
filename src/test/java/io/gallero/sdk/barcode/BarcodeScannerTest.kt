/*
 * Robolectric tests of the barcode scanner on synthetic pages. ZXing draws the barcodes,
 * TestImages places them on a 1000 x 800 white page, and the page is PNG-encoded and loaded as an
 * ImageRef for the scanner. Results are checked for texts, formats, corner positions, format
 * filtering, cut-out images and a JSON round trip of the configuration. The SDK is initialized
 * before each test.
 */
package io.gallero.sdk.barcode

import io.gallero.sdk.TestImages
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.zxing.BarcodeFormat as ZXingFormat

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GalleroBarcodeScannerSDKInitializer().initialize(app)
    }

    /**
     * Each part is a bitmap with its left and top offset on the page; a new scanner is created per
     * call, and use closes the page ImageRef once run returns.
     */
    private fun scan(configuration: BarcodeScannerConfiguration, vararg parts: Triple<android.graphics.Bitmap, Int, Int>): BarcodeScannerResult {
        val scanner = GalleroBarcodeScannerSDK(app).createBarcodeScanner(configuration).getOrThrow()
        return ImageRef.fromEncodedBuffer(TestImages.png(TestImages.page(1000, 800, *parts))).use { scanner.run(it).getOrThrow() }
    }

    @Test
    fun eachBarcodeComesWithTextFormatAndCorners() {
        val result = scan(
            BarcodeScannerConfiguration(),
            Triple(TestImages.barcode("QR-ONE", ZXingFormat.QR_CODE, 240, 240), 60, 60),
            Triple(TestImages.barcode("CODE128-TWO", ZXingFormat.CODE_128, 400, 150), 500, 500)
        )
        assertTrue(result.success)
        // Keying by text makes the checks independent of the order in which barcodes are returned.
        val byText = result.barcodes.associateBy { it.text }
        assertEquals(setOf("QR-ONE", "CODE128-TWO"), byText.keys)
        assertEquals(BarcodeFormat.QR_CODE, byText.getValue("QR-ONE").format)
        assertEquals(BarcodeFormat.CODE_128, byText.getValue("CODE128-TWO").format)
        // The QR code covers 60..300 on both axes; its corners lie inside.
        byText.getValue("QR-ONE").quad.forEach {
            assertTrue(it.x in 60f..300f && it.y in 60f..300f)
        }
        // The Code 128 image is 400 x 150 placed at (500, 500), so its corners must fall within
        // 500..900 horizontally and 500..650 vertically.
        assertTrue(byText.getValue("CODE128-TWO").quad.all { it.x in 500f..900f && it.y in 500f..650f })
    }

    @Test
    fun otherFormatsDecode() {
        listOf(
            "4006381333931" to ZXingFormat.EAN_13,
            "PDF417 document" to ZXingFormat.PDF_417
        ).forEach { (text, format) ->
            val result = scan(BarcodeScannerConfiguration(), Triple(TestImages.barcode(text, format, 500, 200), 100, 100))
            assertEquals(text, result.barcodes.single().text)
            // Compared by name because the SDK's BarcodeFormat and ZXing's BarcodeFormat are
            // different enums.
            assertEquals(format.name, result.barcodes.single().format.name)
        }
    }

    @Test
    fun onlyAcceptedFormatsComeBackWithImagesWhenAsked() {
        // Only QR_CODE is accepted and barcode images are requested, so the Code 128 on the page
        // is dropped and the single QR item carries a source image.
        val result = scan(
            BarcodeScannerConfiguration(listOf(BarcodeFormat.QR_CODE), returnBarcodeImage = true),
            Triple(TestImages.barcode("QR-ONE", ZXingFormat.QR_CODE, 240, 240), 60, 60),
            Triple(TestImages.barcode("CODE128-TWO", ZXingFormat.CODE_128, 400, 150), 500, 500)
        )
        val item = result.barcodes.single()
        assertEquals("QR-ONE", item.text)
        // sourceImage appears in the item's JSON with ToJsonConfiguration(true) and not with
        // false.
        assertTrue(item.toJson(ToJsonConfiguration(true)).has("sourceImage"))
        assertFalse(item.toJson(ToJsonConfiguration(false)).has("sourceImage"))
        // The cut image holds the code itself.
        val again = GalleroBarcodeScannerSDK(app).createBarcodeScanner().getOrThrow().run(item.sourceImage!!).getOrThrow()
        assertEquals("QR-ONE", again.barcodes.single().text)
        result.close()
    }

    @Test
    fun imageWithoutBarcodeGivesEmptyUnsuccessfulResult() {
        // No parts, so the scanned page is plain white.
        val result = scan(BarcodeScannerConfiguration())
        assertFalse(result.success)
        assertEquals(0, result.toJson().getJSONArray("barcodes").length())
    }

    @Test
    fun configurationSurvivesItsJson() {
        val configuration = BarcodeScannerConfiguration(listOf(BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE), true)
        // Passes only if the configuration compares by value after a toJson round trip.
        assertEquals(configuration, BarcodeScannerConfiguration(configuration.toJson()))
    }
}
