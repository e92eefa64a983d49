/*
 * Links the camera's autofocus completion to the view's shooting flow by scheduling
 * handleFocusCompleted after the view's configured delay.
 */
package io.gallero.sdk.camera;

public final class GalleroCameraViewAutofocusCallback implements CameraView.AutofocusCallback {
    public final GalleroCameraView view;

    public GalleroCameraViewAutofocusCallback(GalleroCameraView view) {
        this.view = view;
    }

    // Shoots if a picture is pending, otherwise returns to idle and reports the cancelled shot.
    public static void handleFocusCompleted(GalleroCameraView view) {
        if (view.state == GalleroCameraView.State.PENDING_SHOOT) {
            view.performShoot();
            return;
        }
        view.state = GalleroCameraView.State.IDLE;
        view.notifyTakePictureCancelled();
    }

    @Override
    public void onAutoFocusCompleted() {
        view.logger.logMethod();
        // The state is read when the delayed task runs, not when focus completes, so a shot
        // requested during the delay is still taken.
        view.postDelayed(() -> handleFocusCompleted(view), view.getDelayAfterFocusCompleteMs());
    }
}
