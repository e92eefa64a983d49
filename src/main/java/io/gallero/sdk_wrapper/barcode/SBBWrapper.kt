/*
 * Gives the barcode operations the scanner SDK objects, each built from a fresh
 * GalleroBarcodeScannerSDK over SBWrapper.application. Nothing is cached: every getter read
 * creates a new SDK instance and a new component, so a caller that needs the same detector across
 * several steps has to keep the value it got. Without an application every getter throws
 * ApplicationNotSet.
 */
package io.gallero.sdk_wrapper.barcode

import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

object SBBWrapper {
    const val wrapperVersion: String = "9.0.0"
    const val loggerTag: String = "GalleroBarcodeSDKWrapper"

    private fun createScanner(): GalleroBarcodeScannerSDK {
        return GalleroBarcodeScannerSDK(SBWrapper.application ?: throw SBWrapperError.ApplicationNotSet())
    }

    internal val barcodeDetector: BarcodeScanner get() = createScanner().createBarcodeScanner().getOrThrow()

    internal val barcodeDocumentParser: BarcodeDocumentParser get() = createScanner().createBarcodeDocumentParser().getOrThrow()

    internal val barcodeFileStorage: BarcodeFileStorage get() = createScanner().createBarcodeFileStorage()

    /**
     * Reports any failure, including a missing application, to the delegate and returns null, so
     * callers can stop with ?: return.
     */
    internal fun getLicenseInfoOrReject(
        failureResultDelegate: SBResultDelegate,
    ): LicenseInfo? {
        return try {
            createScanner().licenseInfo
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(failureResultDelegate, throwable)
            null
        }
    }

    internal val pdfImagesExtractor: PdfImagesExtractor get() = createScanner().createPdfImagesExtractor()
}
