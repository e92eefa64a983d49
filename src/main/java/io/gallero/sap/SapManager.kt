/*
 * Stand-in for the SDK's licence verification, which can't be had here. No key is valid: with
 * no key installed the licence is "not set", with any key it is "not valid". It invents no key
 * format and has no way to report a valid licence.
 */
package io.gallero.sap

import android.content.Context

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus

class SapManager {

    private var licenseKey: String? = null

    /**
     * Told of every refused check while it is set.
     */
    var licenseErrorHandler: IGalleroSDKLicenseErrorHandler? = null

    fun install(context: Context, licenseKey: String) {
        this.licenseKey = licenseKey
    }

    /**
     * The result of checking the installed key; a refusal is reported to [licenseErrorHandler].
     */
    val licenseInfo: LicenseInfo
        get() {
            val info = if (licenseKey == null) {
                LicenseInfo(LicenseStatus.NOT_SET, "No license key is set.")
            } else {
                LicenseInfo(LicenseStatus.INVALID, "The license key is not valid.")
            }
            licenseErrorHandler?.handleLicenseStatusError(info)
            return info
        }
}

fun LicenseInfo.isValid(): Boolean = status == LicenseStatus.OKAY
