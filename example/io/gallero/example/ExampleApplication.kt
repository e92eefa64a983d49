package io.gallero.example

import android.app.Application

import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer

/**
 * The host app's Application: it starts the SDK first thing.
 */
class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val licenseInfo = GalleroBarcodeScannerSDKInitializer()
            .withLogging(false)
            .initialize(this)
        println("SDK started; licence: ${licenseInfo.status}: ${licenseInfo.licenseStatusMessage}")
    }
}
