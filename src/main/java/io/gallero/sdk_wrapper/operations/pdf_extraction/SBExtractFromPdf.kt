/*
 * Extracts images from a PDF into app storage. extractImages runs through SBWrapper.runFunction
 * and deserializes the arguments on the calling thread. The extraction itself runs on
 * SBWrapper.threadPool, so the delegate is answered later, from that worker. A success resolves
 * with a JSONArray of URI strings, and any Throwable rejects. The temporary PDF is deleted on both
 * paths.
 */
package io.gallero.sdk_wrapper.operations.pdf_extraction

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object SBExtractFromPdf {
    fun extractImages(
        licenseInfo: LicenseInfo,
        argsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate,
        pdfImagesExtractor: PdfImagesExtractor,
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        argsAsJSON.extractFromArguments(pdfImagesExtractor, resultDelegate)
    }

    private fun JSONObject.extractFromArguments(extractor: PdfImagesExtractor, delegate: SBResultDelegate) {
        // Deserialization happens before the hand-off to the pool. A malformed argument therefore
        // throws inside runFunction's block, not on the worker thread.
        val args = deserialize(SBWrapperExtractFromPdfArguments::class.java)
        SBWrapper.threadPool.execute {
            args.runExtraction(extractor, delegate)
        }
    }

    private fun SBWrapperExtractFromPdfArguments.runExtraction(extractor: PdfImagesExtractor, delegate: SBResultDelegate) {
        try {
            // The output folder is named after the PDF's base name, so scan.pdf maps to
            // imagesFromPdfDirectory/scan. Another PDF with the same base name reuses that folder.
            // The result of mkdirs is ignored.
            val outputDir = File(SBStorageUtils.imagesFromPdfDirectory, pdfFile.nameWithoutExtension).apply {
                mkdirs()
            }

            // getOrThrow turns a failed Result into an exception, which the catch below reports to
            // the delegate.
            val extractedImageUris = extractor
                .extract(
                    pdfFile,
                    outputDir,
                    "image",
                    quality = options.quality,
                    scaling = options.scaling
                )
                .getOrThrow()

            SBResultDelegate.sendResultOnMainThread(delegate, JSONArray(
                extractedImageUris.map { it.toString() }
            ))
        } catch (e: Throwable) {
            // e.message may be null. The full error still reaches the delegate on the next line.
            LoggerProvider.getLogger().e(SBWrapper.loggerTag, e.message)
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        } finally {
            // Runs after either the result or the failure has been queued, so the temporary PDF is
            // removed in both cases.
            deleteTmpPdfFile()
        }
    }
}
