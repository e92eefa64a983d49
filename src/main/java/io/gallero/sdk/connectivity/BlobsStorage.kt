package io.gallero.sdk.connectivity

import android.net.Uri

/**
 * Where the OCR data files come from.
 */
interface BlobsStorage {

    fun ocrBlobsPath(): Uri
}
