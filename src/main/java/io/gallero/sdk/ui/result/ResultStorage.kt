package io.gallero.sdk.ui.result

/**
 * Keeps results of one type under string keys.
 */
interface ResultStorage<T> {

    val acceptedType: Class<T>

    fun put(key: String, result: T)

    /**
     * Removes and returns the result kept under [key], or null when there is none.
     */
    fun take(key: String): T?
}
