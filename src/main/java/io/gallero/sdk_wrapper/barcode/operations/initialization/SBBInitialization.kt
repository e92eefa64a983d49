package io.gallero.sdk_wrapper.barcode.operations.initialization

import android.app.Application

import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.enums.SBSDKType
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils

import java.io.File

import org.json.JSONObject

/**
 * The wrapper's start: every other call answers ApplicationNotSet until it has run.
 */
object SBBInitialization {

    /**
     * Starts the barcode SDK with the plug-in's settings ("licenseKey", "loggingEnabled") and
     * resolves with the licence JSON; a failure rejects.
     */
    @JvmStatic
    fun initialize(application: Application, settings: JSONObject, resultDelegate: SBResultDelegate) {
        try {
            SBWrapper.sdkType = SBSDKType.BS
            SBStorageUtils.baseNativeStorageDirectory = File(application.filesDir, SBStorageUtils.NATIVE_STORAGE_BASE_DIR)
            SBStorageUtils.baseWrapperDirectory = File(application.filesDir, SBStorageUtils.WRAPPER_STORAGE_BASE_DIR)
            val initializer = GalleroBarcodeScannerSDKInitializer().withLogging(settings.optBoolean("loggingEnabled", false))
            settings.optString("licenseKey").takeIf { it.isNotEmpty() }?.let { initializer.license(application, it) }
            val licenseInfo = initializer.initialize(application)
            SBWrapper.application = application
            SBWrapper.setWrapperInitializationAndSendResult(licenseInfo, resultDelegate)
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }
}
