/*
 * Lays out FinderOverlayView and related views in a FrameLayout and reads back padding and
 * placeholder geometry after draining the main looper. It checks where the finder sits for a given
 * size, alignment bias and set of safe-area views. It also checks how ZoomFinderOverlayView scales
 * its finder and reports the level to zoom delegates, and whether FadeAnimationView draws a shade
 * and then clears it.
 */
package io.gallero.sdk.ui.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.FadeAnimationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FinderOverlayViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Adds the view at a fixed size and runs pending layout so its geometry can be read at once.
     */
    private fun <T : View> show(view: T, width: Int, height: Int): T {
        root.addView(view, FrameLayout.LayoutParams(width, height))
        idle()
        return view
    }

    /**
     * Padding around the finder as left, top, right, bottom.
     */
    private fun FinderOverlayView.finderBox() = listOf(overlayLeftPadding, overlayTopPadding, overlayRightPadding, overlayBottomPadding)

    @Test
    fun placeholdersSitAroundTheFinderForEachSizeAndAlignment() {
        val top = View(activity)
        val bottom = View(activity)
        val center = View(activity)
        val finder = FinderOverlayView(activity, attrs).apply {
            setRequiredAspectRatios(listOf(AspectRatio(1.0, 1.0)))
            setTopPlaceholder(top)
            setBottomPlaceholder(bottom)
            setFinderPlaceholder(center)
        }
        show(finder, 400, 600)
        // 24 px minimum padding; a 352 px square centred in the 552 px high free space.
        assertEquals(listOf(24, 124, 24, 124), finder.finderBox())
        assertEquals(124, top.height)
        assertEquals(124, bottom.height)
        // The centre placeholder is 2 px shorter than the 352 px finder and starts 1 px below its
        // top, at 125.
        assertEquals(600 - 124 - 124 - 2, center.height)
        assertEquals(125, center.top)

        // A bias of -1 pins the finder to the top padding, pushing all spare height below: 600 -
        // 24 - 352 = 224.
        finder.setVerticalAlignment(BiasFinderAlignment.Vertical(-1f))
        idle()
        assertEquals(listOf(24, 24, 24, 224), finder.finderBox())
        assertEquals(24, top.height)

        // In 600 x 400 the square is 400 - 48 = 352 px, and a horizontal bias of 1 leaves 600 - 24
        // - 352 = 224 on the left.
        finder.layoutParams = FrameLayout.LayoutParams(600, 400)
        finder.setHorizontalAlignment(BiasFinderAlignment.Horizontal(1f))
        idle()
        assertEquals(listOf(224, 24, 24, 24), finder.finderBox())
    }

    @Test
    fun safeAreaViewsMoveTheFinder() {
        val finder = FinderOverlayView(activity, attrs).apply { setRequiredAspectRatios(listOf(AspectRatio(1.0, 1.0))) }
        show(finder, 400, 600)
        val bar = show(View(activity), 400, 100)
        finder.setViewAsTopSafeArea(bar)
        idle()
        // The free height is 600 - 100 - 48 = 452: the 352 px square sits 50 px lower.
        assertEquals(listOf(24, 174, 24, 74), finder.finderBox())
        val sheet = show(View(activity), 400, 200)
        finder.setViewAsBottomSafeArea(sheet)
        idle()
        // With 100 px above and 200 px below taken, the square shrinks to 600 - 124 - 224 = 252 px
        // and is centred across, with 74 px on each side.
        assertEquals(listOf(74, 124, 74, 224), finder.finderBox())
    }

    @Test
    fun zoomFinderFollowsItsZoomLevelAndTellsZoomViews() {
        val levels = mutableListOf<Float>()
        val zoomView = object : View(activity), UiZoomDelegate {
            override fun setUiZoomLevel(zoomLevel: Float) {
                levels.add(zoomLevel)
            }
        }
        root.addView(zoomView)
        val finder = show(ZoomFinderOverlayView(activity, attrs), 1000, 600)
        // A 6:1 finder 100 px high, centred.
        assertEquals(listOf(200, 250, 200, 250), finder.finderBox())
        finder.zoomLevel = 1.5f
        idle()
        // At level 1.5 the 6:1 finder is 900 x 150, leaving 50 px on each side and 225 above and
        // below.
        assertEquals(listOf(50, 225, 50, 225), finder.finderBox())
        assertEquals(1.5f, levels.last())
    }

    @Test
    fun fadeAnimationDarkensTheViewAndClearsAgain() {
        val fade = show(FadeAnimationView(activity), 50, 50)
        // Draws the view into a fresh 50 x 50 bitmap and samples its centre pixel.
        fun centre(): Int = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
            .also { fade.draw(Canvas(it)) }.getPixel(25, 25)
        fade.startProgressAnimation()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(Color.alpha(centre()) > 0)
        fade.stopProgressAnimation()
        // Half a second after stopping, the shade is fully transparent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, Color.alpha(centre()))
    }
}
