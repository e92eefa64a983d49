package io.gallero.sdk.ui_v2.barcode.common

import android.content.Context

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

/**
 * Picks the expected barcodes: each time an expected barcode comes into view it is picked once
 * more, up to its expected count; the scan ends when all are picked. Other barcodes are ignored.
 */
class FindAndPickUseCaseViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    barcodeScannerFactory: IBarcodeScannerFactory,
    dispatchers: IDispatchersProvider,
    context: Context
) : BaseBarcodeViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context) {

    /** The expected barcodes, by value, with the count to pick. */
    val expected: Map<String, Int> =
        (configuration.useCase as? FindAndPickScanningMode)?.expectedBarcodes.orEmpty().associate { it.barcodeValue to it.count }

    private val picked = LinkedHashMap<String, BarcodeScannerUiItem>()
    private var inView = emptySet<String>()

    @Synchronized
    override fun onBarcodes(barcodes: List<BarcodeItem>) {
        barcodes.filter { it.text in expected && it.text !in inView }.forEach { barcode ->
            val count = picked[barcode.text]?.count ?: 0
            if (count < expected.getValue(barcode.text)) {
                picked[barcode.text] = BarcodeScannerUiItem(barcode, count + 1)
                onAccepted(barcode)
            }
        }
        inView = barcodes.map { it.text }.toSet()
        _items.value = picked.values.toList()
        if (expected.isNotEmpty() && expected.all { (value, count) -> (picked[value]?.count ?: 0) >= count }) {
            finish(_items.value)
        }
    }
}
