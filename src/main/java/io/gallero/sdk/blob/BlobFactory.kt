/*
 * Maps a BlobType to Blob records that pair an asset path with a local destination, and tells
 * whether a type ships in the app assets. Folder types expand to one Blob per asset listed under
 * the folder; other types give a single Blob.
 */
package io.gallero.sdk.blob

import android.content.res.AssetManager

import io.gallero.sdk.connectivity.BlobsStorage
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.persistence.BlobStoreStrategy

import java.io.File
import java.io.IOException

internal class BlobFactory(
    private val storeStrategy: BlobStoreStrategy,
    private val blobsStorage: BlobsStorage,
    private val assetManager: AssetManager
) {

   fun getBlobsForType(blobType: BlobType): Collection<Blob> {
        val remotePath: File =
            if (blobType == BlobType.OCR_BLOBS) {
                File(blobsStorage.ocrBlobsPath().toString())
            } else {
                File("", blobType.filename)
            }
        val remotePathString = remotePath.path
        val localPath = storeStrategy.getLocalFileFor(blobType)
        return if (blobType.isFolder) {
            // A null listing gives an empty set; e.g. children a and b under the folder become two
            // Blobs whose local files are a and b under the type's local path.
            assetManager.list(remotePathString)?.map { child -> File(remotePath, child) }?.map { file ->
                Blob(
                    remotePath = file.path,
                    localPath = File(localPath, file.name).path
                )
            }?.toSet() ?: emptySet()
        } else {
            setOf(Blob(localPath.path, remotePathString))
        }
    }

    fun isAvailableInAssets(blobType: BlobType) : Boolean {

        try {
            return if (blobType.isFolder) {
                val list = assetManager.list(blobType.filename)
                list != null && list.isNotEmpty()
            } else {
                // A single-file type counts as available only when its filename is listed at the
                // asset root; an IOException while listing reports false.
                assetManager.list("")?.contains(blobType.filename) ?: false
            }
        } catch (e: IOException) {
            return false
        }
    }

}
