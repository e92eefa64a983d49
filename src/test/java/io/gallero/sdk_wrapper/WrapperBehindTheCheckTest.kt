/*
 * Runs the wrapper's SB* operations past the licence gate by passing each one a LicenseInfo built
 * with status OKAY. Every call goes through the shared answer helper, which waits for exactly one
 * reply on the main thread. Fixtures are written into filesDir: PNG pages of QR codes and a
 * two-page PDF. setUp initializes the wrapper before each test, and tearDown takes down any
 * scanner screen a test opened and drains pending Compose work.
 */
package io.gallero.sdk_wrapper

import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.google.zxing.BarcodeFormat
import io.gallero.sdk.TestImages
import io.gallero.sdk.TestLooper
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.common.BarcodeMappingState
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.barcode.operations.detection.SBDetectBarcodes
import io.gallero.sdk_wrapper.barcode.operations.initialization.SBBInitialization
import io.gallero.sdk_wrapper.barcode.operations.parsing.SBBarcodeDocumentParser
import io.gallero.sdk_wrapper.barcode.rtuui.SBRtuUi
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.operations.image_operations.SBImageOperations
import io.gallero.sdk_wrapper.operations.mock.SBMock
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBExtractFromPdf
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The wrapper's work behind the licence check, reached by handing its SB* objects a licence that
 * only this test makes.
 */
