/*
 * Resets the overlay's auto-snap progress to zero and redraws it once progress exceeds 900;
 * otherwise does nothing.
 */
package io.gallero.sdk.ui.camera;

public final class FinderOverlayRedrawTask implements Runnable {
    public final FinderOverlayView overlay;

    public FinderOverlayRedrawTask(FinderOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (overlay.autoSnapProgress > 900) {
            overlay.autoSnapProgress = 0;
            overlay.invalidate();
        }
    }
}
