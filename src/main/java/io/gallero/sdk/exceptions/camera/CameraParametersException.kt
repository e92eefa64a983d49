/*
 * Exception subclass carrying a camera parameters error message.
 */
package io.gallero.sdk.exceptions.camera

class CameraParametersException(override val message: String) : Exception()
