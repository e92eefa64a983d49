/*
 * Robolectric tests of the SDK's PDF images extractor on a two-page PDF, rewritten before each
 * test, where each page holds one QR code. One extract call writes page images as JPEG files into
 * a directory; the other hands each page image with its zero-based index to a callback.
 */
package io.gallero.sdk.pdf

import android.graphics.BitmapFactory
import io.gallero.sdk.TestImages
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfImagesExtractorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val pdf = File(app.filesDir, "two-pages.pdf")

    @Before
    fun makePdf() {
        GalleroBarcodeScannerSDKInitializer().initialize(app)
        TestImages.pdf(pdf, "PAGE-ONE", "PAGE-TWO")
    }

    @Test
    fun pageImagesAreWrittenAtTheirScale() {
        val outputDir = File(app.filesDir, "pages")
        val uris = GalleroBarcodeScannerSDK(app).createPdfImagesExtractor()
            .extract(pdf, outputDir, "page", quality = 80, scaling = 2f).getOrThrow()
        // Files are named <prefix>_<n>.jpg with n counting from 1, and a 200 pt page at scaling 2
        // becomes 400 x 400 pixels.
        assertEquals(listOf("page_1.jpg", "page_2.jpg"), uris.map { File(it.path!!).name })
        val first = BitmapFactory.decodeFile(uris[0].path)
        assertEquals(400, first.width)
        assertEquals(400, first.height)
    }

    @Test
    fun everyPageImageReachesTheCallback() {
        val scanner = GalleroBarcodeScannerSDK(app).createBarcodeScanner().getOrThrow()
        val seen = mutableListOf<Pair<Int, String>>()
        // Pages reach the callback in order, and each page image is scanned inside the callback,
        // so the single QR text per page identifies it.
        GalleroBarcodeScannerSDK(app).createPdfImagesExtractor().extract(pdf, { index, image ->
            seen.add(index to scanner.run(image).getOrThrow().barcodes.single().text)
        }, scaling = 2f).getOrThrow()
        assertEquals(listOf(0 to "PAGE-ONE", 1 to "PAGE-TWO"), seen)
    }
}
