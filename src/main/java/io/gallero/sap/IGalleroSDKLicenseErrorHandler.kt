package io.gallero.sap

import io.gallero.sdk.licensing.LicenseInfo

/**
 * Handed in by the host app (GalleroBarcodeScannerSDKInitializer.licenseErrorHandler) to be told
 * when the licence check refuses.
 */
interface IGalleroSDKLicenseErrorHandler {

    fun handleLicenseStatusError(licenseInfo: LicenseInfo)
}
