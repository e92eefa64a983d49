package io.gallero.sdk.util

import android.os.Environment

import java.io.File

/**
 * Free bytes, for this app, of the file system that holds this path; an empty path stands for the
 * app data partition.
 */
fun String.getStorageFreeSpaceBytes(): Long = storageRoot().usableSpace

/**
 * Size in bytes of the file system that holds this path; an empty path stands for the app data
 * partition.
 */
fun String.getStorageTotalSpaceBytes(): Long = storageRoot().totalSpace

// The path itself may not exist yet: its nearest existing ancestor lies on the same file system.
private fun String.storageRoot(): File =
    generateSequence(File(ifEmpty { Environment.getDataDirectory().path }).absoluteFile) { it.parentFile }
        .first { it.exists() }
