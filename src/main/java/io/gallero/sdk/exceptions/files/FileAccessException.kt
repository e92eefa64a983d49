package io.gallero.sdk.exceptions.files

import java.io.IOException

/**
 * This exception is thrown when I/O operations failed.
 */
class FileAccessException(override val message: String): IOException()
