/*
 * Static entry point for barcode document parsing that gathers two prerequisites from SBBWrapper,
 * the license info and the parser, before delegating to SBBarcodeDocumentParser.
 */
package io.gallero.sdk_wrapper.barcode.operations.parsing

import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk_wrapper.barcode.SBBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object SBBBarcodeDocumentParser {

    @JvmStatic
    fun parseDocument(argsAsJSON : JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBBWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        val parser: BarcodeDocumentParser
        // Reading the parser property can throw. That error is sent to the delegate on the main
        // thread and parsing is skipped. Because the license is checked first, a null license
        // returns before the parser is touched.
        try {
            parser = SBBWrapper.barcodeDocumentParser
        } catch (exception: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, exception)
            return
        }
        SBBarcodeDocumentParser.parseDocument(
            licenseInfo, argsAsJSON, parser, resultDelegate
        )
    }
}
