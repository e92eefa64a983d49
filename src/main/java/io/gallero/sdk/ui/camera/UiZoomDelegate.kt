package io.gallero.sdk.ui.camera

/**
 * A view that follows the zoom level the zoom finder shows.
 */
fun interface UiZoomDelegate {
    fun setUiZoomLevel(zoomLevel: Float)
}
