/*
 * Holds process-wide state shared by the barcode operations: the SDK type, an initialized flag,
 * the application, a Gson that carries the barcode scanner configuration adapter, and a cached
 * thread pool. setWrapperInitializationAndSendResult has to run before runFunction lets any call
 * through, because runFunction rejects with ApplicationNotSet while the flag is false. runFunction
 * then checks the license and wraps the call, so that whatever it throws reaches the delegate on
 * the main thread instead of escaping to the caller.
 */
package io.gallero.sdk_wrapper

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.gallero.common.Result
import io.gallero.sap.isValid
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.barcode.json_helpers.SBBarcodeScannerConfigurationTypeAdapter
import io.gallero.sdk_wrapper.enums.SBSDKType
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SBWrapper {
    internal var loggerTag: String = "GalleroSDKWrapper"

    internal var sdkType: SBSDKType = SBSDKType.DS
    /**
     * Only ever set to true, by setWrapperInitializationAndSendResult; nothing in this object
     * resets it.
     */
    private var initialized: Boolean = false

    internal val gsonBuilder: GsonBuilder by lazy { createGsonBuilder() }

    /**
     * Built from gsonBuilder when the object initializes, so the lazy builder is created at that
     * moment too; the builder holds only the one adapter registration.
     */
    @JvmField
    var gson: Gson = gsonBuilder.create()

    /**
     * Created on first access; a cached pool starts a new thread when none is idle and reuses idle
     * ones, so queued detection tasks do not wait on each other.
     */
    internal val threadPool: ExecutorService by lazy { createThreadPool() }
    internal var application: Application? = null

    private fun createGsonBuilder(): GsonBuilder {
        return GsonBuilder().registerTypeAdapter(
            BarcodeScannerConfiguration::class.java,
            SBBarcodeScannerConfigurationTypeAdapter()
        )
    }

    private fun createThreadPool(): ExecutorService {
        return Executors.newCachedThreadPool()
    }

    // Runs the call after the initialization and license checks; any failure goes to the delegate and yields null.
    internal fun <T> runFunction(
        licenseInfo: LicenseInfo?,
        failureResultDelegate: SBResultDelegate,
        requiresInitialization: Boolean = true,
        requiresValidLicense: Boolean = true,
        functionCall: () -> T
    ): T? {
        if (requiresInitialization) {
            if (!initialized) {
                SBResultDelegate.sendFailureOnMainThread(failureResultDelegate, SBWrapperError.ApplicationNotSet())
                return null
            }
        }
        if (requiresValidLicense) {
            // licenseInfo must be non-null whenever requiresValidLicense is true.
            if (!licenseInfo!!.isValid()) {
                SBResultDelegate.sendFailureOnMainThread(failureResultDelegate, Result.InvalidLicenseError())
                return null
            }
        }
        // Only exceptions thrown synchronously by functionCall land here; work that functionCall
        // hands to another thread must report its own errors.
        return try {
            functionCall()
        } catch (throwable: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(failureResultDelegate, throwable)
            null
        }
    }

    /**
     * The flag is set before the license JSON is sent, so a delegate that reacts to this result
     * can already pass runFunction's initialization check.
     */
    internal fun setWrapperInitializationAndSendResult(licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate) {
        this.initialized = true
        LoggerProvider.getLogger().i(loggerTag, "Gallero $sdkType initialized")
        SBResultDelegate.sendResultOnMainThread(resultDelegate, licenseInfo.toJson())
    }
}
