/*
 * Exercises the camera stack on Robolectric: a legacy android.hardware.Camera preview feeds an
 * NV21 frame to a barcode-scanning frame handler and shoots after autofocus, and CameraX pieces
 * are driven by hand-built interface proxies. cameraXView lays out a 400 x 600 container beside a
 * square finder, and frame builds a 600 x 400 ImageProxy that turns upright to that size, so
 * FrameAnalyzer's crop, handler order, frame-rate limit and error handling can be checked. Other
 * tests cover pinch zoom clamping, orientation-to-rotation mapping and ShutterSound suspending
 * until playback ends. The camera view type is process-wide, so each test sets it before building
 * a container.
 */
package io.gallero.sdk.ui.camera

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.ScaleGestureDetector
import android.view.SurfaceView
import android.view.Surface
import android.widget.FrameLayout
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ZoomState
import androidx.lifecycle.MutableLiveData
import com.google.zxing.BarcodeFormat
import io.gallero.sdk.TestImages
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.TestLooper.idle
import io.gallero.sdk.TestLooper.waitFor
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraView
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.snap.ShutterSound
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CameraDeviceTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()

    @Before
    fun setUp() {
        // Registers the platform decoders that ImageRef needs before any frame or picture is read.
        ImageRef.registerPlatformImageDecoders()
    }

    /**
     * Builds a dynamic proxy for an interface that hands every call's method name and arguments to
     * answer, with a null argument array turned into an empty one. Whatever answer returns is the
     * call's result, so an unhandled method must return something its return type accepts.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args ?: emptyArray()) } as T

    @Test
    @Suppress("DEPRECATION")
    fun legacyCameraPreviewsFramesAndShootsAfterFocus() {
        // Registers one back-facing legacy camera so the CWAC view has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        GalleroCameraViewConfigurationProvider.setCameraViewType(CameraViewType.CwacCamera)
        val container = GalleroCameraContainerView(activity, attrs)
        activity.setContentView(container)
        val view = container.galleroCameraView as GalleroCameraView
        // The surface callback is invoked directly so the view has a holder to preview into.
        view.surfaceCreated((view.getChildAt(0) as SurfaceView).holder)
        val texts = CopyOnWriteArrayList<String>()
        val scanner = BarcodeScannerFactory().create(BarcodeScannerConfiguration()).getOrThrow()
        container.addFrameHandler(object : FrameHandler {
            override fun processFrame(frame: FrameHandler.Frame): Boolean {
                scanner.run(frame.imageRef).getOrThrow().barcodes.forEach { texts.add(it.text) }
                return true
            }
        })
        container.startPreview()
        // getCamera is not public on CameraView, so reflection reaches the live Camera to drive
        // its fake callbacks.
        val camera = CameraView::class.java.getDeclaredMethod("getCamera").let { it.isAccessible = true; it.invoke(view) as Camera }
        val shadowCamera = shadowOf(camera)
        assertTrue(shadowCamera.isPreviewing)

        // An NV21 frame of the preview size: a QR code in the Y plane, neutral colour.
        val size = camera.parameters.previewSize
        val qr = TestImages.page(size.width, size.height, Triple(TestImages.barcode("LEGACY", BarcodeFormat.QR_CODE, 200, 200), 10, 10))
        // NV21 holds a full-size Y plane followed by interleaved chroma at a quarter size per
        // channel, so a 640 x 480 preview needs 460800 bytes; 128 makes every chroma byte neutral.
        val nv21 = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (i in 0 until size.width * size.height) {
            // Only the Y plane is overwritten, one byte per pixel in row order, from the red
            // channel of the page image.
            nv21[i] = Color.red(qr.getPixel(i % size.width, i / size.width)).toByte()
        }
        shadowCamera.invokePreviewCallback(nv21)
        // Scanning may complete after invokePreviewCallback returns, so the test polls for the
        // text.
        waitFor { texts.contains("LEGACY") }

        val pictures = CopyOnWriteArrayList<ImageRef>()
        var captured = false
        container.addPictureCallback(object : BasePictureCallback() {
            override fun onPictureTakenInternal(image: ImageRef, rotation: Int, cachedSizes: List<PointF>, isCapturedAutomatically: Boolean) {
                pictures.add(image)
            }
        })
        container.setCaptureCallback { captured = true }
        container.setDelayAfterFocusCompleteMs(200)
        container.takePicture(true)
        // The shot waits in PENDING_SHOOT until autofocus reports back.
        assertEquals(GalleroCameraView.State.PENDING_SHOOT, view.state)
        shadowCamera.invokeAutoFocusCallback(true, camera)
        // Idling 250 ms on the main looper runs past the 200 ms post-focus delay so the capture
        // goes ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        waitFor { pictures.isNotEmpty() && captured }
        assertEquals(GalleroCameraView.State.IDLE, view.state)

        // Focus ending after the shot was called off reports a cancelled picture.
        var cancelled = false
        container.addTakePictureCallback { cancelled = true }
        container.takePicture(true)
        // Forcing IDLE before focus completes stands for a shot that was called off.
        view.state = GalleroCameraView.State.IDLE
        shadowCamera.invokeAutoFocusCallback(true, camera)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertTrue(cancelled)
        container.stopPreview()
        // Stopping the preview releases the legacy camera.
        assertTrue(shadowCamera.isReleased)
    }

    /**
     * The finder gets the finder_overlay id and the same 400 x 600 size as the container, whose
     * frames are then cropped to it.
     */
    private fun cameraXView(): Pair<GalleroCameraContainerView, GalleroCameraXView> {
        GalleroCameraViewConfigurationProvider.setCameraViewType(CameraViewType.CameraX)
        val container = GalleroCameraContainerView(activity, attrs)
        val finder = FinderOverlayView(activity, attrs).apply {
            id = R.id.finder_overlay
            setRequiredAspectRatios(listOf(AspectRatio(1.0, 1.0)))
        }
        activity.setContentView(FrameLayout(activity).apply {
            addView(container, FrameLayout.LayoutParams(400, 600))
            addView(finder, FrameLayout.LayoutParams(400, 600))
        })
        idle()
        return container to container.galleroCameraView as GalleroCameraXView
    }

    /** A sensor frame of [width] x [height] that turns upright by 90 degrees, as on a phone held upright. */
    private fun frame(width: Int, height: Int, closed: MutableList<Boolean>): ImageProxy {
        // Y bytes are a flat 100, and both chroma planes share one buffer of width * height / 4
        // neutral bytes, so a 600 x 400 frame has 240000 Y bytes and 60000 chroma bytes.
        val y = ByteBuffer.wrap(ByteArray(width * height) { 100 })
        val uv = ByteBuffer.wrap(ByteArray(width * height / 4) { 128.toByte() })
        // Each plane reports its buffer and row stride; any other call, such as the pixel stride,
        // answers 1.
        val planes = listOf(y to width, uv to width / 2, uv to width / 2).map { (buffer, rowStride) ->
            proxy(ImageProxy.PlaneProxy::class.java) { name, _ ->
                when (name) { "getBuffer" -> buffer; "getRowStride" -> rowStride; else -> 1 }
            }
        }.toTypedArray()
        val info = proxy(ImageInfo::class.java) { name, _ -> if (name == "getRotationDegrees") 90 else null }
        return proxy(ImageProxy::class.java) { name, _ ->
            when (name) {
                "getWidth" -> width
                "getHeight" -> height
                "getPlanes" -> planes
                "getImageInfo" -> info
                "close" -> closed.add(true).let { null }
                else -> null
            }
        }
    }

    @Test
    fun frameAnalyzerCropsToTheFinderInHandlerOrderAtItsFrameRate() {
        val (_, view) = cameraXView()
        val analyzer = FrameAnalyzer(view)
        val seen = mutableListOf<Pair<String, Rect?>>()
        fun handler(name: String, mode: FrameHandler.FrameCroppingMode, accept: Boolean) = object : FrameHandler {
            override val frameCroppingMode = mode
            override fun processFrame(frame: FrameHandler.Frame): Boolean {
                seen.add(name to frame.frameCroppingArea)
                // A full frame is the 400 px upright width, and a cropped one must be exactly as
                // wide as its crop area.
                assertEquals(frame.frameCroppingArea?.width() ?: 400, frame.imageRef.info().getOrThrow().width)
                return accept
            }
        }
        analyzer.addFrameHandler(handler("full", FrameHandler.FrameCroppingMode.FullFrame, false))
        analyzer.addFrameHandler(handler("finder", FrameHandler.FrameCroppingMode.Finder, true))
        analyzer.addFrameHandler(handler("never", FrameHandler.FrameCroppingMode.FullFrame, true))
        val closed = mutableListOf<Boolean>()
        // The 600 x 400 frame rotated by 90 degrees is 400 x 600, the finder's own size, so the
        // square finder maps to Rect(24, 124, 376, 476). Handlers run in the order added and stop
        // at the first to return true, so the third never sees the frame.
        analyzer.analyze(frame(600, 400, closed))
        assertEquals(listOf("full" to null, "finder" to Rect(24, 124, 376, 476)), seen)
        assertEquals(listOf(true), closed)
        // Cached sizes are the crop corners as fractions of the upright frame, clockwise from top
        // left: 24 / 400 = 0.06 and 376 / 400 = 0.94 across, 124 / 600 and 476 / 600 down.
        assertEquals(listOf(PointF(0.06f, 124f / 600), PointF(0.94f, 124f / 600), PointF(0.94f, 476f / 600), PointF(0.06f, 476f / 600)), view.cachedSizes)

        // At 4 frames per second each frame gets 250 ms, so the next analyze call is expected to
        // take at least 200 ms, a little under that interval.
        view.setAnalyzerFpsLimit(4f)
        val start = System.nanoTime()
        analyzer.analyze(frame(600, 400, closed))
        assertTrue(System.nanoTime() - start >= 200_000_000)
    }

    @Test
    fun aFrameWhoseHandlerThrowsLeavesLaterFramesToBeAnalyzed() {
        val analyzer = FrameAnalyzer(cameraXView().second)
        var calls = 0
        analyzer.addFrameHandler(object : FrameHandler {
            override val frameCroppingMode = FrameHandler.FrameCroppingMode.FullFrame
            override fun processFrame(frame: FrameHandler.Frame): Boolean {
                if (++calls == 1) throw IllegalStateException("handler failed")
                return true
            }
        })
        // The handler's exception leaves analyze, yet the next frame still reaches the handler,
        // giving two calls.
        assertThrows(IllegalStateException::class.java) { analyzer.analyze(frame(600, 400, mutableListOf())) }
        analyzer.analyze(frame(600, 400, mutableListOf()))
        assertEquals(2, calls)
    }

    @Test
    fun pinchZoomAndOrientationDriveTheCamera() {
        // Adds an accelerometer to the fake sensor service so the orientation listener has a
        // sensor.
        shadowOf(activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val (_, view) = cameraXView()
        val ratios = mutableListOf<Float>()
        // The zoom state always reports a current ratio of 2 within a 1 to 8 range, so every pinch
        // scales from 2.
        val zoom = MutableLiveData(proxy(ZoomState::class.java) { name, _ ->
            when (name) { "getZoomRatio" -> 2f; "getMinZoomRatio" -> 1f; "getMaxZoomRatio" -> 8f; else -> 0f }
        })
        val info = proxy(CameraInfo::class.java) { name, _ -> if (name == "getZoomState") zoom else null }
        val control = proxy(CameraControl::class.java) { name, args -> if (name == "setZoomRatio") ratios.add(args[0] as Float); null }
        view.camera = proxy(androidx.camera.core.Camera::class.java) { name, _ ->
            when (name) { "getCameraInfo" -> info; "getCameraControl" -> control; else -> null }
        }
        // The physical range 1 to 3 clamps requests: 2 * 1.2 = 2.4 passes, 2 * 4 = 8 becomes 3 and
        // 2 * 0.1 = 0.2 becomes 1.
        view.setPhysicalZoomRange(ZoomRange(1f, 3f))
        fun pinch(factor: Float) = PinchToZoomScaleListener(view).onScale(object : ScaleGestureDetector(activity, ScaleGestureDetector.SimpleOnScaleGestureListener()) {
            override fun getScaleFactor() = factor
        })
        pinch(1.2f)
        pinch(4f)
        pinch(0.1f)
        assertEquals(listOf(2.4f, 3f, 1f), ratios)

        // Builder-made use cases give the listener real targetRotation fields to set.
        view.imageCapture = ImageCapture.Builder().build()
        view.imageAnalysis = ImageAnalysis.Builder().build()
        val listener = CameraOrientationListener(view, activity)
        // 95 degrees sets ROTATION_270 on both use cases, and 260 degrees then sets ROTATION_90.
        listener.onOrientationChanged(95)
        assertEquals(Surface.ROTATION_270, view.imageCapture!!.targetRotation)
        assertEquals(Surface.ROTATION_270, view.imageAnalysis!!.targetRotation)
        listener.onOrientationChanged(260)
        assertEquals(Surface.ROTATION_90, view.imageCapture!!.targetRotation)
    }

    @Test
    fun shutterSoundWaitsUntilPlaybackEnds() {
        // Every media file reports a 120 ms duration, so play stays suspended after the queued
        // work runs and completes once 200 ms of looper time pass the end of playback.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120, 0) }
        val job = MainScope().launch { ShutterSound.play(activity, R.raw.bleep) }
        idle()
        assertTrue(job.isActive)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(job.isCompleted)
    }
}
