/*
 * Wraps the inflated mock camera layout and exposes its error hint text view and image view as
 * typed fields. Both inflate overloads inflate without attaching, add the view to the parent
 * themselves when asked, and then hand the view to bind. bind looks up the two children, reuses
 * the root for mockCameraRoot, and either returns the binding or throws, naming the missing view.
 */
package io.gallero.sdk.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.camera.R;

/**
 * Binding for the gallero_mock_camera_view layout. The layout root also serves as mockCameraRoot,
 * so rootView and mockCameraRoot are the same object.
 */
public final class GalleroMockCameraViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final AppCompatTextView errorHint;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final FrameLayout mockCameraRoot;

    /**
     * Stores the references without any check, so callers normally go through bind, which
     * guarantees the views exist.
     */
    public GalleroMockCameraViewBinding(@NonNull FrameLayout rootView,
                                 @NonNull AppCompatTextView errorHint,
                                 @NonNull ImageView imageView,
                                 @NonNull FrameLayout mockCameraRoot) {
        this.rootView = rootView;
        this.errorHint = errorHint;
        this.imageView = imageView;
        this.mockCameraRoot = mockCameraRoot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GalleroMockCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the view has no parent layout params and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GalleroMockCameraViewBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // Inflating with attach set to false keeps the returned view as the layout's own root;
        // passing true would make inflate return the parent instead, and bind would then search
        // the wrong view.
        View root = inflater.inflate(R.layout.gallero_mock_camera_view, parent,
                false);
        if (attachToParent) {
            // A true attachToParent with a null parent reaches addView on null and throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GalleroMockCameraViewBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; a missing one leaves the block with its id set.
        int id;
        missingId: {
            id = R.id.error_hint;
            AppCompatTextView errorHint = ViewBindings.findChildViewById(rootView, id);
            if (errorHint == null) {
                break missingId;
            }

            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The cast assumes the layout root is a FrameLayout; any other root type throws a
            // ClassCastException here and in the constructor call below.
            FrameLayout mockCameraRoot = (FrameLayout) rootView;

            return new GalleroMockCameraViewBinding((FrameLayout) rootView, errorHint, imageView,
                    mockCameraRoot);
        }
        // getResourceName turns the numeric id into its package:type/entry name, which is used in
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
