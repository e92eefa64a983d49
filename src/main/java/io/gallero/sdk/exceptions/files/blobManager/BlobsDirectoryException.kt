/*
 * I/O exception for blob directory failures, carrying the given message.
 */
package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

class BlobsDirectoryException(override val message: String): IOException()
