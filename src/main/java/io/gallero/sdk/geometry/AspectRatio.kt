package io.gallero.sdk.geometry

/**
 * A width to height ratio, for example 16:9.
 */
data class AspectRatio(
    val width: Double,
    val height: Double
)
