package io.gallero.sdk.ui_v2.common

/**
 * Which camera of the device the scanner views open.
 */
enum class CameraModule {
    FRONT,
    BACK
}
