/*
 * Covers how SapSingleton.initializeSapManager turns a license key into a LicenseInfo. With no key
 * passed and none in the manifest the status is NOT_SET, while an explicit key or one read from
 * the GALLERO_SDK_LICENSE_KEY application meta-data gives INVALID. Each test re-initializes the
 * shared singleton before reading licenseInfo. The last one shows that a licenseErrorHandler
 * installed after initialization is called with the very info that is read.
 */
package io.gallero.sdk.security

import android.content.pm.PackageManager
import android.os.Bundle
import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sap.isValid
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SapSingletonTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun noKeyMeansNoLicenseSet() {
        SapSingleton.initializeSapManager(app, null)
        val info = SapSingleton.getInstance().licenseInfo
        assertFalse(info.isValid())
        assertEquals(LicenseStatus.NOT_SET, info.status)
        assertEquals("No license key is set.", info.licenseStatusMessage)
        // Initialization also keeps the application as the singleton's context.
        assertSame(app, SapSingleton.context)
    }

    @Test
    fun anyKeyIsNotValid() {
        SapSingleton.initializeSapManager(app, "some-key")
        val info = SapSingleton.getInstance().licenseInfo
        assertFalse(info.isValid())
        assertEquals(LicenseStatus.INVALID, info.status)
        assertEquals("The license key is not valid.", info.toJson().getString("licenseStatusMessage"))
    }

    @Test
    fun keyFromManifestMetaDataIsNotValid() {
        // The package manager's stored package info is changed in place, so later
        // getApplicationInfo calls with GET_META_DATA return this bundle.
        val packageInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        packageInfo.applicationInfo!!.metaData = Bundle().apply { putString("GALLERO_SDK_LICENSE_KEY", "meta-key") }
        assertEquals("meta-key", app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("GALLERO_SDK_LICENSE_KEY"))
        SapSingleton.initializeSapManager(app, null)
        assertEquals(LicenseStatus.INVALID, SapSingleton.getInstance().licenseInfo.status)
    }

    @Test
    fun refusedCheckIsReportedToTheHandler() {
        SapSingleton.initializeSapManager(app, "some-key")
        val reported = mutableListOf<LicenseInfo>()
        SapSingleton.getInstance().licenseErrorHandler = object : IGalleroSDKLicenseErrorHandler {
            override fun handleLicenseStatusError(licenseInfo: LicenseInfo) {
                reported.add(licenseInfo)
            }
        }
        // Reading licenseInfo is what triggers the report, so the list holds exactly one entry
        // equal to the value returned.
        val info = SapSingleton.getInstance().licenseInfo
        assertEquals(listOf(info), reported)
    }
}
