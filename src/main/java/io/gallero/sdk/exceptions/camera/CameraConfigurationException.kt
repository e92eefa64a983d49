package io.gallero.sdk.exceptions.camera

/**
 * This exception is thrown when the given camera configuration is invalid.
 */
class CameraConfigurationException(override val message: String): IllegalArgumentException()
