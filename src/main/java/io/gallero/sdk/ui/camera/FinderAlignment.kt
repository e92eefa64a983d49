package io.gallero.sdk.ui.camera

import android.graphics.Point
import android.graphics.Rect

/**
 * Where a finder of a given size sits in the space for it.
 */
interface FinderAlignment {

    /**
     * @return the finder's offset in [space]
     */
    fun align(size: Rect, space: Rect, layoutDirection: Int): Point

    interface Horizontal {
        /** -1 start, 0 centre, 1 end. */
        val bias: Float

        fun align(size: Rect, space: Rect, layoutDirection: Int): Int
    }

    interface Vertical {
        /** -1 top, 0 centre, 1 bottom. */
        val bias: Float

        fun align(size: Rect, space: Rect): Int
    }

    companion object {
        @JvmField
        val centerHorizontally: Horizontal = BiasFinderAlignment.Horizontal(0f)

        @JvmField
        val centerVertically: Vertical = BiasFinderAlignment.Vertical(0f)
    }
}
