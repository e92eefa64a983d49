package io.gallero.sdk

import android.app.Application

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.util.log.Logger

/**
 * Starts an SDK; returns the licence state it found.
 */
interface SdkInitializer {

    fun initialize(application: Application): LicenseInfo
}

interface Initializable {

    val isInitialized: Boolean
}

/**
 * The initializer settings every SDK offers; each returns the initializer to chain with.
 */
interface GalleroSdkInitializerCommonApi<T> {

    fun withLogging(useLog: Boolean, enableNativeLogging: Boolean = false): T

    fun logger(logger: Logger): T

    fun setPerformanceHintApiEnabled(enabled: Boolean): T
}

interface LicensableSdk {

    val licenseInfo: LicenseInfo
}
