package io.gallero.sdk.ui_v2.common.components

import io.gallero.sdk.geometry.AspectRatio

/**
 * The finder over the camera: whether it shows, and its shape. Barcodes are read inside it.
 */
data class FinderConfiguration(
    val visible: Boolean = true,
    val aspectRatio: AspectRatio = AspectRatio(1.0, 1.0)
)
