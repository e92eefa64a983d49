/*
 * Renders each page of a PDF with Pdfium into a new white ARGB_8888 bitmap and passes it to onPage
 * in page order. The bitmap's size is the page size in points multiplied by scaling. The document
 * is closed in the finally block even if onPage throws, and use closes the file descriptor.
 */
package io.gallero.sdk.pdf

import android.app.Application
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor

import com.shockwave.pdfium.PdfiumCore

import java.io.File

/**
 * Renders pages with the native Pdfium library (pdfium-android). Its native code runs on
 * devices only.
 */
class PdfiumPdfImagesExtractor(application: Application) : BasePdfImagesExtractor() {

    private val pdfiumCore = PdfiumCore(application)

    override fun renderPages(pdfFile: File, scaling: Float, onPage: (Int, Bitmap) -> Unit) {
        ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            val document = pdfiumCore.newDocument(descriptor)
            try {
                for (index in 0 until pdfiumCore.getPageCount(document)) {
                    pdfiumCore.openPage(document, index)
                    // Example: a page 595 points wide at scaling 2 gives 1190 pixels; toInt drops
                    // any fraction.
                    val width = (pdfiumCore.getPageWidthPoint(document, index) * scaling).toInt()
                    val height = (pdfiumCore.getPageHeightPoint(document, index) * scaling).toInt()
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    // Areas the page does not paint stay white instead of transparent.
                    bitmap.eraseColor(android.graphics.Color.WHITE)
                    pdfiumCore.renderPageBitmap(document, bitmap, index, 0, 0, width, height)
                    onPage(index, bitmap)
                }
            } finally {
                pdfiumCore.closeDocument(document)
            }
        }
    }
}
