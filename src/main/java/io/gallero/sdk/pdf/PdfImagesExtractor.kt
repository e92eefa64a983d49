package io.gallero.sdk.pdf

import android.net.Uri

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

import java.io.File

/**
 * Turns the pages of a PDF into images.
 */
interface PdfImagesExtractor {

    enum class Type {
        /** pdfbox-android, in Java: runs wherever the app runs. */
        ANDROID_PDF_WRITER,
        /** The native Pdfium library. */
        PDFIUM
    }

    /**
     * Writes each page as a JPEG file `<namePrefix>_<page number>.jpg` into [outputDir].
     *
     * @param quality JPEG quality, 0 to 100
     * @param scaling the page images' size relative to the pages' size at 72 dpi
     * @return the Uris of the files, in page order
     */
    fun extract(pdfFile: File, outputDir: File, namePrefix: String, quality: Int = 90, scaling: Float = 2f): Result<List<Uri>>

    /**
     * Hands each page image, in page order, to [pageCallback]; the image is closed after the call.
     */
    fun extract(pdfFile: File, pageCallback: PdfPageImageCallback, scaling: Float = 2f): Result<Unit>
}

fun interface PdfPageImageCallback {

    fun onPageImage(pageIndex: Int, image: ImageRef)
}

data class PdfImagesExtractorSettings(
    val extractorType: PdfImagesExtractor.Type
)
