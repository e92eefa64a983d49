/*
 * storeResult puts each result under a fresh random UUID string and returns that key. The caller
 * later passes the key to takeResult, which removes the result from storage. Type checks use the
 * storage's own acceptedType.
 */
package io.gallero.sdk.barcode.ui.result

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage

import java.util.UUID

/**
 * Stores scanner screen results in [storage] under a new random key each.
 */
class BarcodeScannerUiResultInternalRepository(
    private val storage: ResultStorage<BarcodeScannerUiResultInternal>
) : ResultRepository<BarcodeScannerUiResultInternal> {

    /**
     * Mirrors the storage's type, so the repository and storage never disagree about what they
     * accept.
     */
    override val acceptedType: Class<BarcodeScannerUiResultInternal> = storage.acceptedType

    override fun storeResult(result: BarcodeScannerUiResultInternal): String =
        UUID.randomUUID().toString().also { storage.put(it, result) }

    override fun takeResult(key: String): BarcodeScannerUiResultInternal? = storage.take(key)
}
