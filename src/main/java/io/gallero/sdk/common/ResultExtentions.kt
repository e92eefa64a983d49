/*
 * Helpers that turn thrown exceptions into Result failures and merge or combine results.
 * catchWithResult and onFailure run a block in a new ReturnBlockScope. A thrown Result.Failure
 * comes back unchanged, and IOException, IllegalStateException, IllegalArgumentException and
 * anything else map to matching failure types with a default message when none is given. The two
 * flow combiners run their block only when every latest value is a Success; otherwise they pass on
 * the first non-success in argument order. useAll closes every resource after its block, and
 * toMergedFailure folds several failures into one.
 */
package io.gallero.sdk.common

import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import java.io.IOException

/**
 * Extension that creates a merged failure from a list of failures.
 * If there is only one failure, this function returns it.
 * If there are multiple failures, this function creates a new `UnknownError`,
 * with the original failures attached as suppressed exceptions.
 */
fun Collection<Result.Failure>.toMergedFailure(): Result.Failure? {
    // An empty collection gives null rather than a failure, so callers can read null as "nothing
    // failed".
    if (isEmpty()) return null
    if (size == 1) return this.first()
    // Create a merged failure with suppressed failures
    var errorMessage = "Multiple failures ($size):\n"
    this.forEachIndexed { index, failure ->
        errorMessage += "  $index: ${failure::class.simpleName}: ${failure.message}\n"
    }
    val mergedFailure: Result.UnknownError = Result.UnknownError(errorMessage)
    // Each failure's own stack trace survives inside the merged error.
    this.forEach { failure ->
        mergedFailure.addSuppressed(failure)
    }
    return mergedFailure
}

/**
 * Try-finally version of kotlin use{} for collections of AutoCloseable resources.
 */
inline fun <T, R : AutoCloseable> Collection<R>.useAll(block: (List<R>) -> T): T {
    var exception: Throwable? = null
    return try {
        // The block gets a copied list, but closing below walks the original collection.
        block(this.toList())
    } catch (t: Throwable) {
        exception = t
        throw t
    } finally {
        // Every resource gets a close attempt even after an earlier close throws; later close
        // failures are added as suppressed to whichever exception was recorded first.
        this.forEach { resource ->
            try {
                resource.close()
            } catch (closeException: Throwable) {
                val current = exception
                if (current != null) {
                    current.addSuppressed(closeException)
                } else {
                    exception = closeException
                }
            }
        }
        // A close failure after a successful block is thrown; a failed block's exception stays
        // the one thrown.
        exception?.let { throw it }
    }
}

inline fun <R> catchWithResult(block: ReturnBlockScope.() -> R): Result<R> {
    return try {
        Result.Success(ReturnBlockScope().block())
    } catch (failure: Result.Failure) {
        // A Result.Failure thrown from the block is returned as is instead of being wrapped.
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }
}

inline fun <T, reified R : Result.Failure> Result<T>.onFailure(
    clazz: Class<R>,
    block: ReturnBlockScope.(R) -> Unit
): Result<T> {
    return try {
        // The match is on the exact runtime class, so a subclass of clazz, or a Success, is
        // returned without running the block.
        if (this::class.java != clazz) return this

        val scope = ReturnBlockScope()
        // A block that ends normally leaves the failure as it was.
        scope.block(this as R)
        this
    } catch (failure: Result.Failure) {
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }
}

inline fun <T1, T2, R> combine(
    flow1: Flow<Result<T1>>,
    flow2: Flow<Result<T2>>,
    crossinline block: suspend ReturnBlockScope.(T1, T2) -> Result<R>
): Flow<Result<R>> {
    // The lambda runs whenever either flow emits, using the latest value of both.
    return combine(flow1, flow2) { a: Result<T1>, b: Result<T2> ->
        if (a is Result.Success<T1> && b is Result.Success<T2>) {
            try {
                ReturnBlockScope().block(a.data, b.data)
            } catch (failure: Result.Failure) {
                failure
            } catch (e: Throwable) {
                // Here every non-Failure exception, IOException included, becomes UnknownError.
                Result.UnknownError(e.message ?: "Unknown error")
            }
        } else if (a !is Result.Success<T1>) {
            a as Result<R>
        } else {
            b as Result<R>
        }
    }
}

inline fun <T1, T2, T3, R> combineResults(
    flow1: Flow<Result<T1>>,
    flow2: Flow<Result<T2>>,
    flow3: Flow<Result<T3>>,
    crossinline block: suspend ReturnBlockScope.(T1, T2, T3) -> Result<R>
): Flow<Result<R>> {
    return combine(flow1, flow2, flow3) { a: Result<T1>, b: Result<T2>, c: Result<T3> ->
        if (a is Result.Success<T1> && b is Result.Success<T2> && c is Result.Success<T3>) {
            try {
                ReturnBlockScope().block(a.data, b.data, c.data)
            } catch (failure: Result.Failure) {
                failure
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        } else if (a is Result.Success<T1> && b is Result.Success<T2>) {
            // Only c failed, so its failure is passed on.
            c as Result<R>
        } else {
            // A failing a is reported before b, so when all three fail the result is a's failure.
            if (a !is Result.Success<T1>) {
                a as Result<R>
            } else {
                b as Result<R>
            }
        }
    }
}
