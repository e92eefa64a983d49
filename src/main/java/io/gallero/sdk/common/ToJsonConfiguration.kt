package io.gallero.sdk.common

/**
 * How a result becomes JSON: [serializeImages] tells whether images go in (as Base64).
 */
data class ToJsonConfiguration(
    val serializeImages: Boolean = true
)
