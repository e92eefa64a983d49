package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONArray
import org.json.JSONObject

/**
 * What the scanner screen returns: the scanned barcodes, each with how many times it counted.
 */
data class BarcodeScannerUiResult(
    val items: List<BarcodeScannerUiItem>
) {
    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration()): JSONObject = JSONObject()
        .put("items", JSONArray(items.map { JSONObject().put("barcode", it.barcode.toJson(configuration)).put("count", it.count) }))
}

data class BarcodeScannerUiItem(
    val barcode: BarcodeItem,
    val count: Int
)
