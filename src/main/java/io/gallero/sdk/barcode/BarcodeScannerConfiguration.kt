package io.gallero.sdk.barcode

import org.json.JSONArray
import org.json.JSONObject

/**
 * What the barcode scanner looks for.
 *
 * @property barcodeFormats the formats accepted; barcodes of other formats are dropped
 * @property returnBarcodeImage whether each found barcode comes with its image cut from the input
 */
data class BarcodeScannerConfiguration(
    var barcodeFormats: List<BarcodeFormat> = BarcodeFormat.entries,
    var returnBarcodeImage: Boolean = false
) {

    /**
     * From the JSON [toJson] gives; a missing key keeps its default.
     */
    constructor(json: JSONObject) : this() {
        json.optJSONArray("barcodeFormats")?.let { formats ->
            barcodeFormats = (0 until formats.length()).map { BarcodeFormat.valueOf(formats.getString(it)) }
        }
        returnBarcodeImage = json.optBoolean("returnBarcodeImage", returnBarcodeImage)
    }

    fun toJson(): JSONObject = JSONObject()
        .put("barcodeFormats", JSONArray(barcodeFormats.map { it.name }))
        .put("returnBarcodeImage", returnBarcodeImage)
}
