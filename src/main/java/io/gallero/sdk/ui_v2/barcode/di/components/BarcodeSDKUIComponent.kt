/*
 * Exposes the objects from the scanner SDK's component that the scanner screen's components use:
 * the scanner factory, file storage, file IO processors, context and application.
 */
package io.gallero.sdk.ui_v2.barcode.di.components

import android.app.Application
import android.content.Context

import dagger.Component

import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.barcode_scanner.di.GalleroBarcodeScannerSDKComponent
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor

/**
 * What the scanner screen takes from the SDK's component.
 */
@Component(dependencies = [GalleroBarcodeScannerSDKComponent::class])
interface BarcodeSDKUIComponent {
    /**
     * BarcodeCameraComponent depends on this component, so only these provisions reach its
     * modules.
     */
    fun barcodeScannerFactory(): IBarcodeScannerFactory
    fun barcodeFileStorage(): BarcodeFileStorage
    fun fileIOProcessor(): FileIOProcessor
    fun imageFileIOProcessor(): ImageFileIOProcessor
    fun provideContext(): Context
    fun provideApplication(): Application
}
