/*
 * Defines Recorder and answer, the helpers the wrapper tests use to make a call and wait for its
 * one reply. It then checks the wrapper's SBB* entry points without a valid licence: calls before
 * initialization answer code 100, initialization answers the licence JSON, and every operation
 * after a keyless start is rejected with code 2. It also pins the codes and messages
 * SBWrapperError derives from results and exceptions, and how argument JSON is read with defaults.
 */
package io.gallero.sdk_wrapper

import android.app.Activity
import android.os.Looper
import io.gallero.common.Result
import io.gallero.sdk.TestLooper
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk_wrapper.barcode.operations.detection.SBBDetectBarcodes
import io.gallero.sdk_wrapper.barcode.operations.image_operations.SBBImageOperations
import io.gallero.sdk_wrapper.barcode.operations.initialization.SBBInitialization
import io.gallero.sdk_wrapper.barcode.operations.license.SBBLicenseOperations
import io.gallero.sdk_wrapper.barcode.operations.mock.SBBMock
import io.gallero.sdk_wrapper.barcode.operations.parsing.SBBBarcodeDocumentParser
import io.gallero.sdk_wrapper.barcode.rtuui.SBBRtuUi
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.barcode.operations.detection.SBDetectBarcodesOnImageArguments
import io.gallero.sdk_wrapper.barcode.operations.parsing.SBBarcodeDocumentParserArgs
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBWrapperExtractFromPdfArguments
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBExtractFromPdf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** Records what a wrapper call answers, and whether it came on the main thread. */
internal class Recorder : SBResultDelegate {
    /**
     * Replies may be added off the test thread, so a concurrent list is used.
     */
    val answers = CopyOnWriteArrayList<Any?>()
    /**
     * Sticky: once any reply arrives off the main thread, this stays false.
     */
    var onMainThread = true
    override fun onResolvePromise(result: Any?) = record(result)
    override fun onRejectPromise(error: SBWrapperError) = record(error)
    private fun record(answer: Any?) {
        // A thread is the main one when its looper is the main looper; a thread without a looper
        // counts as not main.
        onMainThread = onMainThread && Looper.myLooper() == Looper.getMainLooper()
        answers.add(answer)
    }
}

/** Makes [call] with a [Recorder], waits for its one answer and checks it came on the main thread. */
internal fun answer(call: (SBResultDelegate) -> Unit): Any? {
    val recorder = Recorder()
    call(recorder)
    // Polls until the first reply is in; single below then fails if more than one had arrived.
    TestLooper.waitFor { recorder.answers.isNotEmpty() }
    assertTrue(recorder.onMainThread)
    return recorder.answers.single()
}

