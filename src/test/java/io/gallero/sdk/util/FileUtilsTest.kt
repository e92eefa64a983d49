/*
 * Exercises FileUtils against the application's real filesDir under Robolectric. It covers making
 * the SDK's files directory, failing with FileAccessException when the parent path is a plain
 * file, making nested missing directories, and which names isFileNameSafe accepts.
 */
package io.gallero.sdk.util

import android.content.Context
import io.gallero.sdk.exceptions.files.FileAccessException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun appFilesDirIsMadeUnderFilesDir() {
        val dir = FileUtils.getAppFilesDirOrShowError(context, FileUtils.GALLERO_SDK_FILES_DIR)
        assertTrue(dir.isDirectory)
        assertEquals(File(context.filesDir, "gallero-sdk"), dir)
    }

    @Test(expected = FileAccessException::class)
    fun dirUnderPlainFileFails() {
        // "plain" is written as a regular file, so no child directory can be made beneath it.
        val file = File(context.filesDir, "plain").apply { writeText("x") }
        FileUtils.getFilesDirOrShowError(file.path, "child")
    }

    @Test
    fun ensureDirExistsRejectsEmptyPathAndMakesMissingDir() {
        // An empty path answers false rather than resolving to some directory.
        assertFalse(FileUtils.ensureDirExists(""))
        val dir = File(context.filesDir, "a/b")
        // Both the missing "a" and "b" are created in one call.
        assertTrue(FileUtils.ensureDirExists(dir.path))
        assertTrue(dir.isDirectory)
    }

    @Test
    fun fileNameSafety() {
        assertTrue(FileUtils.isFileNameSafe("scan_1.pdf"))
        assertFalse(FileUtils.isFileNameSafe("a/b"))
        assertFalse(FileUtils.isFileNameSafe(" "))
        // A 251-character name is rejected, as are a slash and a blank name, while "scan_1.pdf"
        // passes.
        assertFalse(FileUtils.isFileNameSafe("x".repeat(251)))
    }
}
