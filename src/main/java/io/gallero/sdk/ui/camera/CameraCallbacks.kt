/*
 * Declares the callback registry that camera views expose and gives it a shared implementation
 * that views delegate to. Frame handlers sit in an insertion-ordered set that is synchronized on
 * itself. Picture, camera-state and take-picture callbacks sit in copy-on-write sets, so they can
 * be iterated while other threads add or remove. The open and capture callbacks are single slots,
 * and the focus delay is a stored value for the view to read.
 */
package io.gallero.sdk.ui.camera

import android.view.View

import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.FrameHandler

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The handlers and callbacks a camera view keeps.
 */
interface ICameraCallbacks {
    fun addCameraStateCallback(cameraStateCallback: CameraStateCallback)
    fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback)
    fun addFrameHandler(frameHandler: FrameHandler)
    fun removeFrameHandler(frameHandler: FrameHandler)
    /**
     * Returns the first attached handler that is an instance of clazz, or null.
     */
    fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T?
    fun addPictureCallback(pictureCallback: BasePictureCallback)
    fun removePictureCallback(pictureCallback: BasePictureCallback)
    fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)
    fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)
    /**
     * Replaces any earlier open callback; there is only one slot.
     */
    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback)
    /**
     * Passing null clears the capture callback.
     */
    fun setCaptureCallback(captureCallback: CaptureCallback?)
    fun getDelayAfterFocusCompleteMs(): Long
    fun setDelayAfterFocusCompleteMs(value: Long)
}

/**
 * What the camera views share of [ICameraCallbacks]: they hand it on to an instance of this.
 */
internal class CameraCallbacks : ICameraCallbacks {

    /**
     * LinkedHashSet is not thread-safe, so every access synchronizes on the set itself. It keeps
     * the order handlers were added and ignores duplicates.
     */
    private val frameHandlers = LinkedHashSet<FrameHandler>()
    /**
     * Iteration works on a snapshot, so callbacks can be added or removed while others are being
     * notified. Views read this set directly to deliver pictures.
     */
    val pictureCallbacks = CopyOnWriteArraySet<BasePictureCallback>()
    val cameraStateCallbacks = CopyOnWriteArraySet<CameraStateCallback>()
    private val takePictureCallbacks = CopyOnWriteArraySet<CameraTakePictureCallback>()
    /**
     * Only setCameraOpenCallback changes this; views read it to announce an open camera.
     */
    var cameraOpenCallback: CameraOpenCallback? = null
        private set
    var captureCallback: CaptureCallback? = null
        private set
    /**
     * A plain field with no synchronization; callers read it back through
     * getDelayAfterFocusCompleteMs.
     */
    private var delayAfterFocusCompleteMs = 0L

    /** The frame handlers in the order they were added. */
    fun frameHandlers(): List<FrameHandler> = synchronized(frameHandlers) { frameHandlers.toList() }

    /** Tells the take-picture callbacks, on [view]'s thread, that a picture is not taken. */
    fun notifyTakePictureCancelled(view: View) {
        // Runs later on the view's UI thread and notifies the callbacks registered at that moment,
        // not at the time of the post.
        view.post { takePictureCallbacks.forEach { it.onTakePictureCancelled() } }
    }

    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        cameraStateCallbacks.add(cameraStateCallback)
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        cameraStateCallbacks.remove(cameraStateCallback)
    }

    override fun addFrameHandler(frameHandler: FrameHandler) {
        // Adding a handler that is already present changes neither the order nor the count.
        synchronized(frameHandlers) { frameHandlers.add(frameHandler) }
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        synchronized(frameHandlers) { frameHandlers.remove(frameHandler) }
    }

    /**
     * Matches subclasses too, in the order the handlers were added.
     */
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? =
        synchronized(frameHandlers) { frameHandlers.filterIsInstance(clazz).firstOrNull() }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks.add(pictureCallback)
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        pictureCallbacks.remove(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        takePictureCallbacks.add(cameraTakePictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        takePictureCallbacks.remove(cameraTakePictureCallback)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback
    }

    override fun setCaptureCallback(captureCallback: CaptureCallback?) {
        this.captureCallback = captureCallback
    }

    override fun getDelayAfterFocusCompleteMs(): Long = delayAfterFocusCompleteMs

    override fun setDelayAfterFocusCompleteMs(value: Long) {
        delayAfterFocusCompleteMs = value
    }
}
