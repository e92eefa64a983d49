/*
 * Launches a screen through an ActivityResultContract and turns its outcome into a success, cancel
 * or failure callback on the SBResultDelegate. A subclass supplies the configuration that the
 * contract turns into an intent, and handleSuccessResult, which receives the parsed value. The
 * activity's result for requestCode must be passed back into handleActivityResult.
 */
package io.gallero.sdk_wrapper.rtuui

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.common.Result
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONException
import org.json.JSONObject

abstract class SBRtuUiBase<ConfigurationType, ResultType>(
    wrapperConfiguration: JSONObject,
    protected val resultDelegate: SBResultDelegate,
    private val resultContract: ActivityResultContract<ConfigurationType, Result<ResultType>>,
    val requestCode: Int,
    private val screenName: String? = null,
) {

    companion object {
        const val RTU_CONFIGURATION_SCREEN_KEY = "screen"
    }

    /**
     * When a screenName is given, it is written under the "screen" key into the caller's
     * wrapperConfiguration, so the passed JSONObject is changed in place.
     */
    init {
        screenName?.let {
            wrapperConfiguration.put(RTU_CONFIGURATION_SCREEN_KEY, it)
        }
        LoggerProvider.getLogger().i(
            SBWrapper.loggerTag,
            javaClass.simpleName + " is initialized"
        )
    }

    @Throws(JSONException::class)
    protected abstract fun handleSuccessResult(result: ResultType)

    protected abstract val configuration: ConfigurationType

    /**
     * The intent is rebuilt from the subclass's configuration on every call, and Android delivers
     * the outcome to the activity's onActivityResult under requestCode.
     */
    fun createIntentAndStartActivity(activity: Activity) {
        activity.startActivityForResult(
            resultContract.createIntent(activity, configuration),
            requestCode
        )
    }

    fun handleActivityResult(resultCode: Int, intent: Intent?) {
        try {
            // getOrThrow turns an error Result into an exception, so the catch below handles a
            // failed parse and any exception thrown by handleSuccessResult, JSONException
            // included.
            handleSuccessResult(resultContract.parseResult(resultCode, intent).getOrThrow())
        } catch (e: Throwable) {
            if (e is Result.OperationCanceledError) {
                sendCanceled(resultCode)
            } else {
                handleFailureResult(e)
            }
        }
    }

    protected fun handleFailureResult(ex: Throwable? = null) {
        if (ex != null) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, ex)
        } else {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, "Cannot parse $screenName result")
        }
    }

    private fun sendCanceled(resultCode: Int) {
        SBResultDelegate.sendCanceledOnMainThread(resultDelegate, "Result code: $resultCode")
    }
}
