package io.gallero.common

/**
 * The outcome of an SDK call: either [Success] with its data, or a [Failure]. Every failure is a
 * Throwable as well, so it can be thrown, caught and returned as it is.
 */
sealed interface Result<out T> {

    /**
     * The data of a [Success]; a [Failure] throws itself.
     */
    fun getOrThrow(): T

    data class Success<out T>(val data: T) : Result<T> {
        override fun getOrThrow(): T = data
    }

    abstract class Failure(message: String, cause: Throwable? = null) : Throwable(message, cause), Result<Nothing> {
        override fun getOrThrow(): Nothing = throw this
    }

    class UnknownError(message: String = "Unknown error", cause: Throwable? = null) : Failure(message, cause)

    class InvalidLicenseError(message: String = "License is not valid") : Failure(message)

    class NullPointerError(message: String = "Null pointer error") : Failure(message)

    class InvalidArgumentError(message: String = "Invalid argument error") : Failure(message)

    class InvalidImageRefError(message: String = "Invalid image reference") : Failure(message)

    class ComponentUnavailableError(message: String = "Component unavailable") : Failure(message)

    class IllegalStateError(message: String = "Illegal state error") : Failure(message)

    class IoError(message: String = "IO error", cause: Throwable? = null) : Failure(message, cause)

    class InvalidDataError(message: String = "Invalid data") : Failure(message)

    class OperationCanceledError(message: String = "Operation canceled") : Failure(message)

    class OutOfMemoryError(message: String = "Out of memory") : Failure(message)

    class TimeoutError(message: String = "Timeout") : Failure(message)
}

/**
 * Receiver of the blocks in io.gallero.sdk.common's result helpers: a [Result.Failure] thrown in
 * such a block becomes the block's result.
 */
class ReturnBlockScope
