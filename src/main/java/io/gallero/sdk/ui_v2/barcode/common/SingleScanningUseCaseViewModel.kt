/*
 * Ends the scan on the first frame that has any barcode, keeping only the first barcode of that
 * frame with count 1.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.content.Context

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

/**
 * The first barcode scanned ends the scan.
 */
class SingleScanningUseCaseViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    barcodeScannerFactory: IBarcodeScannerFactory,
    dispatchers: IDispatchersProvider,
    context: Context
) : BaseBarcodeViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context) {

    /**
     * Null unless the use case is SingleScanningMode, and then onAccepted asks for no mapping.
     */
    override val barcodeInfoMapping: BarcodeInfoMapping?
        get() = (configuration.useCase as? SingleScanningMode)?.barcodeInfoMapping

    override fun onBarcodes(barcodes: List<BarcodeItem>) {
        // Frames without barcodes change nothing.
        val barcode = barcodes.firstOrNull() ?: return
        val items = listOf(BarcodeScannerUiItem(barcode, 1))
        // Set before finish so the base class, which closes the images of barcodes not in the
        // items, keeps this one's image open.
        _items.value = items
        onAccepted(barcode)
        finish(items)
    }
}
