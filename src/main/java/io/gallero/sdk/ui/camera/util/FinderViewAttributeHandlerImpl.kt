/*
 * Resolves which view id a camera view treats as its finder overlay, reading an optional
 * finder_view_id XML attribute once at construction and falling back to R.id.finder_overlay.
 */
package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.gallero.sdk.base.R

internal class FinderViewAttributeHandlerImpl(context: Context, attrs: AttributeSet?) :
    FinderViewAttributeHandler {
    @JvmField
    var customFinderViewId: Int = View.NO_ID

    /**
     * Falls back to finder_overlay while customFinderViewId is still NO_ID, as when attrs was
     * null.
     */
    override val finderViewId: Int
        get() = if (customFinderViewId != View.NO_ID) customFinderViewId else R.id.finder_overlay

    init {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.IGalleroCameraView, 0, 0)
                .apply {
                    try {
                        customFinderViewId = getResourceId(
                            R.styleable.IGalleroCameraView_finder_view_id,
                            R.id.finder_overlay
                        )
                    } finally {
                        recycle()
                    }
                }
        }
    }
}
