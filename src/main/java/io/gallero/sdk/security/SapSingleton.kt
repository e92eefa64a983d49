package io.gallero.sdk.security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import io.gallero.sap.SapManager
import io.gallero.sdk.util.log.LoggerProvider
import kotlin.jvm.JvmStatic

/**
 * Holds the one SapManager and application context; both stay null until initializeSapManager has
 * run: getInstance throws until then, and context is null.
 */
object SapSingleton {

    private var sapManager: SapManager? = null

    private var appContext: Context? = null

    /**
     * Gallero SDK manager instance.
     */
    @Synchronized
    @JvmStatic
    fun getInstance(): SapManager {
        return sapManager ?: throw IllegalStateException(
            "Gallero SDK is not initialized. " +
                "Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization."
        )
    }

    val context: Context? get() = appContext

    /**
     * Creates the SAP manager for the application context and installs the license.
     * If no license is given, it is read from the application's meta-data.
     */
    @Synchronized
    @JvmStatic
    fun initializeSapManager(context: Context, license: String?) {
        // Each call replaces the previous manager. The application context is kept rather than the
        // caller's, so no Activity is retained.
        sapManager = createSapManager(context.applicationContext, license)
        appContext = context.applicationContext
    }

    private fun createSapManager(context: Context, license: String?): SapManager {
        var licenseValue = license
        val manager = SapManager()
        // A license passed in wins; the app meta-data is read only when none is given.
        if (licenseValue == null) {
            var metaData: Bundle? = null
            // If the package lookup fails, metaData stays null and no license is installed.
            try {
                metaData = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            } catch (e: PackageManager.NameNotFoundException) {
            }
            if (metaData?.containsKey("GALLERO_SDK_LICENSE_KEY") == true) {
                licenseValue = metaData.getString("GALLERO_SDK_LICENSE_KEY")
            }
        }
        val logger = LoggerProvider.getLogger()
        logger.d("Gallero licensing", "Application ID: ${context.packageName}")
        // The license key itself is not written to the log
        logger.d("Gallero licensing", "License: ${if (licenseValue != null) "<provided>" else "null"}")
        // Without a license the manager is still created and returned, with nothing installed.
        if (licenseValue != null) {
            manager.install(context, licenseValue)
        }
        return manager
    }
}
