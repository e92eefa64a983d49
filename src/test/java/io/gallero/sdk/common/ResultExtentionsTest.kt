/*
 * Checks that onFailure with a matching failure type runs the handler with that failure and, when
 * the handler ends normally, returns the very same failure instance.
 */
package io.gallero.sdk.common

import io.gallero.common.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ResultExtentionsTest {

    @Test
    fun aFailureHandlerThatEndsNormallyKeepsTheFailure() {
        val failure = Result.IoError("disk gone")
        val handled = mutableListOf<String?>()
        val result: Result<Int> = failure.onFailure(Result.IoError::class.java) { handled.add(it.message) }
        assertSame(failure, result)
        assertEquals(listOf("disk gone"), handled)
    }
}
