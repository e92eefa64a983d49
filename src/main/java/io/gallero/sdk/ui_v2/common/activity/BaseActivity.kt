package io.gallero.sdk.ui_v2.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.activity.ComponentActivity

import java.util.concurrent.CopyOnWriteArraySet

/**
 * A ready-made screen that other components can end while it runs.
 */
abstract class BaseActivity : ComponentActivity() {

    /**
     * The screen's companion reads what a finished screen returned.
     */
    interface RtuCompanion<T> {
        fun extractResult(resultCode: Int, data: Intent?): T
    }

    /** Ends the screen without a result. */
    abstract fun forceClose()

    /** Ends the screen with the result it has so far. */
    abstract fun submitCurrentResult()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running.add(this)
    }

    override fun onDestroy() {
        running.remove(this)
        super.onDestroy()
    }

    companion object {
        private val running = CopyOnWriteArraySet<BaseActivity>()

        /**
         * Ends each running screen of [activityClass], on the main thread: with the result it has
         * when [keepResult], else without one.
         */
        @JvmStatic
        fun forceCloseInternal(context: Context, activityClass: Class<out BaseActivity>, keepResult: Boolean) {
            Handler(context.mainLooper).post {
                running.filter { activityClass.isInstance(it) && !it.isFinishing }.forEach {
                    if (keepResult) it.submitCurrentResult() else it.forceClose()
                }
            }
        }
    }
}
