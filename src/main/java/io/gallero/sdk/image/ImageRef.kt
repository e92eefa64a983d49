package io.gallero.sdk.image

import android.graphics.Bitmap
import android.graphics.Matrix

import io.gallero.common.Result
import io.gallero.sdk.common.catchWithResult
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor

import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * A handle to an image in the SDK's process-wide image store. While the handle is open it keeps
 * the image alive; close it when done. [serialize] gives the host an id that keeps the image
 * alive after the handle is closed, until the host releases it ([releaseStrongReference]).
 *
 * @param uniqueId the id of a stored image
 * @param retain whether this handle keeps the image alive; a failure when the id is unknown
 */
class ImageRef(val uniqueId: String, private val retain: Boolean) : AutoCloseable {

    @Volatile
    private var closed = false

    init {
        if (retain) {
            ImageStore.openHandle(uniqueId)
        } else {
            ImageStore.requireImage(uniqueId)
        }
    }

    fun toBitmap(): Result<Bitmap> = whileOpen { ImageStore.bitmap(uniqueId) }

    fun encodeImage(): Result<ByteArray> = encodeImage(EncodeImageOptions())

    fun encodeImage(options: EncodeImageOptions): Result<ByteArray> =
        whileOpen { ImageStore.encode(ImageStore.bitmap(uniqueId), options.format, options.quality) }

    /**
     * Writes the encoded image to [path], through the file IO processor when one is set.
     */
    fun saveImage(path: String, options: SaveImageOptions = SaveImageOptions()): Result<Unit> =
        whileOpen { ImageStore.save(uniqueId, File(path), options) }

    fun info(): Result<ImageInfo> = whileOpen { ImageStore.info(uniqueId) }

    /**
     * Moves the pixels out of memory into a file; they come back on next use.
     */
    fun hibernate(): Result<Unit> = whileOpen { ImageStore.hibernate(uniqueId) }

    /**
     * Drops the decoded pixels; they are decoded again on next use.
     */
    fun clear() {
        whileOpen { ImageStore.clear(uniqueId) }.getOrThrow()
    }

    /**
     * The id for the host to keep; the image stays alive until the host releases it.
     */
    fun serialize(): String {
        whileOpen { ImageStore.retain(uniqueId) }.getOrThrow()
        return uniqueId
    }

    override fun close() {
        if (!closed) {
            closed = true
            if (retain) {
                ImageStore.closeHandle(uniqueId)
            }
        }
    }

    private inline fun <T> whileOpen(crossinline block: () -> T): Result<T> =
        if (closed) Result.InvalidImageRefError("The ImageRef is closed") else catchWithResult { block() }

    companion object {

        /**
         * Null when the file can't be read as an image.
         */
        @JvmStatic
        fun fromPath(path: String): ImageRef? = runCatching { fromPath(path, PathImageLoadOptions()) }.getOrNull()

        /**
         * Reads the file through the file IO processor when one is set.
         */
        @JvmStatic
        fun fromPath(path: String, options: PathImageLoadOptions): ImageRef {
            val file = File(path)
            if (!file.canRead()) {
                throw Result.IoError("Can't read the file $path")
            }
            return open(ImageStore.add(ImageStore.FileSource(file), null, options.mode == BufferLoadMode.EAGER))
        }

        @JvmStatic
        fun fromInputStream(stream: InputStream): ImageRef = fromEncodedBuffer(stream.readBytes())

        @JvmStatic
        fun fromEncodedBuffer(buffer: ByteArray, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef =
            open(ImageStore.add(ImageStore.EncodedSource(buffer), null, options.mode == BufferLoadMode.EAGER))

        @JvmStatic
        fun fromEncodedBuffer(buffer: ByteBuffer, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef {
            val bytes = ByteArray(buffer.remaining())
            buffer.duplicate().get(bytes)
            return fromEncodedBuffer(bytes, options)
        }

        /**
         * An image from the three planes of YUV 420 data (as camera frames come), converted with
         * the BT.601 full-range matrix.
         */
        @JvmStatic
        fun fromYUV420(
            yBuffer: ByteBuffer, yRowStride: Int, yPixelStride: Int,
            uBuffer: ByteBuffer, uRowStride: Int, uPixelStride: Int,
            vBuffer: ByteBuffer, vRowStride: Int, vPixelStride: Int,
            width: Int,
            height: Int,
            options: RawImageLoadOptions = RawImageLoadOptions()
        ): ImageRef = fromBitmap(
            yuv420ToBitmap(
                yBuffer, yRowStride, yPixelStride, uBuffer, uRowStride, uPixelStride,
                vBuffer, vRowStride, vPixelStride, width, height, options
            )
        )

        internal fun yuv420ToBitmap(
            yBuffer: ByteBuffer, yRowStride: Int, yPixelStride: Int,
            uBuffer: ByteBuffer, uRowStride: Int, uPixelStride: Int,
            vBuffer: ByteBuffer, vRowStride: Int, vPixelStride: Int,
            width: Int,
            height: Int,
            options: RawImageLoadOptions
        ): Bitmap {
            val pixels = IntArray(width * height)
            for (row in 0 until height) {
                for (column in 0 until width) {
                    val y = yBuffer.get(row * yRowStride + column * yPixelStride).toInt() and 0xff
                    val u = (uBuffer.get(row / 2 * uRowStride + column / 2 * uPixelStride).toInt() and 0xff) - 128
                    val v = (vBuffer.get(row / 2 * vRowStride + column / 2 * vPixelStride).toInt() and 0xff) - 128
                    val r = (y + 1.402f * v).toInt().coerceIn(0, 255)
                    val g = (y - 0.344136f * u - 0.714136f * v).toInt().coerceIn(0, 255)
                    val b = (y + 1.772f * u).toInt().coerceIn(0, 255)
                    pixels[row * width + column] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
            var bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            val matrix = Matrix()
            if (options.origin == ImageOrigin.TOP_RIGHT) {
                matrix.postScale(-1f, 1f)
            }
            matrix.postRotate(options.imageRotation.degrees.toFloat())
            if (!matrix.isIdentity) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
            }
            return bitmap
        }

        internal fun fromBitmap(bitmap: Bitmap): ImageRef = open(ImageStore.add(null, bitmap, false))

        /**
         * The host keeps one more reference to the image; false when the id is unknown.
         */
        @JvmStatic
        fun acquireSerializedReference(uniqueId: String): Boolean = ImageStore.retain(uniqueId)

        /**
         * A serialized id the host kept becomes a live reference again; false when the image is
         * gone.
         */
        @JvmStatic
        fun upgradeSerializedReference(uniqueId: String): Boolean = ImageStore.retain(uniqueId)

        /**
         * Drops one reference the host holds; false when it holds none.
         */
        @JvmStatic
        fun releaseStrongReference(uniqueId: String): Boolean = ImageStore.releaseStrongReference(uniqueId)

        /**
         * Drops every stored image; open handles fail from then on.
         */
        @JvmStatic
        fun releaseAllImages() = ImageStore.releaseAll()

        /**
         * Images are stored and loaded through [processor] (for example an encrypting one).
         */
        @JvmStatic
        fun setStorageCryptingProvider(processor: ImageFileIOProcessor?) {
            ImageStore.fileIOProcessor = processor
        }

        /**
         * Lets the store decode the formats the platform's BitmapFactory reads.
         */
        @JvmStatic
        fun registerPlatformImageDecoders() {
            ImageStore.platformDecodersRegistered = true
        }

        private fun open(uniqueId: String) = ImageRef(uniqueId, true)
    }
}
