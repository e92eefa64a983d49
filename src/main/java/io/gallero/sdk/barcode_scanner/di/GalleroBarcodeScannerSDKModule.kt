/*
 * Supplies the barcode SDK's Dagger bindings and picks implementations from the Configuration
 * given to the constructor. General and image file storage share one FileIOProcessor chosen by the
 * encryption settings, and the PDF image extractor follows the configured extractor type. Result
 * repositories are built from a multibound set of result storages.
 */
package io.gallero.sdk.barcode_scanner.di

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.BarcodeDocumentParserFactory
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.barcode.ui.result.BarcodeScannerUiResultInternalLruStorage
import io.gallero.sdk.barcode.ui.result.BarcodeScannerUiResultInternalRepository
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.di.DependencyCheckUtils
import io.gallero.sdk.exceptions.crypto.EncryptionInitException
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfiumPdfImagesExtractor
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.persistence.fileio.EncryptedFileIOProcessor
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage

import javax.inject.Singleton

@Module
public class GalleroBarcodeScannerSDKModule(
    public val configuration: GalleroBarcodeScannerSDK.Configuration
) {

    /**
     * Contributes one shared LRU storage to the Set<ResultStorage<Any>>; the unchecked cast lets
     * it join that set whatever its own type parameter.
     */
    @Provides
    @IntoSet
    @Singleton
    public fun provideBarcodeScannerUiResultInternalLruStorage(): ResultStorage<Any> =
        BarcodeScannerUiResultInternalLruStorage() as ResultStorage<Any>

    /**
     * Picks from the storage set the entry whose acceptedType is BarcodeScannerUiResultInternal;
     * first throws NoSuchElementException when none matches. Being unscoped, each request builds a
     * new repository around the same singleton storage.
     */
    @Provides
    @IntoSet
    public fun provideBarcodeScannerUiResultInternalRepository(storages: Set<@JvmSuppressWildcards ResultStorage<Any>>): ResultRepository<Any> =
        BarcodeScannerUiResultInternalRepository(storages.first { it.acceptedType == BarcodeScannerUiResultInternal::class.java } as ResultStorage<BarcodeScannerUiResultInternal>) as ResultRepository<Any>


    @Provides
    @Singleton
    public fun provideFileIOProcessor(application: Application): FileIOProcessor {
        // With encryption on, a customFileIOProcessor from the settings wins; otherwise the
        // encrypted processor is built, and a NoClassDefFoundError from missing classes becomes
        // EncryptionInitException. With encryption off the default processor is used and any
        // custom one is ignored.
        return if (configuration.fileStorageSettings.encryptionEnabled) {
            configuration.fileStorageSettings.customFileIOProcessor
                ?: try {
                    EncryptedFileIOProcessor(application)
                } catch (noClassDefError: NoClassDefFoundError) {
                    throw EncryptionInitException("Could not initialize an encrypted image storage! Please, check that you added dependency on io.gallero:sdk-crypto-persistence:VERSION")
                }
        } else {
            DefaultFileIOProcessor(application)
        }
    }

    @Provides
    public fun providePdfImagesExtractor(application: Application): PdfImagesExtractor =
        when (configuration.pdfImagesExtractorSettings?.extractorType) {
            PdfImagesExtractor.Type.PDFIUM -> {
                // The Pdfium dependency check runs before PdfiumPdfImagesExtractor is constructed.
                DependencyCheckUtils.checkDependency(BarcodeDependencyCheck.PDFIUM_IMAGES)
                PdfiumPdfImagesExtractor(application)
            }

            PdfImagesExtractor.Type.ANDROID_PDF_WRITER, null -> DefaultPdfImagesExtractor()
        }

    @Singleton
    @Provides
    public fun provideSdkComponentProvider(
        context: Context
    ): SdkComponentProvider = SdkComponentProvider(context)

    @Provides
    public fun providesBarcodeFileStorage(application: Application): BarcodeFileStorage {
        // A missing sdkFilesDirectory is passed on as an empty path string.
        return BarcodeFileStorage(application, configuration.sdkFilesDirectory?.path ?: "")
    }

    @Provides
    @Singleton
    public fun providesSapManager(application: Application): SapManager = SapProvider(application).get()

    @Provides
    public fun galleroBarcodeScanner(): IBarcodeScannerFactory = BarcodeScannerFactory()

    @Provides
    public fun galleroBarcodeDocumentParser(): IBarcodeDocumentParserFactory =
        BarcodeDocumentParserFactory()

    @Provides
    public fun provideImageFileIOProcessor(fileIOProcessor: FileIOProcessor): ImageFileIOProcessor {
        // Returns the same singleton FileIOProcessor, so image files get the same encryption
        // choice as other files.
        return fileIOProcessor
    }

}
