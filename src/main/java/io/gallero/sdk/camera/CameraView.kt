package io.gallero.sdk.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * A camera view on the platform's legacy camera (android.hardware.Camera): it opens the camera,
 * shows its preview on a SurfaceView and hands on autofocus and preview frames.
 */
@Suppress("DEPRECATION")
open class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), SurfaceHolder.Callback {

    /**
     * Told when an autofocus run has completed.
     */
    interface AutofocusCallback {
        fun onAutoFocusCompleted()
    }

    protected var camera: Camera? = null
        private set

    protected var cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK

    /**
     * Clockwise degrees that turn the camera's images upright on the display.
     */
    protected var orientationDegrees = 0
        private set

    private val surfaceView = SurfaceView(context)
    private var surfaceReady = false
    private var previewRequested = false

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    /**
     * Opens the camera and starts its preview, at once or when the preview surface is ready.
     */
    open fun openAndPreview() {
        previewRequested = true
        if (camera == null) {
            val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
                Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == cameraFacing
            } ?: 0
            orientationDegrees = displayOrientation(cameraId)
            camera = Camera.open(cameraId).also {
                it.setDisplayOrientation(orientationDegrees)
                onCameraOpened(it)
            }
        }
        if (surfaceReady) {
            camera?.apply {
                setPreviewDisplay(surfaceView.holder)
                startPreview()
            }
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    open fun closeCamera() {
        previewRequested = false
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /**
     * Runs the camera's autofocus; [callback] is told when it has completed.
     */
    fun autoFocus(callback: AutofocusCallback?) {
        camera?.autoFocus { _, _ -> callback?.onAutoFocusCompleted() }
    }

    /**
     * Called with the camera just opened, before its preview starts.
     */
    protected open fun onCameraOpened(camera: Camera) {}

    private fun displayOrientation(cameraId: Int): Int {
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        if (previewRequested) {
            openAndPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }
}
