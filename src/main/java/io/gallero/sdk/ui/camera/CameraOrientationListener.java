package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;

/**
 * Turns device tilt into a surface rotation for the camera's capture and analysis use cases, and
 * updates them only when the snapped angle changes.
 */
public final class CameraOrientationListener extends OrientationEventListener {

    /**
     * Starts at -1, which never matches a snapped angle, so the first reading always pushes a
     * rotation.
     */
    public int lastDegrees = -1;

    public final GalleroCameraXView cameraView;

    public CameraOrientationListener(GalleroCameraXView cameraView, Context context) {
        // Rate 0 is the fastest sensor delay. The listener starts disabled and reports nothing
        // until enable() is called.
        super(context, 0);

        this.cameraView = cameraView;

        disable();
    }

    @Override
    public void onOrientationChanged(int degreesParam) {
        if (cameraView.camera != null && canDetectOrientation()) {
            int degrees = degreesParam;
            if (degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            // Snaps to the first listed angle within 45 degrees. If none is that close, 0 is used.
            int changedDegrees = 0;
            for (int value : GalleroCameraXView.rotationDegrees) {
                if (Math.abs(degrees - value) < 45) {
                    changedDegrees = value;
                    break;
                }
            }
            if (changedDegrees != lastDegrees) {
                int surfaceRotation;
                // ImageCapture class requires a "surface rotation" value.
                // Surface rotation values: (Surface#ROTATION_0 = Surface.ROTATION_0, etc)
                // 0: 0º / 0 rad / portrait primary / portrait
                // 1: 90º / PI/2 rad / Landscape primary / landscape
                // 2: 180º / PI rad / portrait secondary / reverse portrait
                // 3: 270° / 3*PI/2 rad / landscape secondary / reverse landscape
                switch (changedDegrees) {
                    case 0:
                        surfaceRotation = 0;
                        break;
                    // A device turned 90 degrees clockwise needs ROTATION_270, so 90 maps to 3 and
                    // 270 maps to 1.
                    case 90:
                        surfaceRotation = 3;
                        break;
                    case 180:
                        surfaceRotation = 2;
                        break;
                    case 270:
                        surfaceRotation = 1;
                        break;
                    default:
                        surfaceRotation = 0;
                }

                cameraView.logger.d("GalleroCameraXView", "Rotation changed: " + surfaceRotation);

                ImageCapture imageCapture = cameraView.imageCapture;
                if (imageCapture != null) {
                    imageCapture.setTargetRotation(surfaceRotation);
                }

                ImageAnalysis imageAnalysis = cameraView.imageAnalysis;
                if (imageAnalysis != null) {
                    imageAnalysis.setTargetRotation(surfaceRotation);
                }
                lastDegrees = changedDegrees;
            }
        }
    }
}
