package io.gallero.sdk.persistence

/**
 * Disk-space figures, in bytes, of the file system that holds the SDK's files.
 */
interface StorageSpaceAware {

    val usedDiskSpace: Long

    val totalDiskSpace: Long

    val availableDiskSpace: Long
}
