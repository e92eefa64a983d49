package io.gallero.sdk_wrapper.barcode.helpers

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk_wrapper.barcode.rtuui.SBRtuUiBarcodeScanner

/**
 * Asks the hybrid app for a barcode's shown data, through the scanner's mapping callback; without
 * one the mapping fails.
 */
class SBRtuBarcodeScannerBarcodeItemMapper : BarcodeItemMapper {

    override fun mapBarcodeItem(barcodeItem: BarcodeItem, result: BarcodeMappingResultCallback, onError: BarcodeMappingErrorCallback) {
        SBRtuUiBarcodeScanner.mapBarcodeItemCallback?.invoke(barcodeItem, result, onError) ?: onError.onError()
    }
}
