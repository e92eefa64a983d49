package io.gallero.sdk.util

import io.gallero.sdk.image.ImageRotation

object ImageUtils {

    /**
     * The rotation for a clockwise angle in degrees; angles are taken modulo 360 and must be a
     * multiple of 90.
     */
    @JvmStatic
    fun toImageRotation(degrees: Int): ImageRotation {
        val normalized = ((degrees % 360) + 360) % 360
        return ImageRotation.entries.firstOrNull { it.degrees == normalized }
            ?: throw IllegalArgumentException("Rotation must be a multiple of 90 degrees: $degrees")
    }
}
