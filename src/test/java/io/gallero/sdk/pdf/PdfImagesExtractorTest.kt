package io.gallero.sdk.pdf

import android.graphics.BitmapFactory
import com.google.zxing.BarcodeFormat
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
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
        PDDocument().use { document ->
            listOf("PAGE-ONE", "PAGE-TWO").forEach { text ->
                val page = PDPage(PDRectangle(200f, 200f))
                document.addPage(page)
                val image = LosslessFactory.createFromImage(document, TestImages.barcode(text, BarcodeFormat.QR_CODE, 160, 160))
                PDPageContentStream(document, page).use { it.drawImage(image, 20f, 20f, 160f, 160f) }
            }
            document.save(pdf)
        }
    }

    @Test
    fun pageImagesAreWrittenAtTheirScale() {
        val outputDir = File(app.filesDir, "pages")
        val uris = GalleroBarcodeScannerSDK(app).createPdfImagesExtractor()
            .extract(pdf, outputDir, "page", quality = 80, scaling = 2f).getOrThrow()
        assertEquals(listOf("page_1.jpg", "page_2.jpg"), uris.map { File(it.path!!).name })
        val first = BitmapFactory.decodeFile(uris[0].path)
        assertEquals(400, first.width)
        assertEquals(400, first.height)
    }

    @Test
    fun everyPageImageReachesTheCallback() {
        val scanner = GalleroBarcodeScannerSDK(app).createBarcodeScanner().getOrThrow()
        val seen = mutableListOf<Pair<Int, String>>()
        GalleroBarcodeScannerSDK(app).createPdfImagesExtractor().extract(pdf, { index, image ->
            seen.add(index to scanner.run(image).getOrThrow().barcodes.single().text)
        }, scaling = 2f).getOrThrow()
        assertEquals(listOf(0 to "PAGE-ONE", 1 to "PAGE-TWO"), seen)
    }
}
