package io.gallero.sdk.exceptions.crypto

/**
 * This exception is thrown when a passed mandatory encryption parameter is missing.
 */
class EncryptionArgumentsException(override val message: String) : IllegalStateException()
