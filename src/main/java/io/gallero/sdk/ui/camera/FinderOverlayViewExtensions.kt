/*
 * Turns another view's size into a top or bottom safe-area inset, with matching pairs for
 * FinderOverlayView and IFinderViewController. Each helper reads the size at once when the view is
 * laid out and has no pending layout request. Otherwise it waits for the next layout pass through
 * a listener that removes itself after one call, so later size changes are not tracked. The bottom
 * variants prefer a BottomSheetBehavior peek height when the view sits in a CoordinatorLayout with
 * that behavior, so the collapsed sheet's visible part sets the inset rather than its full height.
 */
package io.gallero.sdk.ui.camera

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.gallero.sdk.ui.IFinderViewController

fun FinderOverlayView.setViewAsTopSafeArea(view: View) {
    // A view that is not yet laid out, or is about to be laid out again, would report a stale or
    // zero height, so measuring is deferred.
    if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int

            ) {
                // Removing the listener first makes it fire once; otherwise every later layout of
                // the view would call setSafeAreaInset again.
                view.removeOnLayoutChangeListener(this)
                setSafeAreaInset(top = view.height)
            }
        })
    }
    else {
        setSafeAreaInset(top = view.height)
    }
}

/**
 * Same flow as the FinderOverlayView version, but it targets the controller's setSafeAreaInset and
 * passes only the top argument.
 */
fun IFinderViewController.setViewAsTopSafeArea(view: View) {
    if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                setSafeAreaInset(top = view.height)
            }
        })
    } else {
        setSafeAreaInset(top = view.height)
    }
}

fun FinderOverlayView.setViewAsBottomSafeArea(view: View) {
    if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                // Falls back to the full height when the layout params are not CoordinatorLayout
                // params or the behavior is not a BottomSheetBehavior. Example: a 900 px sheet
                // with peekHeight 200 gives a 200 px bottom inset.
                val height = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
                    (layoutParams.behavior as? BottomSheetBehavior<*>)?.peekHeight ?: view.height
                } ?: view.height
                setSafeAreaInset(bottom = height)
            }
        })
    }
    else {
        val height = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
            (layoutParams.behavior as? BottomSheetBehavior<*>)?.peekHeight ?: view.height
        } ?: view.height
        setSafeAreaInset(bottom = height)
    }
}

/**
 * Controller counterpart of the bottom variant, with the same peek-height rule and the same
 * one-shot deferral.
 */
fun IFinderViewController.setViewAsBottomSafeArea(view: View) {
    if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                val height = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
                    (layoutParams.behavior as? BottomSheetBehavior<*>)?.peekHeight ?: view.height
                } ?: view.height
                setSafeAreaInset(bottom = height)
            }
        })
    } else {
        val height = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.let { layoutParams ->
            (layoutParams.behavior as? BottomSheetBehavior<*>)?.peekHeight ?: view.height
        } ?: view.height
        setSafeAreaInset(bottom = height)
    }
}
