package io.gallero.sdk.exceptions.crypto

/**
 * This exception is thrown when the given encryption parameters could not be converted to an encryption key.
 */
class EncryptionInitException(override val message: String) : RuntimeException()
