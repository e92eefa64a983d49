/*
 * Copies SDK data blobs from the app's assets to local storage and tells whether they are already
 * present. BlobStoreStrategy decides local locations, BlobFactory expands a BlobType into Blob
 * records, and fetch copies each one, skipping blobs that isBlobAvailable finds already matching.
 * The deprecated getters only resolve local File locations and copy nothing.
 */
package io.gallero.sdk.blob

import android.content.res.AssetManager
import android.net.Uri

import io.gallero.sdk.entity.Blob
import io.gallero.sdk.entity.Language
import io.gallero.sdk.exceptions.files.blobManager.BlobsDirectoryException
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.util.copyToFileAndClose

import java.io.File
import java.util.EnumSet

internal class BlobManager(
    private val storeStrategy: BlobStoreStrategy,
    private val assetManager: AssetManager,
    private val blobFactory: BlobFactory
) {

    /**
     * Derives languages from file names in the OCR data directory: eng.traineddata yields the tag
     * eng, which languageByTessTag maps or returns null for, and null results are skipped.
     * Subdirectories are ignored, a missing directory gives an empty set through orEmpty, and the
     * EnumSet drops duplicates.
     */
    fun getAllLanguagesWithAvailableOcrBlobs(): Set<Language> {
        val languages = EnumSet.noneOf(Language::class.java)
        val ocrBlobsDirectory = storeStrategy.getOcrDataDirectory()
        ocrBlobsDirectory.listFiles().orEmpty().forEach {
            if (!it.isDirectory) {
                val languageTag = it.nameWithoutExtension
                val language = Language.languageByTessTag(languageTag)
                if (language != null) {
                    languages.add(language)
                }
            }
        }
        return languages
    }

    /**
     * Like the other deprecated getters here, this resolves the local location through the store
     * strategy without checking that the file exists or fetching it.
     */
    @Deprecated(
        message = "textPatternScannerModelsFolderFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val textPatternScannerModelsFolderFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.TEXT_PATTERN_SCANNER_MODELS)
        }

    @Deprecated(
        message = "idCardScannerModelsFolderFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val idCardScannerModelsFolderFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.IDCARD_SCANNER_MODELS)
        }

    @Deprecated(
        message = "dc_forms_models files are outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val dcModelsFolderFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.DC_FORM_MODELS)
        }

    @Deprecated(
        message = "barcodeScanningModel is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val barcodeScanningModelFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.BARCODE_SCANNING_MODEL)
        }
    @Deprecated(
        message = "barcodeBinarizationModel is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val barcodeBinarizationModelFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.BARCODE_BINARIZATION_MODEL)
        }

    @Deprecated(
        message = "blurEstimatorModel file is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val blurEstimatorModelFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.BLUR_ESTIMATOR_MODEL)
        }

    @Deprecated(
        message = "filterPredictionModelFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val filterPredictionModelFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.FILTER_PREDICTION_MODEL)
        }

    @Deprecated(
        message = "check_digit_model files are outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val checkDigitPredictionModelFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.CHECK_DIGIT_RECOGNITION_MODEL)
        }

    @Deprecated(
        message = "imageProcessorModelsFolderFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val imageProcessorModelsFolderFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.IMAGE_PROCESSOR_MODELS)
        }

    @Deprecated(
        message = "documentDetectorModelFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val documentDetectorModelFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.DOC_DETECTOR_MODEL)
        }

    fun getOcrBlobsDirectory(): File {
        val ocrBlobsDirectory = storeStrategy.getOcrDataDirectory()
        // Creates the directory when missing and throws BlobsDirectoryException if creation fails,
        // so a returned directory either existed or was just created.
        if (!ocrBlobsDirectory.exists() && !ocrBlobsDirectory.mkdirs()) {
            throw BlobsDirectoryException("Can't get OCR blobs directory")
        }
        return ocrBlobsDirectory
    }

    /**
     * Returns true for an empty collection; after the first missing blob, && stops calling
     * isBlobAvailable for the rest, though fold still walks the list.
     */
    fun allBlobsAvailable(blobs: Collection<Blob>): Boolean =
        blobs.fold(true) { prev, blob -> prev && isBlobAvailable(blob) }

    /**
     * Expands the type into its blobs and hands each to fetch, which still skips blobs already
     * present locally.
     */
    fun forceFetch(blobType: BlobType) {
        blobFactory.getBlobsForType(blobType).forEach { fetch(it) }
    }

    @Deprecated(
        message = "mrzTrainedData is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val mrzTrainedDataFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.MRZ_TRAINEDDATA)
        }

    @Deprecated(
        message = "cascadeFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val mrzCascadeFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.MRZ_CASCADE)
        }

    @Deprecated(
        message = "banksDataFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING
    )
    val banksDataFile: File
        get() {
            return storeStrategy.getLocalFileFor(BlobType.BANKS_DATA)
        }

    fun fetch(blob: Blob) {
        if (!isBlobAvailable(blob)) {
            val dest = File(blob.localPath)
            val parent = dest.parentFile
            // Parent directories are created before copying, and BlobsDirectoryException is thrown
            // if that fails.
            if (!parent.exists() && !parent.mkdirs()) {
                throw BlobsDirectoryException("Can't create destination directory")
            }
            // The asset is opened by the path part of remotePath parsed as a Uri; when that path
            // is null, nothing is copied and no error is raised.
            val url = Uri.parse(blob.remotePath)
            val path = url.path
            if (path != null) {
                assetManager.open(path).copyToFileAndClose(dest)
            }
        }
    }

    /**
     * Opens the asset at remotePath and treats the blob as present when the local file exists and
     * its length equals the stream's available() count. For example, 2048 against a local 1024
     * bytes from a cut-off copy gives false, so fetch copies it again. The stream is closed by
     * use, and a missing asset makes AssetManager.open throw IOException.
     */
    fun isBlobAvailable(blob: Blob): Boolean =
        File(blob.localPath).run {
            assetManager.open(blob.remotePath).use {
                exists() && it.available().toLong() == length()
            }
        }
}
