package io.gallero.sdk

import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.util.log.Logger

/**
 * Logs each licence error, then hands it to the host's handler when there is one.
 */
internal class SDKLicenseErrorHandlerImpl(
    private val handler: IGalleroSDKLicenseErrorHandler?,
    private val logger: Logger
) : IGalleroSDKLicenseErrorHandler {

    override fun handleLicenseStatusError(licenseInfo: LicenseInfo) {
        logger.e("Gallero licensing", "License error: ${licenseInfo.status}: ${licenseInfo.licenseStatusMessage}")
        handler?.handleLicenseStatusError(licenseInfo)
    }
}
