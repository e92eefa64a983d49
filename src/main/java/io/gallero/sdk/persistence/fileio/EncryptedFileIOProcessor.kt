/*
 * Encrypts each file with AES-GCM under one key. A write draws a new 12-byte random IV, writes it
 * in the clear at the start of the file and wraps the rest in a CipherOutputStream. A read takes
 * those first 12 bytes back as the IV before wrapping the rest in a CipherInputStream. Each
 * instance loads the key from a file in noBackupFilesDir, or creates that file on first use.
 */
package io.gallero.sdk.persistence.fileio

import android.app.Application

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts files at rest with AES-GCM. Each file starts with its random IV. The key is made once
 * and kept in the app's private storage.
 */
class EncryptedFileIOProcessor(application: Application) : FileIOProcessor {

    override val useEncryption: Boolean = true

    private val key: SecretKey = loadOrCreateKey(File(application.noBackupFilesDir, KEY_FILE_NAME))

    override fun openInputStream(file: File): InputStream {
        val input = FileInputStream(file)
        val iv = ByteArray(IV_SIZE)
        try {
            // readFully throws EOFException for files shorter than 12 bytes; the file stream is
            // closed before the exception is rethrown.
            DataInputStream(input).readFully(iv)
        } catch (e: Exception) {
            input.close()
            throw e
        }
        return CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, iv))
    }

    override fun openOutputStream(file: File): OutputStream {
        // Every file gets a fresh IV, because GCM must never use the same IV twice with one key.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val output = FileOutputStream(file)
        output.write(iv)
        // The cipher finishes and appends the 128-bit tag only when the returned stream is closed,
        // so callers must close it.
        return CipherOutputStream(output, cipher(Cipher.ENCRYPT_MODE, iv))
    }

    private fun cipher(mode: Int, iv: ByteArray): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply { init(mode, key, GCMParameterSpec(TAG_BITS, iv)) }

    private companion object {
        const val KEY_FILE_NAME = "gallero_sdk_file_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128

        /**
         * Synchronized on the companion, which all instances share, so concurrent first uses
         * create the key file only once.
         */
        @Synchronized
        fun loadOrCreateKey(keyFile: File): SecretKey {
            if (keyFile.exists()) {
                // The stored bytes are used unchanged as the key, and their length sets the AES
                // key size.
                return SecretKeySpec(keyFile.readBytes(), "AES")
            }
            // Generates a 256-bit key; its raw bytes are written unencrypted to the key file.
            val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            keyFile.parentFile?.mkdirs()
            keyFile.writeBytes(key.encoded)
            return key
        }
    }
}
