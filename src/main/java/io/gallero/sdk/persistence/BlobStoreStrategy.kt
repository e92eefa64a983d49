/*
 * Resolves where blob files live. They go in a binaries directory under the custom SDK path, or
 * under the app's gallero-sdk files directory when that path is null or empty. OCR blobs are
 * placed one level deeper, in its tessdata subdirectory.
 */
package io.gallero.sdk.persistence

import android.app.Application

import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.util.FileUtils

import java.io.File

class BlobStoreStrategy(private val application: Application, private val customSdkPath: String?) {

    @Throws(FileAccessException::class)
    fun getBinariesDirectory(): File {
        return FileUtils.getFilesDirOrShowError(
            if (customSdkPath.isNullOrEmpty()) {
                FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk")
                    .path
            } else {
                customSdkPath
            },
            BINARIES_DIR_NAME
        )
    }

    @Throws(FileAccessException::class)
    fun getLocalFileFor(blobType: BlobType): File {
        // An OCR blob type resolves to binaries/tessdata/ followed by its filename. Any other blob
        // type resolves to its filename directly inside binaries.
        return (if (blobType.isOcrBlob) {
            getOcrDataDirectory().resolve(blobType.filename)
        } else {
            getBinariesDirectory().resolve(blobType.filename)
        })
    }

    @Throws(FileAccessException::class)
    fun getOcrDataDirectory(): File {
        return getBinariesDirectory().resolve("tessdata")
    }

    companion object {
        @Deprecated("Should not be used.")
        internal const val BINARIES_DIR_NAME = "binaries"
    }
}
