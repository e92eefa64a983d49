/*
 * Tracks one launched barcode scanner at a time and routes its activity result and its
 * item-mapping answers back to it. startBarcodeScanner goes through SBWrapper.runFunction to build
 * a SBRtuUiBarcodeScanner, start its activity and keep it in activeScanner. onActivityResult later
 * hands the matching result to that scanner and then drops it. onBarcodeItemMapper answers the
 * mapping requests that the active scanner stored under each barcode's UUID.
 */
package io.gallero.sdk_wrapper.barcode.rtuui

import android.app.Activity
import android.content.Intent
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

@Suppress("unused")
object SBRtuUi {

    /**
     * Each launch replaces this value, so a second start before the first result arrives leaves
     * the earlier scanner unable to receive its result here.
     */
    private var activeScanner: SBRtuUiBarcodeScanner? = null

    private fun launchScanner(
        wrapperConfiguration: JSONObject,
        resultDelegate: SBResultDelegate,
        resultContract: BarcodeScannerActivity.ResultContract,
        wrapperMapBarcodeItemCallback: ((JSONObject) -> Unit)?,
        activity: Activity
    ) {
        val scanner = SBRtuUiBarcodeScanner(
            wrapperConfiguration,
            resultDelegate,
            resultContract,
            wrapperMapBarcodeItemCallback
        )
        // The scanner is stored only after its activity has started, so if starting throws,
        // activeScanner keeps its previous value.
        scanner.createIntentAndStartActivity(activity)
        activeScanner = scanner
    }

    fun forceCloseBarcodeScanner(activity: Activity, licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate): Unit? {
        return SBWrapper.runFunction(licenseInfo, resultDelegate) {
            forceCloseScanner(activity, resultDelegate)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (activeScanner != null) {
            if (requestCode == activeScanner?.requestCode) {
                activeScanner?.handleActivityResult(resultCode, data)
                // Cleared after delivery so that a later result with the same request code does
                // not reach a scanner that has already finished.
                activeScanner = null
                return true
            }
        }
        return false
    }

    fun onBarcodeItemMapper(barcodeItemUUID: String, barcodeMappedDataAsJSON: JSONObject? = null) {
        // The call is ignored when no scanner is active or the UUID is unknown, and answered
        // entries stay in the map.
        val barcodeMappingResult = activeScanner?.barcodeMappingResults?.get(barcodeItemUUID) ?: return
        var barcodeMappedData: BarcodeMappedData? = null
        if (barcodeMappedDataAsJSON != null) {
            try { barcodeMappedData = BarcodeMappedData(barcodeMappedDataAsJSON) }
            catch (e: Throwable) { LoggerProvider.getLogger().e(SBWrapper.loggerTag, e.message) }
        }
        // A null JSON object and one that BarcodeMappedData fails to parse (logged above) both
        // call onError; for example, passing null for a known UUID calls onError.
        if (barcodeMappedData != null) {
            barcodeMappingResult.first.onResult(barcodeMappedData)
        } else {
            barcodeMappingResult.second.onError()
        }
    }

    fun startBarcodeScanner(
        activity: Activity,
        licenseInfo: LicenseInfo,
        configurationAsJSON: JSONObject,
        resultDelegate: SBResultDelegate,
        resultContract: BarcodeScannerActivity.ResultContract,
        wrapperMapBarcodeItemCallback: ((JSONObject) -> Unit)? = null
    ): Unit? {
        return SBWrapper.runFunction(licenseInfo, resultDelegate) {
            launchScanner(configurationAsJSON, resultDelegate, resultContract, wrapperMapBarcodeItemCallback, activity)
        }
    }

    private fun forceCloseScanner(activity: Activity, delegate: SBResultDelegate) {
        // Success is reported to the delegate as soon as forceClose returns.
        BarcodeScannerActivity.forceClose(activity, false)
        SBResultDelegate.sendSuccessOnMainThread(delegate)
    }
}
