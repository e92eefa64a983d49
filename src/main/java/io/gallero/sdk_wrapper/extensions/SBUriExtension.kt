/*
 * Turns content or file Uris into local temporary files and into SDK image references.
 * contentToFile copies a content stream into a file with a random name, and toImageRef loads file
 * paths directly and other schemes through the resolver. toBitmap goes through toImageRef and
 * closes the reference after converting it. The default resolver comes from SBWrapper.application,
 * so it must be set before calling without an argument, or `!!` throws.
 */
package io.gallero.sdk_wrapper.extensions

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

fun Uri.contentToFile(contentResolver: ContentResolver = SBWrapper.application!!.contentResolver): File {
    if (this.scheme != "content") {
        throw SBWrapperError.InvalidUri(this.toString(), "Uri lacks 'content' scheme")
    }
    return (contentResolver.openInputStream(this)
        ?: throw SBWrapperError.InvalidUri(this.toString(), "Input stream cannot be opened"))
        .use { inputStream ->
            val mimeType = contentResolver.getType(this)
            // The extension is null for an unknown or null type, and string interpolation then
            // writes the text "null" after the dot.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            val file = File(SBStorageUtils.tmpFilesDirectory, "${UUID.randomUUID()}.$ext")
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(4 * 1024)
                var read: Int
                // read returns -1 at the end of the stream, so the loop copies chunks of up to 4
                // KiB until it gets a value that is not positive.
                while (inputStream.read(buffer).also { read = it } > 0) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
            // Both streams are closed by the time this file is returned.
            file
        }
}

fun Uri.toBitmap(): Bitmap {
    // use closes the ImageRef even if the conversion fails, and getOrThrow rethrows that failure.
    return this.toImageRef().use { imageRef -> imageRef.toBitmap().getOrThrow() }
}

fun Uri.toImageRef(contentResolver: ContentResolver = SBWrapper.application!!.contentResolver): ImageRef {
    if (this.scheme == "file") {
        val path = this.path
        if (path != null) {
            val imageRef = ImageRef.fromPath(path)
            if (imageRef != null) {
                return imageRef
            }
        }
        throw SBWrapperError.InvalidPath(this.toString())
    } else {
        // The stream is closed once fromInputStream returns; a null stream raises InvalidUri.
        return (contentResolver.openInputStream(this)?.use { inputStream ->
            ImageRef.fromInputStream(inputStream)
        } ?: throw SBWrapperError.InvalidUri(this.toString(), "Input stream cannot be opened"))
    }
}
