/*
 * Checks both file processors on the Robolectric app. The encrypting one must not leave the plain
 * text visible on disk, yet must return the same bytes through a second, separately built
 * instance. The default one must store bytes exactly as written.
 */
package io.gallero.sdk.persistence.fileio

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EncryptedFileIOProcessorTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun filesAreNotPlainAndReadBackWithTheKeptKey() {
        // Twenty characters repeated 100 times make a 2000-byte payload of known text to search
        // for in the stored file.
        val data = "barcode image bytes ".repeat(100).toByteArray()
        val file = File(app.filesDir, "enc.bin")
        EncryptedFileIOProcessor(app).openOutputStream(file).use { it.write(data) }

        val stored = file.readBytes()
        assertFalse(String(stored).contains("barcode image bytes"))
        // A second processor reads the key kept in the app's private storage.
        val read = EncryptedFileIOProcessor(app).openInputStream(file).use { it.readBytes() }
        assertArrayEquals(data, read)
    }

    @Test
    fun plainProcessorWritesTheBytesAsTheyAre() {
        val file = File(app.filesDir, "plain.bin")
        DefaultFileIOProcessor(app).openOutputStream(file).use { it.write(byteArrayOf(1, 2, 3)) }
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())
    }
}
