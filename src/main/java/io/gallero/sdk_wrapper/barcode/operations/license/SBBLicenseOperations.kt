/*
 * Gives the license-info query a static entry point that fetches license info from SBBWrapper and,
 * only if it is non-null, passes it with the delegate to SBLicenseOperations.
 */
package io.gallero.sdk_wrapper.barcode.operations.license

import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.license.SBLicenseOperations
import kotlin.jvm.JvmStatic

object SBBLicenseOperations {
    @JvmStatic
    fun getLicenseInfo(resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBLicenseOperations.getLicenseInfo(licenseInfo, resultDelegate)
    }
}
