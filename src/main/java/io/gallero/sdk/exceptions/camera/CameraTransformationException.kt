/*
 * Unsupported-operation error for camera transformations, carrying the given message.
 */
package io.gallero.sdk.exceptions.camera

class CameraTransformationException(override val message: String) : UnsupportedOperationException()
