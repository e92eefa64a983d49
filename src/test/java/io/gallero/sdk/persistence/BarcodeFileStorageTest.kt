/*
 * Robolectric checks of on-disk layout and disk figures. BarcodeFileStorage puts its
 * barcode_images folder inside the SDK directory it is given, or inside a gallero-sdk folder under
 * the app's files directory when given null. cleanupBarcodeImagesDirectory empties that folder but
 * leaves the folder itself in place. StorageSpaceAwareImpl is checked to report the totals of the
 * underlying file system.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.util.getStorageTotalSpaceBytes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BarcodeFileStorageTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun imagesDirIsMadeUnderTheSdkDirAndCleaned() {
        val sdkDir = File(app.filesDir, "custom-sdk")
        val storage = BarcodeFileStorage(app, sdkDir.path)
        val dir = storage.getBarcodeImagesDirectory()
        assertEquals(File(sdkDir, "barcode_images"), dir)
        File(dir, "a.jpg").writeText("a")
        File(dir, "b.jpg").writeText("b")
        storage.cleanupBarcodeImagesDirectory()
        assertTrue(dir.isDirectory)
        assertEquals(0, dir.listFiles()!!.size)
    }

    @Test
    fun withoutSdkDirTheAppFilesDirIsUsed() {
        val dir = BarcodeFileStorage(app, null).getBarcodeImagesDirectory()
        assertEquals(File(File(app.filesDir, "gallero-sdk"), "barcode_images"), dir)
    }

    @Test
    fun diskFiguresAreThoseOfTheFileSystem() {
        val path = File(app.filesDir, "not-made-yet").path
        // The path is never created, so the figures cannot come from the folder's own contents.
        val storage = StorageSpaceAwareImpl(app, path)
        val total = storage.totalDiskSpace
        assertEquals(app.filesDir.totalSpace, total)
        assertTrue(storage.availableDiskSpace in 1..total)
        assertTrue(storage.usedDiskSpace in 0..total)
        assertTrue("".getStorageTotalSpaceBytes() > 0)
    }
}
