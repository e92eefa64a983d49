/*
 * Starts a scanner screen through an intent that carries only a random key into a process-wide map
 * of configuration objects, and sends back either a key into a result repository or a failure's
 * type and message. newIntentInternal, reached through a contract's createIntent, must run in the
 * same process before onCreate, which looks the configuration up by that key. With a termination
 * reason or no configuration, the activity finishes canceled at once. finishWithResult stores the
 * result and sends its key; parseResult takes the result back out of the contract's repository and
 * rebuilds any failure from its class name.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable

import io.gallero.common.Result
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The scanner screen's activity: it shows [createView] for the configuration its intent names.
 * A result is stored in [resultsRepository] and the intent it finishes with carries its key; a
 * failure travels in the intent itself.
 */
abstract class BaseBarcodeScannerActivity : BaseActivity() {

    /**
     * When this is null, finishWithResult puts a null key in the intent and parseResult finds no
     * result.
     */
    abstract var resultsRepository: ResultRepository<BarcodeScannerUiResultInternal>?

    abstract val createView: @Composable (BarcodeScannerScreenConfiguration) -> Unit

    abstract val terminateCondition: TerminateCondition

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The termination reason is checked before the configuration, and its text wins over the
        // missing-configuration message; a reason of "x" finishes with IllegalStateError("x").
        val reason = terminateCondition.terminationReason(intent)
        val configuration = configurationOf(intent)
        if (reason != null || configuration == null) {
            finishWithFailure(Result.IllegalStateError(reason ?: "The scanner screen has no configuration"))
            return
        }
        // Content is set only when both checks pass, so createView always gets a configuration
        // from the map.
        setContent { createView(configuration) }
    }

    fun finishWithResult(result: BarcodeScannerUiResult) {
        // The intent carries only the repository's key, which parseResult reads back under the
        // same extra name.
        val key = resultsRepository?.storeResult(BarcodeScannerUiResultInternal(result))
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT_KEY, key))
        finish()
    }

    /**
     * A cancel from the screen leaves the same way as a failed start: RESULT_CANCELED with the
     * error extras.
     */
    fun onCancelScanning(failure: Result.Failure) = finishWithFailure(failure)

    private fun finishWithFailure(failure: Result.Failure) {
        // The failure's simple class name is the type sent; failureOf turns it back into a
        // failure, and any name other than the two it knows becomes UnknownError.
        setResult(
            Activity.RESULT_CANCELED,
            Intent().putExtra(EXTRA_ERROR_TYPE, failure.javaClass.simpleName).putExtra(EXTRA_ERROR_MESSAGE, failure.message)
        )
        finish()
    }

    /**
     * Starts a scanner screen for a configuration and reads what it returned.
     */
    abstract class InternalResultContract<T>(
        private val activityClass: Class<out BaseBarcodeScannerActivity>
    ) : ActivityResultContract<BarcodeScannerScreenConfiguration, T>() {

        /**
         * Set by createIntent, so it stays null until the first launch.
         */
        private var appContext: Context? = null

        /** The application context of the last intent made; null before one is made. */
        fun getAppContext(): Context? = appContext

        /**
         * The result is found only if this is the repository the activity stored into, since the
         * intent holds just the key.
         */
        abstract fun getResultsRepository(): ResultRepository<BarcodeScannerUiResultInternal>?

        abstract fun instantiateResult(resultCode: Int, result: BarcodeScannerUiResult?, error: Result.Failure?): T

        override fun createIntent(context: Context, input: BarcodeScannerScreenConfiguration): Intent {
            appContext = context.applicationContext
            return newIntentInternal(context, activityClass, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): T {
            // takeResult is called once per parse, so the stored result is read through this key
            // only here.
            val result = intent?.getStringExtra(EXTRA_RESULT_KEY)?.let { getResultsRepository()?.takeResult(it)?.result }
            // A failure from the extras comes first; with no extras and RESULT_CANCELED, as when
            // the activity finishes without setResult, the error is OperationCanceledError;
            // RESULT_OK without extras gives a null error.
            val error = intent?.getStringExtra(EXTRA_ERROR_TYPE)?.let { failureOf(it, intent.getStringExtra(EXTRA_ERROR_MESSAGE)) }
                ?: if (resultCode == Activity.RESULT_CANCELED) Result.OperationCanceledError() else null
            return instantiateResult(resultCode, result, error)
        }
    }

    companion object {
        /**
         * These names are shared by the intents the activity writes and the ones the contract
         * reads.
         */
        private const val EXTRA_CONFIGURATION_KEY = "io.gallero.sdk.ui_v2.CONFIGURATION_KEY"
        private const val EXTRA_RESULT_KEY = "io.gallero.sdk.ui_v2.RESULT_KEY"
        private const val EXTRA_ERROR_TYPE = "io.gallero.sdk.ui_v2.ERROR_TYPE"
        private const val EXTRA_ERROR_MESSAGE = "io.gallero.sdk.ui_v2.ERROR_MESSAGE"

        /**
         * The configurations of the screens started in this process, by the key their intents
         * carry; held as objects, so that item mappers and other callbacks travel with them.
         */
        private val configurations = ConcurrentHashMap<String, BarcodeScannerScreenConfiguration>()

        @JvmStatic
        fun newIntentInternal(
            context: Context,
            activityClass: Class<out BaseBarcodeScannerActivity>,
            activityConfig: BarcodeScannerScreenConfiguration
        ): Intent {
            // A fresh UUID gives each launch its own entry, even for equal configurations.
            val key = UUID.randomUUID().toString()
            configurations[key] = activityConfig
            return Intent(context, activityClass).putExtra(EXTRA_CONFIGURATION_KEY, key)
        }

        /**
         * The configuration [intent] was made for; null when this process didn't make it.
         */
        fun configurationOf(intent: Intent?): BarcodeScannerScreenConfiguration? =
            intent?.getStringExtra(EXTRA_CONFIGURATION_KEY)?.let { configurations[it] }

        /**
         * For example, type "IllegalStateError" with a null message becomes
         * IllegalStateError("Illegal state error").
         */
        private fun failureOf(type: String, message: String?): Result.Failure = when (type) {
            Result.OperationCanceledError::class.java.simpleName -> Result.OperationCanceledError(message ?: "Operation canceled")
            Result.IllegalStateError::class.java.simpleName -> Result.IllegalStateError(message ?: "Illegal state error")
            else -> Result.UnknownError(message ?: "Unknown error")
        }
    }
}
