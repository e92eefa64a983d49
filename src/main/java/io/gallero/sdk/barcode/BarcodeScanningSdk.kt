/*
 * The entry points the barcode SDK hands out: scanners, document parsers and file storage.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.persistence.BarcodeFileStorage

/**
 * What the barcode SDK hands out.
 */
interface BarcodeScanningSdk {

    /**
     * By default every barcode format is sought and no images are cut.
     */
    fun createBarcodeScanner(configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()): Result<BarcodeScanner>

    /**
     * By default every document format is accepted.
     */
    fun createBarcodeDocumentParser(acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormat.entries): Result<BarcodeDocumentParser>

    fun createBarcodeFileStorage(): BarcodeFileStorage
}
