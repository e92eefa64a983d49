/*
 * Hosts the ready-to-use barcode scanner screen, where a Compose BarcodeScannerView built from the
 * given configuration sends scanned barcodes to finishWithResult and closing to onCancelScanning.
 * The view hands back a force-close callback, held weakly, and forceClose and submitCurrentResult
 * are routed through it. Callers start the screen with newIntent or ResultContract. The contract's
 * parseResult turns the returned intent into a Result, reading stored results from a repository
 * obtained from GalleroBarcodeScannerSDK.
 */
package io.gallero.sdk.ui_v2.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import io.gallero.common.Result
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeScannerActivity
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import java.lang.ref.WeakReference

class BarcodeScannerActivity : BaseBarcodeScannerActivity() {

    override var resultsRepository: ResultRepository<BarcodeScannerUiResultInternal>? = null
    /**
     * Held weakly, so this activity does not keep the view's callback reachable. It stays empty
     * until the view registers a callback, and until then forceClose and submitCurrentResult do
     * nothing.
     */
    var forceCloseCallback: WeakReference<IForceCloseCallback> = WeakReference(null)

    override val createView: @Composable (BarcodeScannerScreenConfiguration) -> Unit = { configuration ->
            BarcodeScannerView(
                modifier = Modifier
                    .fillMaxSize()
                    .semantics { testTagsAsResourceId = true },
                configuration = configuration,
                onBarcodeScanned = ::finishWithResult,
                onBarcodeScannerClosed = ::onCancelScanning,
                onCloseInterfaceRegistered = { forceCloseCallback = WeakReference(it) }
            )
        }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    companion object : BaseActivity.RtuCompanion<Result<BarcodeScannerUiResult>> {
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: BarcodeScannerScreenConfiguration
        ): Intent {
            return BaseBarcodeScannerActivity.newIntentInternal(
                context = context,
                activityClass = BarcodeScannerActivity::class.java,
                activityConfig = scannerConfiguration
            )
        }

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<BarcodeScannerUiResult> {
            // Delegates to a new ResultContract, so the deprecated newIntent path and the AndroidX
            // contract path decode results the same way.
            return ResultContract().parseResult(resultCode, data)
        }

        @JvmStatic
        fun forceClose(context: Context, keepResult: Boolean = false) {
            // Delegates to BaseActivity.forceCloseInternal with this activity class, and
            // keepResult defaults to false.
            BaseActivity.forceCloseInternal(context, BarcodeScannerActivity::class.java, keepResult)
        }
    }

    override fun forceClose() {
        forceCloseCallback.get()?.forceClose()
    }

    override fun submitCurrentResult() {
        forceCloseCallback.get()?.submitCurrentResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from applicationContext on every creation, including recreation after a
        // configuration change.
        resultsRepository = GalleroBarcodeScannerSDK(applicationContext)
            .resultRepositoryForClass(BarcodeScannerUiResultInternal::class.java)
    }

    class ResultContract :
        BaseBarcodeScannerActivity.InternalResultContract<Result<BarcodeScannerUiResult>>(BarcodeScannerActivity::class.java) {

        override fun getResultsRepository(): ResultRepository<BarcodeScannerUiResultInternal>? {
            // Prefers the contract's app context and falls back to SapSingleton.context. If both
            // are null, no repository is returned.
            return (getAppContext() ?: SapSingleton.context)?.let {
                GalleroBarcodeScannerSDK(it).resultRepositoryForClass(BarcodeScannerUiResultInternal::class.java)
            }
        }

        override fun instantiateResult(
            resultCode: Int,
            result: BarcodeScannerUiResult?,
            error: Result.Failure?
        ): Result<BarcodeScannerUiResult> {
            return when {
                // Success needs both RESULT_OK and a non-null result. For example, RESULT_OK with
                // a null result yields the given error or, when there is none, UnknownError.
                resultCode == Activity.RESULT_OK && result != null -> Result.Success(result)
                else -> error ?: Result.UnknownError("No result available")
            }
        }
    }
}
