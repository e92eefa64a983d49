/*
 * Passes files straight to plain file streams and reports no encryption; the application argument
 * is not read.
 */
package io.gallero.sdk.persistence.fileio

import android.app.Application

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Plain file streams.
 */
class DefaultFileIOProcessor(@Suppress("UNUSED_PARAMETER") application: Application) : FileIOProcessor {

    override val useEncryption: Boolean = false

    override fun openInputStream(file: File): InputStream = FileInputStream(file)

    override fun openOutputStream(file: File): OutputStream = FileOutputStream(file)
}
