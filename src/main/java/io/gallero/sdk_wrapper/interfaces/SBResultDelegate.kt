/*
 * Turns operation outcomes into calls on a delegate's onResolvePromise or onRejectPromise, each
 * delivered through SBCommonUtils.runOnMainThread. The typed result overloads for String, Boolean,
 * JSONObject and JSONArray all funnel into one private Any? overload, which logs and passes the
 * raw value on. The canceled and status-wrapped senders instead build a JSONObject carrying a
 * "status" field. Failures are wrapped into SBWrapperError, logged at error level and handed to
 * onRejectPromise. Implementers supply only the two callbacks.
 */
package io.gallero.sdk_wrapper.interfaces

import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.enums.SBResultStatus
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.utils.SBCommonUtils
import org.json.JSONArray
import org.json.JSONObject

interface SBResultDelegate {
    companion object {
        // RESOLVE:
        internal fun sendSuccessOnMainThread(resultDelegate: SBResultDelegate) {
            // No result is passed, so the private overload's default of null applies and the
            // delegate receives onResolvePromise(null).
            sendResultOnMainThread(resultDelegate)
        }

        internal fun sendCanceledOnMainThread(resultDelegate: SBResultDelegate, message: String? = null) {
            // Builds {"status": <CANCELED string>, "message": message}, and leaves out the message
            // key when message is null.
            val json = JSONObject()
            json.put("status", SBResultStatus.CANCELED.toString())
            if (message != null) {
                json.put("message", message)
            }
            SBCommonUtils.runOnMainThread { resolveJsonDelegate(resultDelegate, json) }
        }

        internal fun sendResultOnMainThread(resultDelegate: SBResultDelegate, result: String) {
            // The cast to Any gives the argument a static type that matches only the private Any?
            // overload. Without the cast, the call would resolve to this same method and recurse.
            sendResultOnMainThread(resultDelegate, result as Any)
        }

        internal fun sendResultOnMainThread(resultDelegate: SBResultDelegate, result: Boolean) {
            sendResultOnMainThread(resultDelegate, result as Any)
        }

        internal fun sendResultOnMainThread(resultDelegate: SBResultDelegate, result: JSONObject) {
            sendResultOnMainThread(resultDelegate, result as Any)
        }

        internal fun sendResultOnMainThread(resultDelegate: SBResultDelegate, result: JSONArray) {
            sendResultOnMainThread(resultDelegate, result as Any)
        }

        /**
         * Wraps the result as {"status": OK's string form, "data": result}. For example, result
         * true with no metadata becomes {"status": <OK>, "data": true}. A "metadata" key is added
         * only when metadata is non-null.
         */
        internal fun sendResultWithStatusOnMainThread(resultDelegate: SBResultDelegate, result: Any, metadata: JSONObject? = null) {
            LoggerProvider.getLogger().i(SBWrapper.loggerTag, "Resolve delegate: $resultDelegate with status and result: $result")
            val jsonResult = JSONObject()
            jsonResult.put("status", SBResultStatus.OK.toString())
            jsonResult.put("data", result)
            if (metadata != null) {
                jsonResult.put("metadata", metadata)
            }
            SBCommonUtils.runOnMainThread { resolveDelegateWithJson(resultDelegate, jsonResult) }
        }

        /**
         * Passes the value unwrapped, with no status field. The delegate receives exactly the
         * object given to the public overload.
         */
        private fun sendResultOnMainThread(resultDelegate: SBResultDelegate, result: Any? = null) {
            LoggerProvider.getLogger().i(SBWrapper.loggerTag, "Resolve delegate: $resultDelegate with result: $result")
            SBCommonUtils.runOnMainThread { resolveDelegate(resultDelegate, result) }
        }

        private fun resolveDelegate(delegate: SBResultDelegate, result: Any?) {
            delegate.onResolvePromise(result)
        }

        private fun resolveJsonDelegate(delegate: SBResultDelegate, resultObject: JSONObject) {
            delegate.onResolvePromise(resultObject)
        }

        private fun resolveDelegateWithJson(delegate: SBResultDelegate, resultObject: JSONObject) {
            delegate.onResolvePromise(resultObject)
        }

        // REJECT:
        private fun rejectDelegate(delegate: SBResultDelegate, e: SBWrapperError) {
            delegate.onRejectPromise(e)
        }

        /**
         * The public failure overloads convert their input into an SBWrapperError and end up here.
         */
        private fun sendFailureOnMainThread(failureResultDelegate: SBResultDelegate, wrapperError: SBWrapperError) {
            LoggerProvider.getLogger().e(SBWrapper.loggerTag, "Send failure for delegate: $failureResultDelegate with error: $wrapperError")
            SBCommonUtils.runOnMainThread { rejectDelegate(failureResultDelegate, wrapperError) }
        }

        internal fun sendFailureOnMainThread(failureResultDelegate: SBResultDelegate, error: Throwable) {
            sendFailureOnMainThread(failureResultDelegate, SBWrapperError(error))
        }

        internal fun sendFailureOnMainThread(failureResultDelegate: SBResultDelegate, message: String?) {
            // A null message produces a Throwable whose message is also null.
            sendFailureOnMainThread(failureResultDelegate, SBWrapperError(Throwable(message)))
        }

        /**
         * These keys match the "message" and "data" literals used by the senders above.
         */
        const val MESSAGE_KEY = "message"
        const val RESULT_KEY = "data"
    }

    /**
     * Receives null, a String, a Boolean, a JSONObject or a JSONArray, depending on which sender
     * was used.
     */
    fun onResolvePromise(result: Any?)

    fun onRejectPromise(error: SBWrapperError)
}
