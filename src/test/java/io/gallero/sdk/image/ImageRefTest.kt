/*
 * Robolectric tests of ImageRef handles. They cover loading from paths, byte buffers, streams and
 * YUV planes; encoding and saving; hibernating pixels through an encrypting file processor;
 * serialized ids with strong references; the profiler snapshot; and failures on bad input. setUp
 * registers the platform decoders and releases every image so each test starts with none listed,
 * and tearDown clears the crypting provider. The test picture is 6 x 4 red with one blue pixel at
 * (0, 0), so size and orientation can be checked.
 */
package io.gallero.sdk.image

import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.common.Result
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.persistence.fileio.EncryptedFileIOProcessor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ImageRefTest {

    private val app = RuntimeEnvironment.getApplication()

    private val picture: Bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.RED)
        setPixel(0, 0, Color.BLUE)
    }

    /**
     * Compresses at quality 100; PNG keeps every pixel, so the blue corner is checked only on PNG
     * data, while JPEG data is checked by size alone.
     */
    private fun encoded(format: Bitmap.CompressFormat): ByteArray =
        ByteArrayOutputStream().also { picture.compress(format, 100, it) }.toByteArray()

    @Before
    fun setUp() {
        ImageRef.registerPlatformImageDecoders()
        ImageRef.releaseAllImages()
    }

    @After
    fun tearDown() {
        ImageRef.setStorageCryptingProvider(null)
    }

    @Test
    fun imagesFromFilesBytesAndStreamsDecodeAndEncode() {
        val png = File(app.filesDir, "picture.png").apply { writeBytes(encoded(Bitmap.CompressFormat.PNG)) }
        // fromPath without options gives null on failure, so the non-null assertion doubles as a
        // check that loading worked.
        ImageRef.fromPath(png.path)!!.use { ref ->
            val info = ref.info().getOrThrow()
            assertEquals(6, info.width)
            assertEquals(4, info.height)
            assertEquals(Color.BLUE, ref.toBitmap().getOrThrow().getPixel(0, 0))
        }
        val jpeg = encoded(Bitmap.CompressFormat.JPEG)
        // With LAZY loading even undecodable bytes give a handle, and the failure shows up on
        // toBitmap, as unreadableInputsAndUnknownIdsFail checks.
        ImageRef.fromEncodedBuffer(ByteBuffer.wrap(jpeg), BufferImageLoadOptions(BufferLoadMode.LAZY)).use { ref ->
            val reencoded = ref.encodeImage(EncodeImageOptions(EncodingFormat.PNG)).getOrThrow()
            ImageRef.fromInputStream(reencoded.inputStream()).use {
                assertEquals(6, it.info().getOrThrow().width)
            }
            val saved = File(app.filesDir, "saved.jpg")
            ref.saveImage(saved.path).getOrThrow()
            assertEquals(4, ImageRef.fromPath(saved.path)!!.use { it.info().getOrThrow().height })
        }
    }

    @Test
    fun yuvPlanesBecomeAnUprightImage() {
        // 4x2 frame: left half dark, right half bright; U and V neutral.
        val y = ByteBuffer.wrap(byteArrayOf(0, 0, -1, -1, 0, 0, -1, -1))
        val uv = ByteBuffer.wrap(byteArrayOf(-128, -128))
        // The same two-byte buffer serves as both the U and the V plane.
        ImageRef.fromYUV420(y, 4, 1, uv, 2, 1, uv, 2, 1, 4, 2).use {
            val bitmap = it.toBitmap().getOrThrow()
            assertEquals(Color.BLACK, bitmap.getPixel(0, 0))
            assertEquals(Color.WHITE, bitmap.getPixel(3, 1))
        }
        // A TOP_RIGHT origin mirrors the frame horizontally, so the bright column 3 lands at
        // column 0.
        val mirrored = RawImageLoadOptions(ImageOrigin.TOP_RIGHT, ImageRotation.NONE)
        ImageRef.fromYUV420(y, 4, 1, uv, 2, 1, uv, 2, 1, 4, 2, mirrored).use {
            assertEquals(Color.WHITE, it.toBitmap().getOrThrow().getPixel(0, 0))
        }
        // A clockwise quarter turn makes the frame 2 x 4, and source column x becomes row x: dark
        // columns 0 and 1 become rows 0 and 1, and bright columns 2 and 3 become rows 2 and 3.
        val rotated = RawImageLoadOptions(ImageOrigin.TOP_LEFT, ImageRotation.CLOCKWISE_90)
        ImageRef.fromYUV420(y, 4, 1, uv, 2, 1, uv, 2, 1, 4, 2, rotated).use {
            val bitmap = it.toBitmap().getOrThrow()
            assertEquals(2, bitmap.width)
            assertEquals(4, bitmap.height)
            assertEquals(Color.BLACK, bitmap.getPixel(0, 0))
            assertEquals(Color.WHITE, bitmap.getPixel(1, 3))
        }
    }

    @Test
    fun hibernatedPixelsGoThroughTheProcessorAndComeBack() {
        // With an EncryptedFileIOProcessor as the crypting provider, hibernated pixels are written
        // through it.
        ImageRef.setStorageCryptingProvider(EncryptedFileIOProcessor(app))
        ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.PNG)).use { ref ->
            val before = IntArray(24).also { ref.toBitmap().getOrThrow().getPixels(it, 0, 6, 0, 0, 6, 4) }
            ref.hibernate().getOrThrow()
            assertTrue(ref.info().getOrThrow().hibernated)
            // The hibernated file sits in the temp directory under
            // gallero_image_store/<uniqueId>.png; ISO_8859_1 maps each byte to one character, so a
            // plain PNG signature would show the text PNG.
            val file = File(System.getProperty("java.io.tmpdir"), "gallero_image_store/${ref.uniqueId}.png")
            assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("PNG"))
            // toBitmap after hibernation brings the pixels back, and they must match the originals
            // exactly.
            val after = IntArray(24).also { ref.toBitmap().getOrThrow().getPixels(it, 0, 6, 0, 0, 6, 4) }
            assertTrue(before.contentEquals(after))
        }
    }

    @Test
    fun serializedImageOutlivesItsHandleUntilReleased() {
        val ref = ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.PNG))
        // The serialized id keeps the image available after this handle is closed, while the
        // closed handle itself reports InvalidImageRefError.
        val id = ref.serialize()
        ref.close()
        assertTrue(ref.info() is Result.InvalidImageRefError)
        ImageRef(id, true).use {
            // After clear the profiler lists the image as not loaded, yet toBitmap still returns
            // the 6-pixel-wide image.
            it.clear()
            assertFalse(snapshotEntry(id).getBoolean("loaded"))
            assertEquals(6, it.toBitmap().getOrThrow().width)
        }
        // After the acquire, exactly two releases succeed and a third fails; with no reference
        // left, upgrade fails and opening the id throws.
        assertTrue(ImageRef.acquireSerializedReference(id))
        assertTrue(ImageRef.releaseStrongReference(id))
        assertTrue(ImageRef.releaseStrongReference(id))
        assertFalse(ImageRef.releaseStrongReference(id))
        assertFalse(ImageRef.upgradeSerializedReference(id))
        assertOpenFails(id)
    }

    @Test
    fun profilerListsLiveImagesUntilAllAreReleased() {
        // kept is never closed, so it stays listed in snapshots until releaseAllImages runs.
        val kept = ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.PNG))
        val entry = snapshotEntry(kept.uniqueId)
        assertEquals(6, entry.getInt("width"))
        assertTrue(entry.has("image"))
        // ToJsonConfiguration(false) leaves each entry's image out of the snapshot JSON.
        val withoutImages = GalleroSdkImageRefProfiler.makeSnapshot().toJson(ToJsonConfiguration(false))
        assertFalse(withoutImages.getJSONArray("images").getJSONObject(0).has("image"))
        // Releasing all images empties the snapshot and invalidates handles still held, such as
        // kept.
        ImageRef.releaseAllImages()
        assertEquals(0, GalleroSdkImageRefProfiler.makeSnapshot().toJson(ToJsonConfiguration()).getJSONArray("images").length())
        assertTrue(kept.toBitmap() is Result.InvalidImageRefError)
    }

    @Test
    fun unreadableInputsAndUnknownIdsFail() {
        // Without options, fromPath gives null for a missing or undecodable file; with
        // PathImageLoadOptions, a missing file throws Result.IoError instead.
        assertNull(ImageRef.fromPath(File(app.filesDir, "missing.png").path))
        val notAnImage = File(app.filesDir, "text.png").apply { writeText("no image") }
        assertNull(ImageRef.fromPath(notAnImage.path))
        try {
            ImageRef.fromPath(File(app.filesDir, "missing.png").path, PathImageLoadOptions())
            fail()
        } catch (expected: Result.IoError) {
        }
        assertOpenFails("unknown-id")
        ImageRef.fromEncodedBuffer("no image".toByteArray(), BufferImageLoadOptions(BufferLoadMode.LAZY)).use {
            assertTrue(it.toBitmap() is Result.InvalidDataError)
        }
    }

    /**
     * Opening an id that no image carries throws Result.InvalidImageRefError.
     */
    private fun assertOpenFails(id: String) {
        try {
            ImageRef(id, true)
            fail()
        } catch (expected: Result.InvalidImageRefError) {
        }
    }

    /**
     * Finds this id's entry in a snapshot that includes image data; first throws if the id is not
     * listed.
     */
    private fun snapshotEntry(id: String) = GalleroSdkImageRefProfiler.makeSnapshot().toJson(ToJsonConfiguration(true))
        .getJSONArray("images").let { array ->
            (0 until array.length()).map { array.getJSONObject(it) }.first { it.getString("uniqueId") == id }
        }
}
