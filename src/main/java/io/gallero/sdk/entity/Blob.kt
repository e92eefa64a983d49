package io.gallero.sdk.entity

/**
 * A data file: where it comes from and where the SDK keeps its copy.
 */
data class Blob(
    val remotePath: String,
    val localPath: String
)
