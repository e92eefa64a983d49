/*
 * Builds one barcode scanner screen from wrapper JSON and reports its result to the delegate as
 * JSON. Construction parses the configuration and records the caller's barcode-image flag. When a
 * wrapper mapping callback is given with a single or multiple scanning use case, it also installs
 * an item mapper and points the shared companion callback at this instance. Mapping requests are
 * kept in barcodeMappingResults under each item's UUID and sent to the wrapper, and a successful
 * result clears that state before reporting.
 */
package io.gallero.sdk_wrapper.barcode.rtuui

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.barcode.extensions.uuid
import io.gallero.sdk_wrapper.barcode.helpers.SBRtuBarcodeScannerBarcodeItemMapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
class SBRtuUiBarcodeScanner(
    wrapperConfiguration: JSONObject,
    resultDelegate: SBResultDelegate,
    resultContract: BarcodeScannerActivity.ResultContract,
    wrapperMapBarcodeItemCallback: ((JSONObject) -> Unit)? = null
) : SBRtuUiBase<BarcodeScannerScreenConfiguration, BarcodeScannerUiResult>(
    wrapperConfiguration,
    resultDelegate,
    resultContract,
    280302
) {

    /**
     * Callback for communication with wrapper.
     * First arg - barcodeItem
     * Second arg - resultCallback
     * Last argument - errorCallback
     */
    companion object {
        /**
         * This callback is shared by all instances, so only the most recently constructed scanner
         * gets mapping requests, and each new instance first resets it to null.
         */
        var mapBarcodeItemCallback: ((BarcodeItem, BarcodeMappingResultCallback, BarcodeMappingErrorCallback) -> Unit)? = null

        private fun mapBarcodeItem(
            scanner: SBRtuUiBarcodeScanner,
            barcodeItem: BarcodeItem,
            resultCallback: BarcodeMappingResultCallback,
            errorCallback: BarcodeMappingErrorCallback
        ) {
            // The callbacks are stored before the wrapper is notified, so an answer that arrives
            // through SBRtuUi.onBarcodeItemMapper can already find them by UUID.
            scanner.barcodeMappingResults[barcodeItem.uuid()] = Pair(resultCallback, errorCallback)
            // The item's JSON gets an extra uuid key, and the wrapper must send that value back to
            // onBarcodeItemMapper.
            scanner.wrapperMapItemCallback?.let { it(barcodeItem.toJson(ToJsonConfiguration(false)).put("uuid", barcodeItem.uuid())) }
        }
    }

    private val wrapperMapItemCallback: ((JSONObject) -> Unit)?
    private val screenConfiguration: BarcodeScannerScreenConfiguration
    var barcodeMappingResults: MutableMap<String, Pair<BarcodeMappingResultCallback, BarcodeMappingErrorCallback>>
    private val returnBarcodeImage: Boolean

    init {
        wrapperMapItemCallback = wrapperMapBarcodeItemCallback
        screenConfiguration = BarcodeScannerScreenConfiguration(wrapperConfiguration)
        barcodeMappingResults = mutableMapOf()
        // This is read before configureBarcodeItemMapper forces the flag to true, so it keeps the
        // caller's choice. It depends on screenConfiguration being set on the line before, because
        // configuration reads it.
        returnBarcodeImage = configuration.scannerConfiguration.returnBarcodeImage
        mapBarcodeItemCallback = null
        configureBarcodeItemMapper()
    }

    private fun registerBarcodeItemMapper() {
        LoggerProvider.getLogger().i(SBWrapper.loggerTag, "BarcodeItemMapper callback is set")
        mapBarcodeItemCallback = { barcodeItem: BarcodeItem, resultCallback: BarcodeMappingResultCallback, errorCallback: BarcodeMappingErrorCallback ->
            mapBarcodeItem(this, barcodeItem, resultCallback, errorCallback)
        }
    }

    @Throws(JSONException::class)
    override fun handleSuccessResult(result: BarcodeScannerUiResult) {
        barcodeMappingResults.clear()
        mapBarcodeItemCallback = null
        // Images are included in the JSON only if the caller asked for them, even though the
        // scanner itself always returns them.
        SBResultDelegate.sendResultWithStatusOnMainThread(resultDelegate, result.toJson(ToJsonConfiguration(returnBarcodeImage)))
    }

    protected fun configureBarcodeItemMapper() {
        // With no wrapper callback, or with any other use case type, no mapper is installed and
        // the companion callback stays null.
        if (wrapperMapItemCallback != null) {
            val useCase = configuration.useCase
            if (useCase is SingleScanningMode) {
                registerBarcodeItemMapper()
                useCase.barcodeInfoMapping.barcodeItemMapper = SBRtuBarcodeScannerBarcodeItemMapper()
            }
            else if (useCase is MultipleScanningMode) {
                registerBarcodeItemMapper()
                useCase.barcodeInfoMapping.barcodeItemMapper = SBRtuBarcodeScannerBarcodeItemMapper()
            }
        }
        configuration.scannerConfiguration.returnBarcodeImage = true
    }

    override val configuration: BarcodeScannerScreenConfiguration
        get() = screenConfiguration
}
