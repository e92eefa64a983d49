/*
 * Keeps decoded images in process memory under random UUID ids and counts open handles and strong
 * references for each one. An image is removed when a closeHandle or releaseStrongReference call
 * finds both counts at zero or below, or when releaseAll runs. Pixels can be dropped and decoded
 * again on demand from a Source, which is encoded bytes, a file, or a PNG that hibernate writes to
 * a temp directory. Every method that touches the entries is synchronized on the object. Files go
 * through fileIOProcessor when one is set and through plain file streams otherwise.
 */
package io.gallero.sdk.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import io.gallero.common.Result
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

/**
 * The process-wide store of the images that ImageRefs point to. An image lives while a handle
 * (an open ImageRef) or a strong reference (held by the host) keeps it.
 */
internal object ImageStore {

    /**
     * Where the pixels come from again once they are dropped from memory.
     */
    sealed interface Source
    /**
     * Bytes of an encoded image, decoded with the platform decoders on each load.
     */
    class EncodedSource(val bytes: ByteArray) : Source
    class FileSource(val file: File) : Source
    /**
     * The PNG that hibernate wrote; deleting the entry also deletes this file.
     */
    class HibernatedSource(val file: File) : Source

    class Entry(val uniqueId: String, var source: Source?, var bitmap: Bitmap?) {
        /**
         * -1 means the size is not known yet; info() decodes the image once to learn it, and the
         * size stays cached after the bitmap is dropped.
         */
        var width = bitmap?.width ?: -1
        var height = bitmap?.height ?: -1
        /**
         * Changed by openHandle and closeHandle; strongReferences is changed by retain and
         * releaseStrongReference.
         */
        var handles = 0
        var strongReferences = 0

        fun info() = ImageInfo(
            uniqueId, width, height,
            hibernated = source is HibernatedSource && bitmap == null,
            loaded = bitmap != null,
            handles = handles,
            strongReferences = strongReferences
        )
    }

    /**
     * Reached only from synchronized methods; insertion order makes infos() list images in the
     * order they were added.
     */
    private val entries = LinkedHashMap<String, Entry>()

    /**
     * Volatile because read, write and save read it without holding the object's lock.
     */
    @Volatile
    var fileIOProcessor: ImageFileIOProcessor? = null

    /**
     * Checked only when encoded or file sources are decoded; hibernated PNGs are decoded without
     * it.
     */
    @Volatile
    var platformDecodersRegistered = false

    /**
     * The path is rebuilt and mkdirs is called on every access, so the directory is recreated if
     * it was deleted.
     */
    private val hibernationDir: File
        get() = File(System.getProperty("java.io.tmpdir"), "gallero_image_store").apply { mkdirs() }

    @Synchronized
    fun add(source: Source?, bitmap: Bitmap?, decodeNow: Boolean): String {
        // A new entry has zero handles and zero references. It stays until a close or release call
        // finds it unused, or until releaseAll runs.
        val entry = Entry(UUID.randomUUID().toString(), source, bitmap)
        // Decoding before the map insert means a failing decode throws and no entry is stored.
        if (decodeNow) {
            load(entry)
        }
        entries[entry.uniqueId] = entry
        return entry.uniqueId
    }

    @Synchronized
    fun openHandle(uniqueId: String) {
        entry(uniqueId).handles++
    }

    @Synchronized
    fun requireImage(uniqueId: String) {
        // Only checks that the id exists, throwing InvalidImageRefError when it does not.
        entry(uniqueId)
    }

    @Synchronized
    fun closeHandle(uniqueId: String) {
        // An unknown id is ignored here, while openHandle throws for one.
        entries[uniqueId]?.let {
            it.handles--
            removeIfUnused(it)
        }
    }

    @Synchronized
    fun retain(uniqueId: String): Boolean {
        // Returns false for an unknown id instead of throwing.
        val entry = entries[uniqueId] ?: return false
        entry.strongReferences++
        return true
    }

    @Synchronized
    fun releaseStrongReference(uniqueId: String): Boolean {
        val entry = entries[uniqueId]
        // Never decrements below zero. Refused calls return false and remove nothing.
        if (entry == null || entry.strongReferences == 0) {
            return false
        }
        entry.strongReferences--
        removeIfUnused(entry)
        return true
    }

    @Synchronized
    fun releaseAll() {
        // Deletes hibernation files before forgetting the entries, whatever their counts.
        entries.values.forEach(::deleteHibernationFile)
        entries.clear()
    }

