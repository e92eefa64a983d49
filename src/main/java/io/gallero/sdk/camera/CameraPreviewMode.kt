package io.gallero.sdk.camera

/**
 * FILL_IN crops the camera preview to fill the view; FIT_IN shows it whole, with bands where the
 * aspect ratios differ.
 */
enum class CameraPreviewMode {
    FILL_IN,
    FIT_IN
}
