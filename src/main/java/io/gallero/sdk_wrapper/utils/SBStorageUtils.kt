/*
 * Lays out the wrapper's storage folders and removes stale files from them. Assigning
 * baseWrapperDirectory creates temp_files and images_from_pdf, and creates the remaining image and
 * tiff folders only when SBWrapper.sdkType is DS. That assignment must come before any folder
 * property is read. cleanupWrapperStorage empties the base directory, recreates the same folders
 * and, for BS or DS, also empties one more storage folder.
 */
package io.gallero.sdk_wrapper.utils

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.enums.SBSDKType
import java.io.File

internal object SBStorageUtils {

    // Native sdk storage base folder
    const val NATIVE_STORAGE_BASE_DIR = "gallero-sdk"

    // Wrapper sdk storage base folder
    const val WRAPPER_STORAGE_BASE_DIR = "gallero_sdk_wrapper"

    // Sub-folders of the wrapper sdk storage
    internal lateinit var tmpFilesDirectory: File
        private set
    internal lateinit var imagesFromPdfDirectory: File
        private set
    internal lateinit var documentsOnImageDirectory: File
        private set
    internal lateinit var filteredImagesDirectory: File
        private set
    internal lateinit var rotatedImagesDirectory: File
        private set
    internal lateinit var resizedImagesDirectory: File
        private set
    internal lateinit var croppedImagesDirectory: File
        private set
    internal lateinit var snappedCheckImagesDirectory: File
        private set
    internal lateinit var capturedMcImagesDirectory: File
        private set
    internal lateinit var croppedGdrImagesDirectory: File
        private set
    lateinit var tiffFilesDirectory: File
        private set


    /**
     * The setter reads sdkType at assignment time. With a non-DS type, the DS folders stay unset,
     * and reading them throws UninitializedPropertyAccessException. Assigning null resolves each
     * name relative to the working directory.
     */
    internal var baseWrapperDirectory: File? = null
        set(value) {
            field = value
            tmpFilesDirectory = File(value, "temp_files").apply { mkdirs() }
            imagesFromPdfDirectory = File(value, "images_from_pdf").apply { mkdirs() }
            if (SBWrapper.sdkType == SBSDKType.DS) {
                documentsOnImageDirectory = File(value, "documents_on_image").apply { mkdirs() }
                filteredImagesDirectory = File(value, "filtered_images").apply { mkdirs() }
                rotatedImagesDirectory = File(value, "rotated_images").apply { mkdirs() }
                resizedImagesDirectory = File(value, "resized_images").apply { mkdirs() }
                croppedImagesDirectory = File(value, "cropped_images").apply { mkdirs() }
                snappedCheckImagesDirectory = File(value, "snapped_check_images").apply { mkdirs() }
                capturedMcImagesDirectory = File(value, "captured_mc_images").apply { mkdirs() }
                croppedGdrImagesDirectory = File(value, "cropped_gdr_images").apply { mkdirs() }
                tiffFilesDirectory = File(value, "tiff_files").apply { mkdirs() }
            }
        }

    // Native sdk storage directory
    internal lateinit var baseNativeStorageDirectory: File

    /**
     * Each of these helpers serves as a listFiles filter that deletes the entry recursively while
     * the filter visits it. A null entry or an exception gives false, and the array that listFiles
     * returns is ignored.
     */
    private fun deleteStaleWrapperEntry(file: File?): Boolean = runCatching {
        file!!.deleteRecursively()
    }.getOrDefault(false)

    private fun deleteStaleSbwStorageEntry(file: File?): Boolean = runCatching {
        file!!.deleteRecursively()
    }.getOrDefault(false)

    private fun deleteStalePluginStorageEntry(file: File?): Boolean = runCatching {
        file!!.deleteRecursively()
    }.getOrDefault(false)

    /**
     * Every entry under the base directory, including its subfolders, is deleted first, so the
     * folders are recreated right after. baseWrapperDirectory must be non-null here.
     */
    internal fun cleanupWrapperStorage() {
        baseWrapperDirectory!!.listFiles(::deleteStaleWrapperEntry)
        tmpFilesDirectory.mkdirs()
        imagesFromPdfDirectory.mkdirs()
        when (SBWrapper.sdkType) {
            // For BS, only the contents of sbw_storage inside the native storage directory are
            // deleted, and only if the folder exists.
            SBSDKType.BS -> File(baseNativeStorageDirectory, "sbw_storage")
                .takeIf { it.exists() }
                ?.listFiles(::deleteStaleSbwStorageEntry)

            SBSDKType.DS -> {
                documentsOnImageDirectory.mkdirs()
                filteredImagesDirectory.mkdirs()
                rotatedImagesDirectory.mkdirs()
                resizedImagesDirectory.mkdirs()
                croppedImagesDirectory.mkdirs()
                snappedCheckImagesDirectory.mkdirs()
                capturedMcImagesDirectory.mkdirs()
                croppedGdrImagesDirectory.mkdirs()
                tiffFilesDirectory.mkdirs()
                // For DS, the contents of sbsdk-plugin-storage, which sits beside the wrapper
                // directory, are deleted if that folder exists.
                File(baseWrapperDirectory!!.parentFile, "sbsdk-plugin-storage")
                    .takeIf { it.exists() }
                    ?.listFiles(::deleteStalePluginStorageEntry)
            }
        }
    }
}
