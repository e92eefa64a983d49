package io.gallero.sdk.ui_v2.barcode

import android.content.Intent

import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeScannerActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

/**
 * The scanner screen ends when the SDK no longer holds the configuration it was started with: the
 * app's process was started anew since.
 */
class GalleroSdkTerminateCondition : TerminateCondition {

    override fun terminationReason(intent: Intent): String? =
        if (BaseBarcodeScannerActivity.configurationOf(intent) == null) {
            "The scanner screen's configuration is gone: the app was restarted since the screen was started"
        } else {
            null
        }
}
