package io.gallero.sdk.util.snap

import android.content.Context
import android.media.MediaPlayer

import io.gallero.sdk.util.log.LoggerProvider

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Plays a raw sound resource once and suspends until it has finished.
 */
internal object ShutterSound {

    suspend fun play(context: Context, soundResId: Int) {
        val player = MediaPlayer.create(context, soundResId) ?: return
        try {
            suspendCancellableCoroutine { continuation ->
                player.setOnCompletionListener(completionListener(continuation))
                player.start()
            }
        } finally {
            player.release()
        }
    }

    // The listener takes the coroutine library's own continuation class, which Kotlin code can't
    // name: the continuation suspendCancellableCoroutine gives is one.
    private fun completionListener(continuation: CancellableContinuation<Unit>) =
        PlaybackCompletionListener::class.java.constructors.single().newInstance(continuation) as PlaybackCompletionListener
}

/**
 * Callbacks handed to continuations that playback resumes.
 */
object ContinuationCallbacks {

    /**
     * Run when the waiting coroutine was cancelled before playback finished.
     */
    @JvmField
    val onCancellation: (Throwable) -> Unit = { cause ->
        LoggerProvider.getLogger().d("ShutterSound", "Playback wait cancelled: ${cause.message}")
    }
}
