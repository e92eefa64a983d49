/*
 * Parses raw barcode text into a document and reports it as JSON through the delegate.
 * parseDocument runs scheduleParse inside SBWrapper.runFunction with the license info.
 * scheduleParse reads the args and applies any format filter on the calling thread, then queues
 * parseAndReport on SBWrapper.threadPool. parseAndReport delivers either the result or any thrown
 * error on the main thread.
 */
package io.gallero.sdk_wrapper.barcode.operations.parsing

import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBBarcodeDocumentParser {
    private fun scheduleParse(
        argsJson: JSONObject,
        parser: BarcodeDocumentParser,
        delegate: SBResultDelegate
    ) {
        val args = argsJson.deserialize(SBBarcodeDocumentParserArgs::class.java)
        val acceptedFormats = args.acceptedFormats
        // With acceptedFormats null, setConfiguration is not called and the parser's existing
        // configuration is left unchanged.
        if (acceptedFormats != null) {
            // A failed configuration throws here, before anything is queued, so no parse runs for
            // that call.
            parser.setConfiguration(acceptedFormats).getOrThrow()
        }
        SBWrapper.threadPool.execute { parseAndReport(parser, args, delegate) }
    }

    fun parseDocument(
        licenseInfo: LicenseInfo,
        argsAsJson: JSONObject,
        barcodeDocumentParser: BarcodeDocumentParser,
        resultDelegate: SBResultDelegate
    ): Unit? {
        return SBWrapper.runFunction(licenseInfo, resultDelegate) {
            scheduleParse(argsAsJson, barcodeDocumentParser, resultDelegate)
        }
    }

    private fun parseAndReport(
        parser: BarcodeDocumentParser,
        args: SBBarcodeDocumentParserArgs,
        delegate: SBResultDelegate
    ) {
        try {
            // use closes the parse result only after toJson has built the JSON sent to the
            // delegate.
            parser.parse(args.rawText).getOrThrow().use { result ->
                SBResultDelegate.sendResultOnMainThread(delegate, result.toJson())
            }
        } catch (exception: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, exception)
        }
    }
}
