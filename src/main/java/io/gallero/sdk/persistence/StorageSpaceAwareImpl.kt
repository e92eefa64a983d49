/*
 * Reports free, total and used bytes of the storage holding the SDK directory path. used is total
 * minus available, taken from two separate reads.
 */
package io.gallero.sdk.persistence

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import io.gallero.sdk.util.getStorageFreeSpaceBytes
import io.gallero.sdk.util.getStorageTotalSpaceBytes

class StorageSpaceAwareImpl(
    context: Context,
    val sdkDirPath: String?
) : StorageSpaceAware {

    private lateinit var sharedPreferences: SharedPreferences
    private var context: Context? = context

    override val availableDiskSpace: Long get() {
        // The first space query loads the default shared preferences and clears the context. This
        // block must then never run again, because context is null afterwards.
        if (!::sharedPreferences.isInitialized) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
            context = null
        }

        return (sdkDirPath ?: "").getStorageFreeSpaceBytes()
    }

    override val totalDiskSpace: Long get() {
        if (!::sharedPreferences.isInitialized) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
            context = null
        }

        return (sdkDirPath ?: "").getStorageTotalSpaceBytes()
    }

    override val usedDiskSpace get() =
        totalDiskSpace - availableDiskSpace
}
