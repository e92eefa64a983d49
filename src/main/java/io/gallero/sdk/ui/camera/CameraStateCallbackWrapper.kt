/*
 * Forwards an owner's start and stop lifecycle events to the camera callback as onResume and
 * onPause, and unregisters itself when the owner is destroyed.
 */
package io.gallero.sdk.ui.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.gallero.sdk.camera.CameraStateCallback

class CameraStateCallbackWrapper(val stateCallback: CameraStateCallback) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // Removing the observer on destroy means the owner no longer holds this wrapper or its
        // callback.
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(lifecycleOwner: LifecycleOwner) {
        stateCallback.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(lifecycleOwner: LifecycleOwner) {
        stateCallback.onPause()
    }
}
