package io.gallero.sdk.image

import android.graphics.Bitmap
import android.graphics.RectF

import io.gallero.common.Result
import io.gallero.sdk.common.catchWithResult

import kotlin.math.roundToInt

/**
 * Operations that make new images from an image.
 */
class ImageProcessor {

    /**
     * A new image of the part of [image] inside [rect] (pixels), kept inside the image.
     */
    fun cropRect(image: ImageRef, rect: RectF): Result<ImageRef> = catchWithResult {
        val bitmap = image.toBitmap().getOrThrow()
        val left = rect.left.roundToInt().coerceIn(0, bitmap.width - 1)
        val top = rect.top.roundToInt().coerceIn(0, bitmap.height - 1)
        val right = rect.right.roundToInt().coerceIn(left + 1, bitmap.width)
        val bottom = rect.bottom.roundToInt().coerceIn(top + 1, bitmap.height)
        ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top))
    }
}
