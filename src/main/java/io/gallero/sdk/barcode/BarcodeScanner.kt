package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.PointF

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

import io.gallero.common.Result
import io.gallero.sdk.common.catchWithResult
import io.gallero.sdk.image.ImageRef

import kotlin.math.roundToInt

/**
 * Finds every barcode of the configured formats in an image. The decoding is ZXing's.
 */
class BarcodeScanner internal constructor(
    @Volatile private var configuration: BarcodeScannerConfiguration
) {

    fun setConfiguration(configuration: BarcodeScannerConfiguration): Result<Unit> = catchWithResult {
        this@BarcodeScanner.configuration = configuration.copy()
    }

    fun run(imageRef: ImageRef): Result<BarcodeScannerResult> = catchWithResult {
        val configuration = configuration
        val bitmap = imageRef.toBitmap().getOrThrow()
        val items = decode(bitmap, configuration.barcodeFormats).map { found ->
            val points = found.resultPoints.orEmpty().filterNotNull().map { PointF(it.x, it.y) }
            // MaxiCode is decoded from the whole image and located at no points.
            val quad = quadOf(points.ifEmpty { listOf(PointF(0f, 0f), PointF(bitmap.width.toFloat(), bitmap.height.toFloat())) })
            BarcodeItem(
                text = found.text,
                format = BarcodeFormat.valueOf(found.barcodeFormat.name),
                quad = quad,
                rawBytes = found.rawBytes,
                sourceImage = if (configuration.returnBarcodeImage) cut(bitmap, quad) else null
            )
        }
        BarcodeScannerResult(items, items.isNotEmpty())
    }

    private fun decode(bitmap: Bitmap, formats: List<BarcodeFormat>): List<com.google.zxing.Result> {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to formats.map { com.google.zxing.BarcodeFormat.valueOf(it.name) },
            DecodeHintType.TRY_HARDER to true
        )
        val found = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(image, hints).toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
        // The reader finds a barcode again in the parts of the image around another one.
        return found.distinctBy { it.barcodeFormat to it.text }
            .filter { BarcodeFormat.valueOf(it.barcodeFormat.name) in formats }
    }

    private companion object {
        /**
         * Share of the located box's larger side added around it when the barcode is cut out: ZXing
         * locates 2D codes at their finder patterns, inside the code, and 1D codes on a line.
         */
        const val CUT_MARGIN = 0.5f

        /**
         * The corners of the box around the points where ZXing located the barcode.
         */
        fun quadOf(points: List<PointF>): List<PointF> {
            val left = points.minOf { it.x }
            val top = points.minOf { it.y }
            val right = points.maxOf { it.x }
            val bottom = points.maxOf { it.y }
            return listOf(PointF(left, top), PointF(right, top), PointF(right, bottom), PointF(left, bottom))
        }

        fun cut(bitmap: Bitmap, quad: List<PointF>): ImageRef {
            val margin = CUT_MARGIN * maxOf(quad[1].x - quad[0].x, quad[3].y - quad[0].y)
            val left = (quad[0].x - margin).roundToInt().coerceIn(0, bitmap.width - 1)
            val top = (quad[0].y - margin).roundToInt().coerceIn(0, bitmap.height - 1)
            val right = (quad[2].x + margin).roundToInt().coerceIn(left + 1, bitmap.width)
            val bottom = (quad[2].y + margin).roundToInt().coerceIn(top + 1, bitmap.height)
            return ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top))
        }
    }
}

interface IBarcodeScannerFactory {

    fun create(configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()): Result<BarcodeScanner>
}

class BarcodeScannerFactory : IBarcodeScannerFactory {

    override fun create(configuration: BarcodeScannerConfiguration): Result<BarcodeScanner> =
        catchWithResult { BarcodeScanner(configuration.copy()) }
}
