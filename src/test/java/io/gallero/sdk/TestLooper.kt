package io.gallero.sdk

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Waiting, in tests, for work that other threads hand to the main looper.
 */
object TestLooper {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs [drain] until [done] holds, for at most [timeoutMillis]; fails the test otherwise. */
    fun waitFor(timeoutMillis: Long = 5000, drain: () -> Unit = ::idle, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < end) {
            drain()
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
