package io.gallero.sdk.barcode_scanner.di

import android.content.Context

import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK

public class SdkComponentProvider(context: Context) : GalleroBarcodeScannerSDK(context) {

    /**
     * Returns the component held statically by GalleroBarcodeScannerSDK, not one built from this
     * instance's context.
     */
    public val sdkComponent: GalleroBarcodeScannerSDKComponent
        get() = GalleroBarcodeScannerSDK.galleroBarcodeScannerSDKComponent!!

}
