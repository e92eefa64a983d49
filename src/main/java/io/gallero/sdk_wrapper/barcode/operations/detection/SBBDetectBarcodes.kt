/*
 * Entry points for barcode detection on an image or a PDF from JSON arguments. Each one first
 * fetches license info and the SDK components it needs, and reports any failure to the delegate
 * and returns. Only then does it pass them to SBDetectBarcodes, which runs the initialization and
 * license checks and then the scan. Results and errors both arrive only through the delegate.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBBDetectBarcodes {
    @JvmStatic
    fun detectOnImage(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        val detector: BarcodeScanner
        try {
            detector = SBBWrapper.barcodeDetector
        } catch (t: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, t)
            return
        }
        SBDetectBarcodes.detectOnImage(licenseInfo, argsAsJSON, detector, resultDelegate)
    }

    @JvmStatic
    fun detectOnPdf(argsAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        val detector: BarcodeScanner
        val pdfImagesExtractor: PdfImagesExtractor
        // Both components are created in one try, so a failure in either is reported once and
        // nothing is passed on.
        try {
            detector = SBBWrapper.barcodeDetector
            pdfImagesExtractor = SBBWrapper.pdfImagesExtractor
        } catch (t: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, t)
            return
        }
        SBDetectBarcodes.detectOnPdf(licenseInfo, argsAsJSON, pdfImagesExtractor, detector, resultDelegate)
    }
}
