package io.gallero.sdk.ui_v2.common

/**
 * FILL_IN crops the camera preview to fill the view; FIT_IN shows it whole.
 */
enum class CameraPreviewMode {
    FILL_IN,
    FIT_IN
}
