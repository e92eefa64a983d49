package io.gallero.sdk.licensing

import org.json.JSONObject

/**
 * The state of the SDK licence as the licence check ([io.gallero.sap.SapManager]) found it. Only
 * the check makes one.
 */
class LicenseInfo internal constructor(
    val status: LicenseStatus,
    val licenseStatusMessage: String
) {

    fun toJson(): JSONObject = JSONObject()
        .put("status", status.name)
        .put("licenseStatusMessage", licenseStatusMessage)

    override fun toString(): String = "LicenseInfo(status=$status, licenseStatusMessage=$licenseStatusMessage)"
}

enum class LicenseStatus {
    OKAY,
    NOT_SET,
    INVALID
}
