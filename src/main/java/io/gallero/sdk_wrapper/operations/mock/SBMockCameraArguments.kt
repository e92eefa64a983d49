/*
 * Arguments and a provider for a mock camera; the provider decodes the frame and captured images
 * from their file paths and gives null when a path is absent.
 */
package io.gallero.sdk_wrapper.operations.mock

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import io.gallero.sdk.camera.MockCameraProvider

data class SBMockCameraArguments(
    val frameImagePath: String? = null,
    val capturedImagePath: String? = null,
    val refreshOnEachFrame: Boolean = false
)

/**
 * The mock camera's images, read from the files the hybrid app names.
 */
class SBMockCameraProvider(
    private val frameImagePath: String?,
    private val capturedImagePath: String?
) : MockCameraProvider {

    /**
     * Decodes the file again on every call; BitmapFactory.decodeFile also gives null when the file
     * cannot be decoded.
     */
    override fun getFrameImage(): Bitmap? = frameImagePath?.let(BitmapFactory::decodeFile)

    override fun getCapturedImage(): Bitmap? = capturedImagePath?.let(BitmapFactory::decodeFile)
}
