/*
 * Robolectric tests of the barcode SDK's setup. The SDK object cannot be built before the
 * initializer has run. The initializer's options (licence key, logging, file encryption, PDF
 * extractor type, SDK files directory) show up in the licence info, the logger, the file IO
 * processor, the extractor and the storage figures. tearDown clears the image storage crypting
 * provider so encryption set by one test does not carry into the next.
 */
package io.gallero.sdk.barcode_scanner

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import io.gallero.sap.isValid
import io.gallero.sdk.TestImages
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.licensing.LicenseStatus
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfiumPdfImagesExtractor
import io.gallero.common.Result
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.util.log.DebugLog
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleroBarcodeScannerSDKTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        ImageRef.setStorageCryptingProvider(null)
    }

    @Test
    fun sdkObjectNeedsTheInitializer() {
        // Clearing the component returns the SDK to its uninitialized state, so the constructor
        // must throw IllegalStateException.
        GalleroBarcodeScannerSDK.galleroBarcodeScannerSDKComponent = null
        try {
            GalleroBarcodeScannerSDK(app)
            throw AssertionError("expected IllegalStateException")
        } catch (expected: IllegalStateException) {
        }
        // With no licence key the info is not valid and its status is NOT_SET; logging on installs
        // DebugLog as the logger.
        val info = GalleroBarcodeScannerSDKInitializer().withLogging(true).initialize(app)
        assertFalse(info.isValid())
        assertEquals(LicenseStatus.NOT_SET, info.status)
        assertTrue(LoggerProvider.getLogger() is DebugLog)
        assertEquals(LicenseStatus.NOT_SET, GalleroBarcodeScannerSDK(app).licenseInfo.status)
    }

    @Test
    fun keyArgumentIsRefusedAndLoggingCanBeOff() {
        // A key passed here is reported INVALID with this message; withLogging(false) installs
        // StubLogger.
        val info = GalleroBarcodeScannerSDKInitializer().license(app, "any-key").withLogging(false).initialize(app)
        assertEquals(LicenseStatus.INVALID, info.status)
        assertEquals("The license key is not valid.", info.licenseStatusMessage)
        assertTrue(LoggerProvider.getLogger() is StubLogger)
    }

    @Test
    fun filesWrittenThroughTheSdkAreEncryptedWhenAsked() {
        val jpegStart = byteArrayOf(0xFF.toByte(), 0xD8.toByte())
        // Initializes with or without encryption, saves a QR image as saved-<flag>.jpg through
        // ImageRef, and returns the file's first two bytes.
        fun savedStart(encryption: Boolean): ByteArray {
            GalleroBarcodeScannerSDKInitializer().useFileEncryption(encryption).initialize(app)
            assertEquals(encryption, GalleroBarcodeScannerSDK(app).fileIOProcessor().useEncryption)
            val file = File(app.filesDir, "saved-$encryption.jpg")
            ImageRef.fromEncodedBuffer(TestImages.png(TestImages.barcode("X", BarcodeFormat.QR_CODE))).use {
                it.saveImage(file.path).getOrThrow()
            }
            return file.readBytes().copyOf(2)
        }
        // Encrypted output does not begin with the JPEG start bytes; plain output does.
        assertFalse(savedStart(true).contentEquals(jpegStart))
        // The provider left by the encrypted run is cleared before the plain run.
        ImageRef.setStorageCryptingProvider(null)
        assertTrue(savedStart(false).contentEquals(jpegStart))
    }

    @Test
    fun extractorTypeChoosesTheExtractor() {
        GalleroBarcodeScannerSDKInitializer().initialize(app)
        assertTrue(GalleroBarcodeScannerSDK(app).createPdfImagesExtractor() is DefaultPdfImagesExtractor)
        // The PDFIUM type switches the extractor; without a type the default extractor is used.
        GalleroBarcodeScannerSDKInitializer().pdfImagesExtractorType(PdfImagesExtractor.Type.PDFIUM).initialize(app)
        val pdfium = GalleroBarcodeScannerSDK(app).createPdfImagesExtractor()
        assertTrue(pdfium is PdfiumPdfImagesExtractor)
        // Pdfium's native libraries exist for devices only.
        val pdf = File(app.filesDir, "any.pdf").apply { writeText("%PDF-1.4") }
        // The file holds only a PDF header line, and extraction reports Result.Failure instead of
        // throwing.
        assertTrue(pdfium.extract(pdf, File(app.filesDir, "out"), "page") is Result.Failure)
    }

    @Test
    fun storageAndDiskFiguresComeFromTheSdkDirectory() {
        val sdkDir = File(app.filesDir, "sdk-files")
        GalleroBarcodeScannerSDKInitializer().sdkFilesDirectory(app, sdkDir).initialize(app)
        val sdk = GalleroBarcodeScannerSDK(app, GalleroBarcodeScannerSDK.Configuration(sdkDir))
        val storage = sdk.createBarcodeFileStorage()
        // Barcode images go to barcode_images under the directory given to sdkFilesDirectory.
        assertEquals(File(sdkDir, "barcode_images"), storage.getBarcodeImagesDirectory())
        assertEquals(sdkDir.totalSpace, sdk.totalDiskSpace)
        // Total disk space equals the SDK directory's File.totalSpace, and used space lies between
        // 0 and that total.
        assertTrue(sdk.usedDiskSpace in 0..sdk.totalDiskSpace)
        assertTrue(sdk.fileIOProcessor() is DefaultFileIOProcessor)
    }
}