@RunWith(RobolectricTestRunner::class)
class WrapperBehindTheCheckTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Status OKAY is what lets the operations proceed; the message is free text.
     */
    private val licence = LicenseInfo(LicenseStatus.OKAY, "Made by the test.")
    /**
     * Lazy, so only tests that use the PDF write it. Detection expects its texts PAGE-ONE and
     * PAGE-TWO, and extraction expects two pages.
     */
    private val pdf by lazy { TestImages.pdf(File(app.filesDir, "two-pages.pdf"), "PAGE-ONE", "PAGE-TWO") }
    /**
     * Set only by the scanner-screen test, so tearDown can shut that activity down; null
     * otherwise.
     */
    private var screen: ActivityController<BarcodeScannerActivity>? = null

    @Before
    fun setUp() {
        // Initialization with empty JSON gives the wrapper its application, and answer waits until
        // it has replied.
        answer { SBBInitialization.initialize(app, JSONObject(), it) }
    }

    @After
    fun tearDown() {
        // Pause, stop and destroy run in lifecycle order. Compose work is then drained five times
        // before the next test.
        screen?.pause()?.stop()?.destroy()
        repeat(5) { TestLooper.drainCompose() }
    }

    /** A PNG file of [texts] as QR codes side by side. */
    private fun codesFile(name: String, vararg texts: String): File {
        // The page is 260·n + 20 wide and 620 high, with 220-pixel codes at x = 20 + 260·i, y =
        // 200. For example, two texts give a 540-wide page with codes at 20 and 280, the second
        // ending at 500.
        val parts = texts.mapIndexed { i, text -> Triple(TestImages.barcode(text, BarcodeFormat.QR_CODE, 220, 220), 20 + 260 * i, 200) }
        return File(app.filesDir, name).apply { writeBytes(TestImages.png(TestImages.page(260 * texts.size + 20, 620, *parts.toTypedArray()))) }
    }

    private fun uri(file: File) = Uri.fromFile(file).toString()

    /**
     * Reads the texts from the "barcodes" array into a set, so reply order and duplicates do not
     * affect the comparison.
     */
    private fun texts(result: Any?): Set<String> = (result as JSONObject).getJSONArray("barcodes").let { barcodes ->
        (0 until barcodes.length()).map { barcodes.getJSONObject(it).getString("text") }.toSet()
    }

    @Test
    fun detectionScansAnImageAndEachPdfPage() {
        val image = JSONObject().put("imageFileUri", uri(codesFile("two-codes.png", "WRAP-ONE", "WRAP-TWO")))
        assertEquals(setOf("WRAP-ONE", "WRAP-TWO"), texts(answer { SBDetectBarcodes.detectOnImage(licence, JSONObject().put("image", image), SBBWrapper.barcodeDetector, it) }))
        val onPdf = answer { SBDetectBarcodes.detectOnPdf(licence, JSONObject().put("pdfFileUri", uri(pdf)), SBBWrapper.pdfImagesExtractor, SBBWrapper.barcodeDetector, it) }
        assertEquals(setOf("PAGE-ONE", "PAGE-TWO"), texts(onPdf))
        val missing = JSONObject().put("image", JSONObject().put("imageFileUri", "file:///no/such.png"))
        // A missing file is rejected with wrapper code 101, the invalid-path error, rather than
        // answering an empty list.
        assertEquals(101, (answer { SBDetectBarcodes.detectOnImage(licence, missing, SBBWrapper.barcodeDetector, it) } as SBWrapperError).code)
    }

    @Test
    fun parsingReadsAContactCard() {
        // Raw vCard text. The parser answers a parsedDocument whose format is VCARD and whose FN
        // line appears under fields.names.
        val args = JSONObject().put("rawText", "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nEND:VCARD")
        val document = (answer { SBBarcodeDocumentParser.parseDocument(licence, args, SBBWrapper.barcodeDocumentParser, it) } as JSONObject).getJSONObject("parsedDocument")
        assertEquals("VCARD", document.getString("format"))
        assertEquals("Ada Lovelace", document.getJSONObject("fields").getJSONArray("names").getString(0))
    }

    @Test
    fun imageOperationsRunFromAFileUriToTheRelease() {
        val png = File(app.filesDir, "plain.png").apply { writeBytes(TestImages.png(TestImages.page(120, 80))) }
        // The image is loaded from its URI, and the reply is the id string that every later call
        // passes as uniqueUUID.
        val id = answer { SBImageOperations.imageRefFromImageFileUri(licence, JSONObject().put("uri", uri(png)), it) } as String
        val byId = JSONObject().put("uniqueUUID", id)
        val info = answer { SBImageOperations.imageRefInfo(licence, byId, it) } as JSONObject
        assertEquals(120 to 80, info.getInt("width") to info.getInt("height"))
        // The encoded reply is Base64 text; decoding it must give back the 120-pixel-wide image.
        val encoded = Base64.decode(answer { SBImageOperations.imageRefEncodeImage(licence, byId, it) } as String, Base64.DEFAULT)
        assertEquals(120, BitmapFactory.decodeByteArray(encoded, 0, encoded.size).width)
        val saved = File(app.filesDir, "saved.jpg")
        // byId is copied before "path" is added, so the later hibernate, info and release calls
        // still get only the id.
        assertEquals(true, answer { SBImageOperations.imageRefSaveImage(licence, JSONObject(byId.toString()).put("path", uri(saved)), it) })
        assertEquals(80, BitmapFactory.decodeFile(saved.path).height)
        // Hibernating answers null, and the image then reports itself as hibernated through info.
        assertNull(answer { SBImageOperations.imageRefHibernate(licence, byId, it) })
        assertTrue((answer { SBImageOperations.imageRefInfo(licence, byId, it) } as JSONObject).getBoolean("hibernated"))
        // The first release answers true and the second false, since the id is gone by then.
        assertEquals(listOf(true, false), List(2) { answer { SBImageOperations.imageRefRelease(licence, byId, it) } })
    }

    @Test
    fun theScreenOnTheMockCameraTakesTheMappingRepliesByItemId() {
        val frame = codesFile("frame.png", "MAP-ONE", "MAP-TWO")
        // The mock camera serves the frame file as both preview frame and captured image. The
        // provider then holds a Mock view type whose captured image is the 540-wide page from
        // codesFile.
        assertNull(answer { SBMock.camera(licence, JSONObject().put("frameImagePath", frame.path).put("capturedImagePath", frame.path), it) })
        val mock = GalleroCameraViewConfigurationProvider.cameraViewType as CameraViewType.Mock
        assertEquals(540, mock.cameraProvider.getCapturedImage()!!.width)

        // The camera permission is granted before the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = CopyOnWriteArrayList<JSONObject>()
        val result = Recorder()
        val configuration = JSONObject().put("useCase", JSONObject().put("_type", "MultipleScanningMode"))
        // Each scanned item arrives as JSON through the last lambda, and the final result goes to
        // the Recorder through the contract.
        SBRtuUi.startBarcodeScanner(host, licence, configuration, result, BarcodeScannerActivity.ResultContract()) { items.add(it) }
        val started = shadowOf(host).nextStartedActivityForResult
        // The scanner activity is built from the intent the host was asked to start, and kept in
        // screen for tearDown.
        val controller = Robolectric.buildActivity(BarcodeScannerActivity::class.java, started.intent).setup().also { screen = it }
        // Compose work is drained until both items have arrived, bounded by the 10000 passed in.
        TestLooper.waitFor(10000, TestLooper::drainCompose) { items.size == 2 }
        // Replies are matched by item uuid. MAP-ONE gets a title and subtitle, while MAP-TWO gets
        // null through takeIf and is expected to end up Failed.
        items.forEach { item ->
            SBRtuUi.onBarcodeItemMapper(item.getString("uuid"), JSONObject().put("title", "First").put("subtitle", "mapped").takeIf { item.getString("text") == "MAP-ONE" })
        }
        // The activity's forceCloseCallback holds the view model, which is read here to see the
        // mapping states.
        val mappings = (controller.get().forceCloseCallback.get() as BaseBarcodeViewModel).mappings.value
        assertEquals(BarcodeMappingState.Mapped(BarcodeMappedData("First", "mapped")), mappings["QR_CODE:MAP-ONE"])
        assertEquals(BarcodeMappingState.Failed, mappings["QR_CODE:MAP-TWO"])

        // The force close answers null at once; the activity finishes later, so the test waits for
        // isFinishing.
        assertNull(answer { SBRtuUi.forceCloseBarcodeScanner(host, licence, it) })
        TestLooper.waitFor(10000, TestLooper::drainCompose) { controller.get().isFinishing }
        // Handing the finished activity's result to onActivityResult with the started request code
        // must be accepted, and it delivers CANCELED to the Recorder.
        assertTrue(SBRtuUi.onActivityResult(started.requestCode, shadowOf(controller.get()).resultCode, shadowOf(controller.get()).resultIntent))
        TestLooper.waitFor { result.answers.size == 1 }
        assertEquals("CANCELED", (result.answers.single() as JSONObject).getString("status"))
    }

    @Test
    fun extractionWritesEachPageToAFile() {
        // Quality 80 and scaling 1 are passed as extraction options.
        val args = JSONObject().put("pdfFileUri", uri(pdf)).put("options", JSONObject().put("quality", 80).put("scaling", 1))
        val files = answer { SBExtractFromPdf.extractImages(licence, args, it, SBBWrapper.pdfImagesExtractor) } as JSONArray
        // One file URI per page. Each page must decode to 200 pixels wide.
        assertEquals(2, files.length())
        (0 until 2).forEach { assertEquals(200, BitmapFactory.decodeFile(Uri.parse(files.getString(it)).path).width) }
    }
}
