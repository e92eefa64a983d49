/*
 * Runs GalleroCameraContainerView on the mock camera type, whose provider hands out fixed bitmaps
 * for preview frames and captured pictures, with a square FinderOverlayView laid over a 400 x 600
 * container. setUp registers the image decoders and sets the camera view type before the container
 * is built. The tests check that each frame handler receives frames cropped by its own mode until
 * the preview stops. They also check that takePicture reaches both picture and capture callbacks,
 * and that null images show the error hint and cancel a picture.
 */
package io.gallero.sdk.ui.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import io.gallero.sdk.TestLooper.idle
import io.gallero.sdk.TestLooper.waitFor
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.MockCameraProvider
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GalleroMockCameraTest {

    private val frame: Bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
    private val picture: Bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)

    /**
     * Its bitmaps are mutable so a test can swap in null before the preview starts.
     */
    private class Provider(var frame: Bitmap?, var picture: Bitmap?) : MockCameraProvider {
        override fun getFrameImage() = frame
        override fun getCapturedImage() = picture
    }

    private lateinit var provider: Provider
    private lateinit var container: GalleroCameraContainerView
    private lateinit var finder: FinderOverlayView

    @Before
    fun setUp() {
        ImageRef.registerPlatformImageDecoders()
        provider = Provider(frame, picture)
        GalleroCameraViewConfigurationProvider.setCameraViewType(CameraViewType.Mock(provider))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().build()
        container = GalleroCameraContainerView(activity, attrs)
        finder = FinderOverlayView(activity, attrs).apply { id = R.id.finder_overlay }
        finder.setRequiredAspectRatios(listOf(AspectRatio(1.0, 1.0)))
        activity.setContentView(FrameLayout(activity).apply {
            addView(container, FrameLayout.LayoutParams(400, 600))
            addView(finder, FrameLayout.LayoutParams(400, 600))
        })
        idle()
    }

    /**
     * Records each frame's crop area and decoded height, and returns false so the frame goes on to
     * any later handler.
     */
    private class Recorder(override val frameCroppingMode: FrameHandler.FrameCroppingMode) : FrameHandler {
        val frames = CopyOnWriteArrayList<Pair<Rect?, Int>>()
        override fun processFrame(frame: FrameHandler.Frame): Boolean {
            frames.add(frame.frameCroppingArea to frame.imageRef.toBitmap().getOrThrow().height)
            return false
        }
    }

    @Test
    fun framesReachEachHandlerCroppedPerItsModeUntilStopped() {
        val full = Recorder(FrameHandler.FrameCroppingMode.FullFrame)
        val cropped = Recorder(FrameHandler.FrameCroppingMode.Finder)
        val states = mutableListOf<String>()
        container.addCameraStateCallback(object : CameraStateCallback {
            override fun onResume() { states.add("resume") }
            override fun onPause() { states.add("pause") }
        })
        container.addFrameHandler(full)
        container.addFrameHandler(cropped)
        container.startPreview()
        // Default padding 24 px on each side, square finder centred in 400 x 600.
        waitFor { cropped.frames.any { it.first == Rect(24, 124, 376, 476) } }
        // The finder crop of the 600 px high frame is the 352 px square.
        assertEquals(352, cropped.frames.last { it.first != null }.second)
        // Full-frame handlers get no crop area and the whole 600 px height.
        assertTrue(full.frames.all { it.first == null && it.second == 600 })

        container.stopPreview()
        val seen = full.frames.size
        // After stopping, at most one frame already in progress may still arrive during the 300 ms
        // wait.
        Thread.sleep(300)
        assertTrue(full.frames.size <= seen + 1)
        // Starting and stopping the preview each fire the state callback once, in that order.
        assertEquals(listOf("resume", "pause"), states)
    }

    @Test
    fun takePictureReachesPictureAndCaptureCallbacks() {
        val pictures = CopyOnWriteArrayList<Pair<Int, List<PointF>>>()
        var captured = false
        container.addPictureCallback(object : BasePictureCallback() {
            override fun onPictureTakenInternal(image: ImageRef, rotation: Int, cachedSizes: List<PointF>, isCapturedAutomatically: Boolean) {
                pictures.add(image.info().getOrThrow().width to cachedSizes)
            }
        })
        container.setCaptureCallback { captured = true }
        container.takePicture(false)
        waitFor { pictures.isNotEmpty() && captured }
        // The picture handed over is the provider's 80 px wide captured image.
        assertEquals(80, pictures.single().first)
    }

    @Test
    fun unreadableImagesShowTheErrorHintAndCancelThePicture() {
        // With nothing to decode, the preview shows the error hint, and a requested picture ends
        // in the take-picture cancel callback.
        provider.frame = null
        provider.picture = null
        var cancelled = false
        container.addTakePictureCallback { cancelled = true }
        container.startPreview()
        waitFor { container.findViewById<View>(io.gallero.sdk.camera.R.id.error_hint)!!.visibility == View.VISIBLE }
        container.takePicture(true)
        waitFor { cancelled }
        container.stopPreview()
    }
}
