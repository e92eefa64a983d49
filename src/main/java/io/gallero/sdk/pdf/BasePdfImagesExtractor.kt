package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.net.Uri

import io.gallero.common.Result
import io.gallero.sdk.common.catchWithResult
import io.gallero.sdk.image.ImageRef

import java.io.File

/**
 * The extraction both extractors share; each renders pages its own way.
 */
abstract class BasePdfImagesExtractor : PdfImagesExtractor {

    /**
     * Renders each page of [pdfFile] at [scaling] and hands the bitmaps, in page order, to [onPage].
     */
    protected abstract fun renderPages(pdfFile: File, scaling: Float, onPage: (Int, Bitmap) -> Unit)

    override fun extract(pdfFile: File, outputDir: File, namePrefix: String, quality: Int, scaling: Float): Result<List<Uri>> =
        catchWithResult {
            outputDir.mkdirs()
            val uris = mutableListOf<Uri>()
            renderPages(pdfFile, scaling) { index, bitmap ->
                val file = File(outputDir, "${namePrefix}_${index + 1}.jpg")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                uris.add(Uri.fromFile(file))
            }
            uris
        }

    override fun extract(pdfFile: File, pageCallback: PdfPageImageCallback, scaling: Float): Result<Unit> =
        catchWithResult {
            renderPages(pdfFile, scaling) { index, bitmap ->
                ImageRef.fromBitmap(bitmap).use { pageCallback.onPageImage(index, it) }
            }
        }
}
