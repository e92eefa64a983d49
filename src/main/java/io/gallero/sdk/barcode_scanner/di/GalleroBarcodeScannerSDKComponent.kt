/*
 * Declares the singleton-scoped Dagger graph for the barcode scanner SDK, built from AndroidModule
 * and GalleroBarcodeScannerSDKModule, and exposes its bindings as accessor methods. Bindings
 * marked @Singleton in those modules resolve to one instance per component, while unscoped ones
 * are built anew on each call.
 */
package io.gallero.sdk.barcode_scanner.di

import android.app.Application
import android.content.Context

import dagger.Component

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.ui.result.ResultRepository

import javax.inject.Singleton

@Component(
    modules = [AndroidModule::class, GalleroBarcodeScannerSDKModule::class]
)
@Singleton
public interface GalleroBarcodeScannerSDKComponent {

    public fun sapManager(): SapManager

    public fun provideApplication(): Application

    public fun provideContext(): Context

    public fun provideFileIOProcessor(): FileIOProcessor

    public fun provideImageFileIOProcessor(): ImageFileIOProcessor

    public fun provideBarcodeFileStorage(): BarcodeFileStorage

    public fun resultRepositories(): Set<@JvmSuppressWildcards ResultRepository<Any>>

    public fun providePdfImagesExtractor(): PdfImagesExtractor
    public fun barcodeScannerFactory(): IBarcodeScannerFactory
    public fun barcodeDocumentParserFactory(): IBarcodeDocumentParserFactory
}
