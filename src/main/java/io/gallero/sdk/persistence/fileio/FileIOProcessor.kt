package io.gallero.sdk.persistence.fileio

/**
 * Reads and writes the SDK's files, plain or encrypted at rest.
 */
interface FileIOProcessor : ImageFileIOProcessor {

    val useEncryption: Boolean
}
