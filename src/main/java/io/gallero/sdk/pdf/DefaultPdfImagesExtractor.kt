package io.gallero.sdk.pdf

import android.graphics.Bitmap

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer

import java.io.File

/**
 * Renders pages with pdfbox-android, in Java: it runs on Android and under Robolectric.
 */
class DefaultPdfImagesExtractor : BasePdfImagesExtractor() {

    override fun renderPages(pdfFile: File, scaling: Float, onPage: (Int, Bitmap) -> Unit) {
        PDDocument.load(pdfFile).use { document ->
            val renderer = PDFRenderer(document)
            for (index in 0 until document.numberOfPages) {
                onPage(index, renderer.renderImage(index, scaling))
            }
        }
    }
}
