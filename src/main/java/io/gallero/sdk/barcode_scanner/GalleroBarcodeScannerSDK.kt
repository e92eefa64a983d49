/*
 * Exposes the barcode SDK as a facade over one dependency-injection component, which the companion
 * object keeps and every instance shares. A constructor that receives a Configuration builds that
 * component and replaces any earlier one. A constructor without one reuses whatever component
 * already exists. Every factory method looks the component up through withSdkComponent, so
 * scanners, parsers, storage and processors can only be obtained after some instance has been
 * created with a configuration. Disk-space queries do not use the component; they go to a
 * StorageSpaceAwareImpl that each instance builds for itself.
 */
package io.gallero.sdk.barcode_scanner

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context

import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.LicensableSdk
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScanningSdk
import io.gallero.sdk.barcode_scanner.di.AndroidModule
import io.gallero.sdk.barcode_scanner.di.DaggerGalleroBarcodeScannerSDKComponent
import io.gallero.sdk.barcode_scanner.di.GalleroBarcodeScannerSDKComponent
import io.gallero.sdk.barcode_scanner.di.GalleroBarcodeScannerSDKModule
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.StorageSpaceAware
import io.gallero.sdk.persistence.StorageSpaceAwareImpl
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui.result.ResultRepository

import java.io.File

open class GalleroBarcodeScannerSDK : StorageSpaceAware, LicensableSdk, BarcodeScanningSdk {

    /**
     * Input for building the shared component; storage settings default to unencrypted files and
     * PDF extractor settings default to null.
     */
    data class Configuration(
        val sdkFilesDirectory: File?,
        var fileStorageSettings: FileStorageSettings = FileStorageSettings.Builder().useFileEncryption(false).build(),
        var pdfImagesExtractorSettings: PdfImagesExtractorSettings? = null
    )

    /**
     * Assigned once in the constructor; usedDiskSpace, totalDiskSpace and availableDiskSpace all
     * read through it.
     */
    var storageAware: StorageSpaceAware

    companion object {
        /**
         * Stays null until a constructor runs with a non-null Configuration, and is overwritten by
         * each later such construction, affecting every existing instance.
         */
        internal var galleroBarcodeScannerSDKComponent: GalleroBarcodeScannerSDKComponent? = null

        private fun getPdfImagesExtractor(dagger: GalleroBarcodeScannerSDKComponent): PdfImagesExtractor =
            dagger.providePdfImagesExtractor()

        private fun makeBarcodeScanner(
            configuration: BarcodeScannerConfiguration,
            dagger: GalleroBarcodeScannerSDKComponent
        ) = dagger.barcodeScannerFactory().create(
            configuration
        )

        private fun makeBarcodeDocumentParser(
            acceptedFormats: List<BarcodeDocumentFormat>,
            dagger: GalleroBarcodeScannerSDKComponent
        ) = dagger.barcodeDocumentParserFactory().create(acceptedFormats)

        private fun getFileIOProcessor(dagger: GalleroBarcodeScannerSDKComponent): FileIOProcessor {
            return dagger.provideFileIOProcessor()
        }

        private fun getSapManager(dagger: GalleroBarcodeScannerSDKComponent): SapManager = dagger.sapManager()

        private fun getBarcodeFileStorage(dagger: GalleroBarcodeScannerSDKComponent): BarcodeFileStorage {
            return dagger.provideBarcodeFileStorage()
        }

        /**
         * Throws IllegalStateException when no component has been built yet; otherwise it passes
         * the component to block and returns block's result unchanged.
         */
        private fun <T> withSdkComponent(block: (galleroBarcodeScannerSDKComponent: GalleroBarcodeScannerSDKComponent) -> T): T {
            return (galleroBarcodeScannerSDKComponent ?: throw IllegalStateException(
                "Acme SDK is not initialized. Please use GalleroBarcodeScannerSDKInitializer for the first SDK initialization."
            ))
                .let(block)
        }
    }

    /**
     * Asks the shared component's SapManager on every read, so the value follows whichever
     * component is current.
     */
    override val licenseInfo: LicenseInfo get() = galleroBarcodeScannerSDKComponent!!.sapManager().licenseInfo

    constructor(activity: Activity) : this(activity, null)

    constructor(context: Context) : this(context, null)

    constructor(service: Service) : this(service, null)

    constructor(application: Application) : this(application, null)

    /**
     * Constructs an SDK object. Builds the internal SDK dependencies when a [config] is passed.
     * Normally you should use [GalleroBarcodeScannerSDKInitializer] which will do the init work for you.
     *
     * @param config the SDK configuration. In case you pass `null`: the dependencies built before are reused.
     */
    constructor(context: Context, config: Configuration?) {
        // Only a non-null config triggers a build; with null, the component already in the
        // companion is left in place.
        config?.let {
            // Requires the context's application context to be an Application, or the cast throws.
            val application = context.applicationContext as Application

            galleroBarcodeScannerSDKComponent = DaggerGalleroBarcodeScannerSDKComponent.builder()
                .androidModule(AndroidModule(application))
                .galleroBarcodeScannerSDKModule(
                    GalleroBarcodeScannerSDKModule(
                        it
                    )
                )
                .build()
        }

        // With no config there is no sdkFilesDirectory, so the path comes from the elvis fallback
        // instead.
        storageAware = StorageSpaceAwareImpl(context, sdkDirPath = config?.sdkFilesDirectory?.path ?: "")

        withSdkComponent(::getSapManager) // fails early if the SDK has not been initialized
    }

    override val usedDiskSpace: Long get() = storageAware.usedDiskSpace

    override val totalDiskSpace: Long get() = storageAware.totalDiskSpace

    override val availableDiskSpace: Long get() = storageAware.availableDiskSpace

    override fun createBarcodeScanner(configuration: BarcodeScannerConfiguration) =
        withSdkComponent {
            makeBarcodeScanner(configuration, it)
        }

    override fun createBarcodeDocumentParser(acceptedFormats: List<BarcodeDocumentFormat>) =
        withSdkComponent {
            makeBarcodeDocumentParser(acceptedFormats, it)
        }

    override fun createBarcodeFileStorage(): BarcodeFileStorage = withSdkComponent(::getBarcodeFileStorage)

    /**
     * Returns the first registered repository whose acceptedType equals clazz. It throws
     * NoSuchElementException when none matches. The cast to ResultRepository<T> is unchecked.
     */
    fun <T> resultRepositoryForClass(clazz: Class<T>): ResultRepository<T> =
        galleroBarcodeScannerSDKComponent!!.resultRepositories().first { it.acceptedType == clazz }
            as ResultRepository<T>

    /**
     * A new lookup on the current component each time; it throws IllegalStateException before
     * initialization, like the other factories.
     */
    fun createPdfImagesExtractor() = withSdkComponent(::getPdfImagesExtractor)

    /**
     * The initializer calls this to check useEncryption before registering the processor with
     * ImageRef.
     */
    fun fileIOProcessor() =
        withSdkComponent(::getFileIOProcessor)
}
