package io.gallero.sdk_wrapper.barcode.operations.parsing

import io.gallero.sdk.barcode.BarcodeDocumentFormat

/**
 * @property acceptedFormats null keeps the parser's formats
 */
data class SBBarcodeDocumentParserArgs(
    val rawText: String = "",
    val acceptedFormats: List<BarcodeDocumentFormat>? = null
)