    /**
     * Decodes from the source if the pixels were dropped and keeps the result cached.
     */
    @Synchronized
    fun bitmap(uniqueId: String): Bitmap = load(entry(uniqueId))

    @Synchronized
    fun info(uniqueId: String): ImageInfo {
        val entry = entry(uniqueId)
        // Loads only while the size is still unknown. Once the size is known, info does not decode
        // again.
        if (entry.width < 0) {
            load(entry)
        }
        return entry.info()
    }

    /**
     * Never loads: a cleared or hibernated entry comes back with a null bitmap.
     */
    @Synchronized
    fun infos(): List<Pair<ImageInfo, Bitmap?>> = entries.values.map { it.info() to it.bitmap }

    /**
     * Drops the decoded pixels of an image that can be decoded again from its source.
     */
    @Synchronized
    fun clear(uniqueId: String) {
        val entry = entry(uniqueId)
        // An entry with no source keeps its bitmap, because nothing could rebuild it.
        if (entry.source != null) {
            entry.bitmap = null
        }
    }

    /**
     * Moves the pixels to a file, written through the file IO processor when one is set.
     */
    @Synchronized
    fun hibernate(uniqueId: String) {
        val entry = entry(uniqueId)
        // Already on disk and not loaded, so there is nothing to write. A hibernated entry that
        // was loaded again is rewritten to the same file.
        if (entry.source is HibernatedSource && entry.bitmap == null) {
            return
        }
        // The file is named by the id, so each entry has at most one hibernation file. PNG is
        // lossless, and the quality argument does not affect it.
        val file = File(hibernationDir, "$uniqueId.png")
        write(file, encode(load(entry), EncodingFormat.PNG, 100))
        // The earlier source is replaced, so later loads read the PNG.
        entry.source = HibernatedSource(file)
        entry.bitmap = null
    }

    /**
     * Only bitmap() holds the lock; encoding and writing the file run outside it.
     */
    fun save(uniqueId: String, file: File, options: SaveImageOptions) {
        write(file, encode(bitmap(uniqueId), options.format, options.quality))
    }

    fun encode(bitmap: Bitmap, format: EncodingFormat, quality: Int): ByteArray {
        // Every format other than PNG is written as JPEG.
        val compressFormat = if (format == EncodingFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return ByteArrayOutputStream().use {
            if (!bitmap.compress(compressFormat, quality, it)) {
                throw Result.InvalidDataError("The image could not be encoded as $format")
            }
            it.toByteArray()
        }
    }

    fun read(file: File): ByteArray =
        (fileIOProcessor?.openInputStream(file) ?: FileInputStream(file)).use { it.readBytes() }

    private fun write(file: File, bytes: ByteArray) {
        (fileIOProcessor?.openOutputStream(file) ?: FileOutputStream(file)).use { it.write(bytes) }
    }

    fun decode(bytes: ByteArray): Bitmap {
        if (!platformDecodersRegistered) {
            throw Result.ComponentUnavailableError("No image decoders are registered: initialize the SDK first")
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw Result.InvalidDataError("The data is not an image the platform decodes")
    }

    private fun load(entry: Entry): Bitmap {
        // A cached bitmap is returned as is. Otherwise the source decides the decoder, and a null
        // result from BitmapFactory for a hibernated file becomes an IoError.
        val bitmap = entry.bitmap ?: when (val source = entry.source) {
            is EncodedSource -> decode(source.bytes)
            is FileSource -> decode(read(source.file))
            is HibernatedSource -> read(source.file).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                ?: throw Result.IoError("The hibernated image could not be read back")
            // Reached when the pixels were never set and there is no source to decode.
            null -> throw Result.IllegalStateError("The image has no pixels")
        }
        // Caching here is what makes clear and hibernate needed to free the memory again.
        entry.bitmap = bitmap
        entry.width = bitmap.width
        entry.height = bitmap.height
        return bitmap
    }

    private fun entry(uniqueId: String): Entry =
        entries[uniqueId] ?: throw Result.InvalidImageRefError("No image with the id $uniqueId")

    private fun removeIfUnused(entry: Entry) {
        // Checks <= 0 so that an entry whose handles went negative through extra closes is still
        // removed.
        if (entry.handles <= 0 && entry.strongReferences <= 0) {
            entries.remove(entry.uniqueId)
            deleteHibernationFile(entry)
        }
    }

    /**
     * Only hibernation files are deleted; files behind a FileSource are left in place.
     */
    private fun deleteHibernationFile(entry: Entry) {
        (entry.source as? HibernatedSource)?.file?.delete()
    }
}
