package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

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
        // The listener starts disabled and reports nothing until enable() is called.
        super(context, SensorManager.SENSOR_DELAY_FASTEST);

        this.cameraView = cameraView;

        disable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (cameraView.camera != null && canDetectOrientation()) {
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
                // ROTATION_0: 0º / 0 rad / portrait primary / portrait
                // ROTATION_90: 90º / PI/2 rad / Landscape primary / landscape
                // ROTATION_180: 180º / PI rad / portrait secondary / reverse portrait
                // ROTATION_270: 270° / 3*PI/2 rad / landscape secondary / reverse landscape
                switch (changedDegrees) {
                    case 0:
                        surfaceRotation = Surface.ROTATION_0;
                        break;
                    // A device turned 90 degrees clockwise needs ROTATION_270, so 90 maps to
                    // ROTATION_270 and 270 maps to ROTATION_90.
                    case 90:
                        surfaceRotation = Surface.ROTATION_270;
                        break;
                    case 180:
                        surfaceRotation = Surface.ROTATION_180;
                        break;
                    case 270:
                        surfaceRotation = Surface.ROTATION_90;
                        break;
                    default:
                        surfaceRotation = Surface.ROTATION_0;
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
