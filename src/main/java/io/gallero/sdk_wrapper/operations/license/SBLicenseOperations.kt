/*
 * Reports the current licence details to the caller. getLicenseInfo runs inside
 * SBWrapper.runFunction with requiresValidLicense set to true, and passes the same delegate for
 * failures. Its block serializes the LicenseInfo with toJson and resolves the delegate with that
 * value.
 */
package io.gallero.sdk_wrapper.operations.license

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

object SBLicenseOperations {
    //=====================================================================
    // GET_LICENSE_INFO
    //=====================================================================
    fun getLicenseInfo(licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(
            licenseInfo = licenseInfo,
            failureResultDelegate = resultDelegate,
            requiresValidLicense = true
        ) {
            sendLicenseInfo(resultDelegate, licenseInfo)
        }

    //=====================================================================
    // UTILS
    //=====================================================================
    private fun sendLicenseInfo(delegate: SBResultDelegate, info: LicenseInfo) {
        // The typed overload path delivers the toJson value as it is, without a status wrapper.
        SBResultDelegate.sendResultOnMainThread(delegate, info.toJson())
    }
}
