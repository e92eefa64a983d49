package io.gallero.sdk.barcode.ui.result.model

/**
 * What the scanner screen stores for the result contract to read back.
 */
class BarcodeScannerUiResultInternal
