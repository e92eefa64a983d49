/*
 * Locates the barcode_images directory, either under the given SDK files path or under the app's
 * gallero-sdk files directory. It can also delete that directory's direct entries, logging
 * failures instead of throwing them.
 */
package io.gallero.sdk.persistence

import android.app.Application

import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.util.FileUtils
import io.gallero.sdk.util.log.LoggerProvider

import java.io.File

class BarcodeFileStorage(
    val application: Application,
    val sdkFilesDirPath: String?
) {
    fun cleanupBarcodeImagesDirectory() {
        try {
            // Only direct children are removed, and delete results are ignored. A null listing or
            // a FileAccessException from the lookup ends in the log below.
            getBarcodeImagesDirectory().listFiles().forEach { it.delete() }
        } catch (e: Exception) {
            LoggerProvider.getLogger().logException(e)
        }
    }

    @Throws(FileAccessException::class)
    fun getBarcodeImagesDirectory(): File {
        // Falls back to gallero-sdk under the app files directory when the custom path is null or
        // ensureDirExists fails for it.
        val files = if (FileUtils.ensureDirExists(sdkFilesDirPath ?: "")) {
            FileUtils.getFilesDirOrShowError(sdkFilesDirPath, "barcode_images")
        } else {
            FileUtils.getFilesDirOrShowError(FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").path, "barcode_images")
        }

        return files
    }
}
