package io.gallero.sdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Images with barcodes drawn by ZXing's writers, for the tests.
 */
object TestImages {

    fun barcode(text: String, format: BarcodeFormat, width: Int = 300, height: Int = 300): Bitmap {
        val matrix = MultiFormatWriter().encode(text, format, width, height)
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * A white canvas of [width] x [height] with each bitmap drawn at its offset.
     */
    fun page(width: Int, height: Int, vararg parts: Triple<Bitmap, Int, Int>): Bitmap {
        val page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        page.eraseColor(Color.WHITE)
        val canvas = Canvas(page)
        parts.forEach { (bitmap, left, top) -> canvas.drawBitmap(bitmap, left.toFloat(), top.toFloat(), null) }
        return page
    }

    fun png(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * A PDF at [file] with one 200 x 200 pt page per text, each holding the text as a QR code.
     */
    fun pdf(file: File, vararg texts: String): File = file.also {
        PDDocument().use { document ->
            texts.forEach { text ->
                val page = PDPage(PDRectangle(200f, 200f))
                document.addPage(page)
                val image = LosslessFactory.createFromImage(document, barcode(text, BarcodeFormat.QR_CODE, 160, 160))
                PDPageContentStream(document, page).use { it.drawImage(image, 20f, 20f, 160f, 160f) }
            }
            document.save(file)
        }
    }
}
