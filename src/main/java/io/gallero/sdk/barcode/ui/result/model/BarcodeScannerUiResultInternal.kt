package io.gallero.sdk.barcode.ui.result.model

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult

/**
 * What the scanner screen stores for the result contract to read back.
 */
class BarcodeScannerUiResultInternal(
    val result: BarcodeScannerUiResult
)
