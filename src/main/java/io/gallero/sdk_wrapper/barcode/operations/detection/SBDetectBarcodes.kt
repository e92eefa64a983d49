/*
 * Runs barcode scans behind SBWrapper.runFunction's initialization and license checks. Arguments
 * are parsed on the calling thread, so malformed JSON fails through runFunction's catch. The scan
 * itself is posted to SBWrapper.threadPool and reports its result JSON or its error to the
 * delegate on the main thread. For PDFs, one list is handed to the page callback during extraction
 * and returned as a single combined result.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDetectBarcodes {
    fun detectOnImage(
        licenseInfo: LicenseInfo,
        argsAsJson: JSONObject,
        barcodeDetector: BarcodeScanner,
        resultDelegate: SBResultDelegate
    ): Unit? {
        // Returns Unit when the scan was dispatched and null when a check or argument parsing
        // failed; a null has already been reported to resultDelegate.
        return SBWrapper.runFunction(licenseInfo, resultDelegate) {
            runImageDetection(argsAsJson, barcodeDetector, resultDelegate)
        }
    }

    fun detectOnPdf(
        licenseInfo: LicenseInfo,
        argsAsJson: JSONObject,
        pdfImagesExtractor: PdfImagesExtractor,
        barcodeDetector: BarcodeScanner,
        resultDelegate: SBResultDelegate
    ): Unit? {
        return SBWrapper.runFunction(licenseInfo, resultDelegate) {
            runPdfDetection(argsAsJson, barcodeDetector, pdfImagesExtractor, resultDelegate)
        }
    }

    private fun runImageDetection(argsAsJson: JSONObject, scanner: BarcodeScanner, resultDelegate: SBResultDelegate) {
        val args = argsAsJson.deserialize(SBDetectBarcodesOnImageArguments::class.java)
        // The configuration is applied before dispatch, so a rejected configuration fails
        // synchronously through runFunction rather than on the pool.
        scanner.setConfiguration(args.configuration).getOrThrow()
        SBWrapper.threadPool.execute { processImage(args, resultDelegate, scanner) }
    }

    private fun processImage(
        args: SBDetectBarcodesOnImageArguments,
        resultDelegate: SBResultDelegate,
        scanner: BarcodeScanner
    ) {
        try {
            // use closes the image reference and the scan result even when the scan or the
            // serialization throws.
            args.image.imageRef.use {
                scanner.run(it).getOrThrow().use { result ->
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, result.toJson())
                }
            }
        } catch (throwable: Throwable) {
            LoggerProvider.getLogger().e(SBWrapper.loggerTag, throwable.message)
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun runPdfDetection(
        argsAsJson: JSONObject,
        scanner: BarcodeScanner,
        pdfImagesExtractor: PdfImagesExtractor,
        resultDelegate: SBResultDelegate
    ) {
        val args = argsAsJson.deserialize(SBDetectBarcodesOnPdfArguments::class.java)
        SBWrapper.threadPool.execute { processPdf(scanner, pdfImagesExtractor, args, resultDelegate) }
    }

    private fun processPdf(
        scanner: BarcodeScanner,
        pdfImagesExtractor: PdfImagesExtractor,
        args: SBDetectBarcodesOnPdfArguments,
        resultDelegate: SBResultDelegate
    ) {
        try {
            // Unlike the image path, the configuration is applied on the worker thread, so a bad
            // configuration is reported from inside this try.
            scanner.setConfiguration(args.configuration).getOrThrow()
            val allBarcodes = mutableListOf<BarcodeItem>()
            // allBarcodes goes to the page callback and is read only after extract has returned.
            pdfImagesExtractor.extract(args.pdfFile, PdfPageCallback(allBarcodes, scanner)).getOrThrow()
            val result = BarcodeScannerResult(allBarcodes, allBarcodes.isNotEmpty())
            // Serializing inside use closes the result before its JSON is sent.
            SBResultDelegate.sendResultOnMainThread(resultDelegate, result.use { it.toJson() })
        } catch (throwable: Throwable) {
            LoggerProvider.getLogger().e(SBWrapper.loggerTag, throwable.message)
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        } finally {
            // Runs on success and on failure alike, after the delegate call.
            args.deleteTmpPdfFile()
        }
    }
}
