/*
 * Unit tests of the UI result repository and its LRU storage. A stored result is handed back once
 * under the key that storeResult returns. Storage past its capacity drops the least recently used
 * entry.
 */
package io.gallero.sdk.barcode.ui.result

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class BarcodeScannerUiResultInternalRepositoryTest {

    @Test
    fun resultIsTakenOnceWithItsKey() {
        val repository = BarcodeScannerUiResultInternalRepository(BarcodeScannerUiResultInternalLruStorage())
        val result = BarcodeScannerUiResultInternal(BarcodeScannerUiResult(emptyList()))
        val key = repository.storeResult(result)
        assertSame(result, repository.takeResult(key))
        // Taking removes the entry, so a second take with the same key gives null.
        assertNull(repository.takeResult(key))
    }

    @Test
    fun leastRecentlyUsedResultGoesPastCapacity() {
        val storage = BarcodeScannerUiResultInternalLruStorage(capacity = 2)
        val first = BarcodeScannerUiResultInternal(BarcodeScannerUiResult(emptyList()))
        val third = BarcodeScannerUiResultInternal(BarcodeScannerUiResult(emptyList()))
        storage.put("1", first)
        storage.put("2", BarcodeScannerUiResultInternal(BarcodeScannerUiResult(emptyList())))
        storage.put("3", third)
        // With capacity 2, putting keys 1, 2 and 3 in that order evicts 1, the least recently
        // used, when 3 arrives.
        assertNull(storage.take("1"))
        assertSame(third, storage.take("3"))
    }
}
