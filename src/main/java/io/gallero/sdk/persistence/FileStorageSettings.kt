/*
 * Read-only file storage options, built through Builder. They hold whether file encryption is on,
 * which is off by default, and an optional custom FileIOProcessor, which is null by default. build
 * copies the builder's current values once, so later builder calls don't change an already built
 * instance.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.FileIOProcessor

class FileStorageSettings private constructor(builder: Builder) {
    val encryptionEnabled: Boolean
    val customFileIOProcessor: FileIOProcessor?

    init {
        customFileIOProcessor = builder.customFileIOProcessor
        encryptionEnabled = builder.encryptionEnabled
    }

    class Builder {
        var customFileIOProcessor: FileIOProcessor? = null
            private set
        var encryptionEnabled = false
            private set

        fun useCustomFileIOProcessor(fileIOProcessor: FileIOProcessor): Builder {
            this.customFileIOProcessor = fileIOProcessor
            return this
        }

        fun useFileEncryption(enableFileEncryption: Boolean): Builder {
            this.encryptionEnabled = enableFileEncryption
            return this
        }

        fun build() = FileStorageSettings(this)
    }
}
