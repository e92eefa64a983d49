/*
 * Positions a finder of a given size inside a space, using biases from -1 to 1. Half of the free
 * space is scaled by (bias + 1), so -1 puts the finder at the start, 0 centres it, and 1 puts it
 * at the end. Horizontal placement mirrors the bias in right-to-left layouts. Example: space width
 * 1000 and size 400 give a half of 300, so bias 0.5 yields 450 in LTR and 150 in RTL.
 */
package io.gallero.sdk.ui.camera

import android.graphics.Point
import android.graphics.Rect
import android.view.View.LAYOUT_DIRECTION_LTR
import kotlin.math.roundToInt

data class BiasFinderAlignment(
    val horizontalBias: Float,
    val verticalBias: Float
) : FinderAlignment {

    override fun align(size: Rect, space: Rect, layoutDirection: Int): Point {
        val horizontal = (space.width() - size.width()) / 2f
        val vertical = (space.height() - size.height()) / 2f

        val horizontalWithBias = if (layoutDirection == LAYOUT_DIRECTION_LTR) {
            horizontal * (horizontalBias + 1)
        } else {
            // Negating the bias mirrors the position, so the same bias means the same distance
            // from the start edge in either layout direction.
            horizontal * (-1 * horizontalBias + 1)
        }

        val verticalWithBias = vertical * (verticalBias + 1)

        return Point(horizontalWithBias.roundToInt(), verticalWithBias.roundToInt())
    }

    data class Horizontal(override val bias: Float) : FinderAlignment.Horizontal {

        override fun align(size: Rect, space: Rect, layoutDirection: Int): Int {
            val horizontal = (space.width() - size.width()) / 2f
            val horizontalWithBias = if (layoutDirection == LAYOUT_DIRECTION_LTR) {
                horizontal * (bias + 1)
            } else {
                horizontal * (-1 * bias + 1)
            }

            return horizontalWithBias.roundToInt()
        }
    }

    data class Vertical(override val bias: Float) : FinderAlignment.Vertical {

        override fun align(size: Rect, space: Rect): Int {
            // Vertical placement ignores layout direction.
            val vertical = (space.height() - size.height()) / 2f
            val verticalWithBias = vertical * (bias + 1)

            return verticalWithBias.roundToInt()
        }
    }
}
