package io.gallero.sdk.camera

/**
 * Which camera of the device a camera view opens.
 */
enum class CameraModule {
    FRONT,
    BACK
}
