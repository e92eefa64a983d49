package io.gallero.sdk.ui.result

/**
 * Hands results of one type from a screen to whoever reads the screen's answer: the screen stores
 * a result and passes on the key; the reader takes the result with that key.
 */
interface ResultRepository<T> {

    val acceptedType: Class<T>

    /**
     * Keeps [result] and returns the key to take it with.
     */
    fun storeResult(result: T): String

    fun takeResult(key: String): T?
}
