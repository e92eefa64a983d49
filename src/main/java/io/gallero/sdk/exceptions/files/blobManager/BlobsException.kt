/*
 * Open I/O exception for blob errors, so subclasses can extend it.
 */
package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

open class BlobsException(override val message: String): IOException()
