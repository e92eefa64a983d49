package io.gallero.sdk

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waiting, in tests, for work that other threads hand to the main looper.
 */
object TestLooper {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Applies Compose's snapshot changes and lets 20 ms of main looper time pass. */
    fun drainCompose() {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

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
