/*
 * Exposes the barcode scanner entry points as JVM static methods and forwards each one to SBRtuUi.
 * Starting and force-closing first ask SBBWrapper for license info and return at once when it
 * yields null. Activity-result and item-mapping calls pass straight through. Starting always
 * supplies a fresh BarcodeScannerActivity.ResultContract.
 */
package io.gallero.sdk_wrapper.barcode.rtuui

import android.app.Activity
import android.content.Intent
import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBBRtuUi {

    @JvmStatic
    fun forceCloseBarcodeScanner(activity: Activity, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBRtuUi.forceCloseBarcodeScanner(activity, licenseInfo, resultDelegate)
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only when the request code belongs to the scanner that SBRtuUi last
        // launched, so a host can run its own result handling on false.
        return SBRtuUi.onActivityResult(requestCode, resultCode, data)
    }

    @JvmStatic
    fun onBarcodeItemMapper(barcodeItemUUID: String, barcodeMappedDataAsJSON: JSONObject? = null) {
        SBRtuUi.onBarcodeItemMapper(barcodeItemUUID, barcodeMappedDataAsJSON)
    }

    @JvmStatic
    fun startBarcodeScanner(
        activity: Activity,
        configurationAsJSON: JSONObject,
        resultDelegate: SBResultDelegate,
        wrapperMapBarcodeItemCallback: ((JSONObject) -> Unit)? = null) {
        val licenseInfo = SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBRtuUi.startBarcodeScanner(activity, licenseInfo, configurationAsJSON, resultDelegate, BarcodeScannerActivity.ResultContract(), wrapperMapBarcodeItemCallback)
    }
}
