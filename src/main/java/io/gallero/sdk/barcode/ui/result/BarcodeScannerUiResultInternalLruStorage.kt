/*
 * Keeps results in a LinkedHashMap in access order, so every put or read moves an entry to the
 * newest end. Both put and take are synchronized on the instance.
 */
package io.gallero.sdk.barcode.ui.result

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultStorage

/**
 * Keeps the latest scanner screen results; past [capacity] the least recently used goes.
 */
class BarcodeScannerUiResultInternalLruStorage(
    private val capacity: Int = DEFAULT_CAPACITY
) : ResultStorage<BarcodeScannerUiResultInternal> {

    override val acceptedType: Class<BarcodeScannerUiResultInternal> = BarcodeScannerUiResultInternal::class.java

    private val results = object : LinkedHashMap<String, BarcodeScannerUiResultInternal>(capacity, 0.75f, true) {
        // Checked after each insertion; with capacity 5, the sixth distinct key evicts the least
        // recently accessed result.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, BarcodeScannerUiResultInternal>?): Boolean =
            size > capacity
    }

    @Synchronized
    override fun put(key: String, result: BarcodeScannerUiResultInternal) {
        results[key] = result
    }

    /**
     * Removes the result as it returns it, so a second take for the same key gives null.
     */
    @Synchronized
    override fun take(key: String): BarcodeScannerUiResultInternal? = results.remove(key)

    private companion object {
        const val DEFAULT_CAPACITY = 5
    }
}
