package io.gallero.sdk.persistence.fileio

import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Reads and writes the files the SDK stores images in.
 */
interface ImageFileIOProcessor {

    fun openInputStream(file: File): InputStream

    fun openOutputStream(file: File): OutputStream
}
