package io.gallero.sdk.barcode

import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONArray
import org.json.JSONObject

/**
 * The barcodes found in one image; [success] is false when there are none. Closing it closes the
 * barcodes' images.
 */
class BarcodeScannerResult(
    val barcodes: List<BarcodeItem>,
    val success: Boolean
) : AutoCloseable {

    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration()): JSONObject = JSONObject()
        .put("barcodes", JSONArray(barcodes.map { it.toJson(configuration) }))
        .put("success", success)

    override fun close() {
        barcodes.forEach { it.sourceImage?.close() }
    }
}
