/*
 * Static entry point for the mock camera call: the JSON args go to SBMock.camera together with
 * license info from SBBWrapper, but only when that info is non-null.
 */
package io.gallero.sdk_wrapper.barcode.operations.mock

import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.operations.mock.SBMock
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object SBBMock {
    @JvmStatic
    fun camera(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo =
            SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBMock.camera(licenseInfo, argsAsJson, resultDelegate)
    }

}
