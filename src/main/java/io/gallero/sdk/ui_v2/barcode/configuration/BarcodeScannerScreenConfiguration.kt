package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration

import org.json.JSONArray
import org.json.JSONObject

/**
 * The ready-made scanner screen's settings. From JSON, keys are the property names; the use case
 * names its class under "_type".
 *
 * @property flashEnabled whether the torch is on when the screen opens
 * @property soundEnabled whether each accepted barcode beeps
 */
data class BarcodeScannerScreenConfiguration(
    var useCase: BarcodeUseCase = SingleScanningMode(),
    var scannerConfiguration: BarcodeScannerConfiguration = BarcodeScannerConfiguration(),
    var flashEnabled: Boolean = false,
    var soundEnabled: Boolean = true
) {
    constructor(json: JSONObject) : this() {
        json.optJSONObject("useCase")?.let { useCase = BarcodeUseCase.fromJson(it) }
        json.optJSONObject("scannerConfiguration")?.let { scannerConfiguration = BarcodeScannerConfiguration(it) }
        flashEnabled = json.optBoolean("flashEnabled", flashEnabled)
        soundEnabled = json.optBoolean("soundEnabled", soundEnabled)
    }
}

/**
 * What the scanner screen scans for and when it ends.
 */
sealed class BarcodeUseCase {

    internal companion object {
        fun fromJson(json: JSONObject): BarcodeUseCase = when (val type = json.optString("_type")) {
            "SingleScanningMode" -> SingleScanningMode()
            "MultipleScanningMode" -> MultipleScanningMode(
                mode = MultipleBarcodesScanningMode.valueOf(json.optString("mode", MultipleBarcodesScanningMode.UNIQUE.name))
            )
            "FindAndPickScanningMode" -> FindAndPickScanningMode(
                expectedBarcodes = json.optJSONArray("expectedBarcodes").orEmpty().map {
                    ExpectedBarcode(it.getString("barcodeValue"), it.optInt("count", 1))
                }
            )
            else -> throw IllegalArgumentException("Unknown use case: $type")
        }

        private fun JSONArray?.orEmpty(): List<JSONObject> = this?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.orEmpty()
    }
}

/**
 * The first barcode ends the scan.
 */
data class SingleScanningMode(
    val barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping()
) : BarcodeUseCase()

/**
 * Barcodes are collected until the user (or submitCurrentResult) submits them.
 */
data class MultipleScanningMode(
    val mode: MultipleBarcodesScanningMode = MultipleBarcodesScanningMode.UNIQUE,
    val barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping()
) : BarcodeUseCase()

/**
 * UNIQUE counts each barcode once; COUNTING counts each time it comes into view again.
 */
enum class MultipleBarcodesScanningMode {
    UNIQUE,
    COUNTING
}

/**
 * The scan ends once every expected barcode has been picked as many times as expected.
 */
data class FindAndPickScanningMode(
    val expectedBarcodes: List<ExpectedBarcode> = emptyList()
) : BarcodeUseCase()

data class ExpectedBarcode(
    val barcodeValue: String,
    val count: Int = 1
)

/**
 * How a scanned barcode is described to the user: by [barcodeItemMapper] when one is set.
 */
data class BarcodeInfoMapping(
    var barcodeItemMapper: BarcodeItemMapper? = null
)

/**
 * Gives the data shown for a barcode, at once or later, through one of the two callbacks.
 */
interface BarcodeItemMapper {
    fun mapBarcodeItem(barcodeItem: BarcodeItem, result: BarcodeMappingResultCallback, onError: BarcodeMappingErrorCallback)
}

fun interface BarcodeMappingResultCallback {
    fun onResult(barcodeMappedData: BarcodeMappedData)
}

fun interface BarcodeMappingErrorCallback {
    fun onError()
}

/**
 * The data shown for a barcode.
 */
data class BarcodeMappedData(
    val title: String,
    val subtitle: String = ""
) {
    constructor(json: JSONObject) : this(json.getString("title"), json.optString("subtitle"))
}
