/*
 * Collects barcodes across camera frames, one item per format-and-text key, in the order each key
 * was first seen. A barcode counts only on a frame where it was absent from the previous frame, so
 * one held in view counts once. In COUNTING mode each return into view adds one; in UNIQUE mode
 * only the first sighting counts. New keys call onAccepted.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.content.Context

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

/**
 * Collects barcodes with their counts until the scan is submitted. A barcode is seen again when
 * it comes back into view after a frame without it.
 */
class MultipleScanningUseCaseViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    barcodeScannerFactory: IBarcodeScannerFactory,
    dispatchers: IDispatchersProvider,
    context: Context
) : BaseBarcodeViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context) {

    /**
     * A use case of another type falls back to the defaults: UNIQUE with no item mapper.
     */
    private val useCase = configuration.useCase as? MultipleScanningMode ?: MultipleScanningMode()
    private var inView = emptySet<String>()

    override val barcodeInfoMapping: BarcodeInfoMapping
        get() = useCase.barcodeInfoMapping

    @Synchronized
    override fun onBarcodes(barcodes: List<BarcodeItem>) {
        // Rebuilt from the published list, so existing items keep their order of first sight.
        val items = _items.value.associateByTo(LinkedHashMap()) { key(it.barcode) }
        barcodes.filter { key(it) !in inView }.forEach { barcode ->
            val key = key(barcode)
            val item = items[key]
            if (item == null) {
                items[key] = BarcodeScannerUiItem(barcode, 1)
                onAccepted(barcode)
            } else if (useCase.mode == MultipleBarcodesScanningMode.COUNTING) {
                // For example, a barcode in view, missing for one frame, then back, reaches count
                // 2.
                items[key] = item.copy(count = item.count + 1)
            }
        }
        // Saved after counting, so the next frame compares against this frame's keys.
        inView = barcodes.map(::key).toSet()
        _items.value = items.values.toList()
    }
}
