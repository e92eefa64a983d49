package io.gallero.sdk.ui_v2.common.camera

/**
 * A camera zoom level.
 */
data class ZoomCameraValue(
    val zoomFactor: Float
)