@RunWith(RobolectricTestRunner::class)
class WrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A set-up activity for the RTU UI calls to start from and close.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * A call that resolves instead of rejecting fails here on the cast.
     */
    private fun errorCode(call: (SBResultDelegate) -> Unit) = (answer(call) as SBWrapperError).code

    @Test
    fun callsBeforeTheStartAnswerApplicationNotSet() {
        // With no application set, every call answers 100, the application-not-set code.
        SBWrapper.application = null
        assertEquals(100, errorCode { SBBLicenseOperations.getLicenseInfo(it) })
        assertEquals(100, errorCode { SBBDetectBarcodes.detectOnImage(JSONObject(), it) })
    }

    @Test
    fun theStartAnswersTheLicenceJson() {
        // With no key the status is NOT_SET, and with a made-up key it is INVALID with the message
        // below.
        val noKey = answer { SBBInitialization.initialize(app, JSONObject(), it) } as JSONObject
        assertEquals("NOT_SET", noKey.getString("status"))
        val withKey = answer { SBBInitialization.initialize(app, JSONObject().put("licenseKey", "key").put("loggingEnabled", true), it) } as JSONObject
        assertEquals("INVALID", withKey.getString("status"))
        assertEquals("The license key is not valid.", withKey.getString("licenseStatusMessage"))
    }

    @Test
    fun everyCallEndsInTheLicenceFailure() {
        // A start without a key leaves the licence unusable, so each call below must be rejected
        // with 2, the invalid-licence code.
        answer { SBBInitialization.initialize(app, JSONObject(), it) }
        val image = JSONObject().put("image", JSONObject().put("imageFileUri", "file:///x.png"))
        val calls = listOf<(SBResultDelegate) -> Unit>(
            { SBBLicenseOperations.getLicenseInfo(it) },
            { SBBDetectBarcodes.detectOnImage(image, it) },
            { SBBDetectBarcodes.detectOnImage(JSONObject().put("image", "malformed"), it) },
            { SBBDetectBarcodes.detectOnPdf(JSONObject().put("pdfFileUri", "file:///x.pdf"), it) },
            { SBBBarcodeDocumentParser.parseDocument(JSONObject().put("rawText", "WIFI:S:x;;"), it) },
            { SBBImageOperations.getImageData(JSONObject().put("imageFileUri", "file:///x.png"), it) },
            { SBBImageOperations.imageRefClear(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.imageRefDeserialize(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.imageRefEncodeImage(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.imageRefFromEncodedBuffer(JSONObject().put("buffer", "AAAA"), it) },
            { SBBImageOperations.imageRefFromImageFileUri(JSONObject().put("uri", "file:///x.png"), it) },
            { SBBImageOperations.imageRefHibernate(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.imageRefInfo(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.imageRefRelease(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.imageRefSaveImage(JSONObject().put("uniqueUUID", "id").put("path", "file:///x.jpg"), it) },
            { SBBImageOperations.imageRefSerialize(JSONObject().put("uniqueUUID", "id"), it) },
            { SBBImageOperations.makeSnapshot(it) },
            { SBBImageOperations.releaseAllImageRefs(it) },
            { SBBMock.camera(JSONObject().put("frameImagePath", "/x.png"), it) },
            { SBBRtuUi.startBarcodeScanner(activity, JSONObject(), it) },
            { SBBRtuUi.forceCloseBarcodeScanner(activity, it) },
            {
                // Extraction takes a licence and an extractor directly, so both are taken from an
                // SDK built on the same application.
                val sdk = GalleroBarcodeScannerSDK(app)
                SBExtractFromPdf.extractImages(sdk.licenseInfo, JSONObject().put("pdfFileUri", "file:///x.pdf"), it, sdk.createPdfImagesExtractor())
            }
        )
        calls.forEach { assertEquals(2, errorCode(it)) }
        // The rejected mock call must leave the camera view type unchanged.
        assertFalse(GalleroCameraViewConfigurationProvider.cameraViewType is CameraViewType.Mock)
        // A request code the wrapper never started is not claimed.
        assertFalse(SBBRtuUi.onActivityResult(1, Activity.RESULT_OK, null))
        // A mapping reply for an unknown item id is expected to pass without throwing.
        SBBRtuUi.onBarcodeItemMapper("no-such-item", JSONObject().put("title", "x"))
    }

    @Test
    fun errorsCarryTheirCodesAndMessages() {
        // Each result type maps to its own code, e.g. InvalidLicenseError to 2 and
        // OperationCanceledError to 10.
        assertEquals(listOf(1, 2, 4, 5, 7, 8, 10), listOf(
            Result.UnknownError(), Result.InvalidLicenseError(), Result.InvalidArgumentError(), Result.InvalidImageRefError(),
            Result.IllegalStateError(), Result.IoError(), Result.OperationCanceledError()
        ).map { SBWrapperError(it).code })
        // Wrapper errors of their own use codes above 100. The invalid path names the URI in its
        // message.
        val invalidPath = SBWrapperError(SBWrapperError.InvalidPath("file:///x"))
        assertEquals(101, invalidPath.code)
        assertEquals("Invalid URI: [file:///x]. Path not found.", invalidPath.toJson().getString("message"))
        assertEquals(103, SBWrapperError(SBWrapperError.ImageProcessingFailed("crop")).code)
        assertEquals(104, SBWrapperError(SBWrapperError.PdfNotCreated("d")).code)
        assertEquals(100, SBWrapperError(SBWrapperError.ApplicationNotSet()).code)
        // Any other exception answers 199; without a message, "Unknown error" is used.
        assertEquals(199, SBWrapperError(IllegalStateException()).code)
        assertEquals("Unknown error", SBWrapperError(Throwable()).message)
    }

    @Test
    fun argumentJsonIsReadWithItsDefaults() {
        // The nested "image" and "configuration" objects are read into their argument types.
        val image = JSONObject("""{"image": {"uniqueId": "id-1"}, "configuration": {"barcodeFormats": ["QR_CODE"], "returnBarcodeImage": true}}""")
            .deserialize(SBDetectBarcodesOnImageArguments::class.java)
        assertEquals("id-1", image.image.uniqueId)
        assertEquals(BarcodeScannerConfiguration(listOf(BarcodeFormat.QR_CODE), true), image.configuration)
        val pdf = JSONObject("""{"pdfFileUri": "file:///data/doc.pdf"}""").deserialize(SBWrapperExtractFromPdfArguments::class.java)
        assertEquals("/data/doc.pdf", pdf.pdfFile.path)
        // With no "options" given, quality falls back to 90.
        assertEquals(90, pdf.options.quality)
        val parse = JSONObject("""{"rawText": "x", "acceptedFormats": ["WIFI"]}""").deserialize(SBBarcodeDocumentParserArgs::class.java)
        // Format names in acceptedFormats are read as BarcodeDocumentFormat values.
        assertEquals(listOf(BarcodeDocumentFormat.WIFI), parse.acceptedFormats)
    }
}
