/*
 * Adapts MediaPlayer's completion callback to coroutine suspension, resuming the stored
 * continuation with Unit when playback ends so suspended code continues afterwards.
 */
package io.gallero.sdk.util.snap;

import android.media.MediaPlayer;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Resumes the waiting coroutine once media playback has finished.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CancellableContinuationImpl continuation;
    public PlaybackCompletionListener(final CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }
    @Override
    public void onCompletion(MediaPlayer player) {
        // The handler passed alongside Unit is invoked if the continuation was already cancelled
        // when playback completes.
        continuation.resume(Unit.INSTANCE, ContinuationCallbacks.onCancellation);
    }
}
