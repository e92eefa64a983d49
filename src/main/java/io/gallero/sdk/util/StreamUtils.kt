package io.gallero.sdk.util

import java.io.File
import java.io.InputStream

/**
 * Copies the stream into [file], then closes the stream.
 */
fun InputStream.copyToFileAndClose(file: File) {
    use { input -> file.outputStream().use { input.copyTo(it) } }
}
