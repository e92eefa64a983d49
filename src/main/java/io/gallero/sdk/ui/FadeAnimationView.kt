/*
 * Draws a black rectangle over the whole view whose opacity an animator drives, to dim the content
 * behind it. startProgressAnimation and stopProgressAnimation post startFade and stopFade to the
 * view's message queue. startFade runs the animator from 0 to ANIMATION_MAX_VALUE with either a
 * bounce or a linear curve, and stopFade animates from the reached value back to 0. The update
 * listener stores each value in currentAlpha, which onDraw scales into the paint alpha.
 */
package io.gallero.sdk.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import io.gallero.sdk.base.R

class FadeAnimationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {

        /**
         * Ceiling of the paint alpha on the 0–255 scale, so even at full fade the overlay stays
         * partly see-through.
         */
        const val MAX_ALPHA = 150

        /**
         * The animator counts over 0..ANIMATION_MAX_VALUE, and onDraw maps that range onto
         * 0..MAX_ALPHA.
         */
        const val ANIMATION_MAX_VALUE = 100
        const val ANIMATION_DURATION = 3000L
        const val ANIMATION_UNFADE_DURATION = 100L
        const val ANIMATION_LINEAR_DURATION = 500L

        private fun startFade(view: FadeAnimationView) {

            // Repeated start calls while a fade runs do not restart it; a running fade-out (the
            // only run of ANIMATION_UNFADE_DURATION) gives way to a new fade.
            if (!view.animator.isRunning || view.animator.duration == ANIMATION_UNFADE_DURATION) {

                // A bounce fade lasts 3000 ms and a linear fade 500 ms, so the flag changes both
                // the speed and the curve.
                view.animator.duration = if (view.useBounceInterpolator) ANIMATION_DURATION else ANIMATION_LINEAR_DURATION
                view.animator.setIntValues(0, ANIMATION_MAX_VALUE)
                view.animator.interpolator = if (view.useBounceInterpolator) view.bounceInterpolator else view.linearInterpolator
                view.animator.start()
            }
        }

        private fun stopFade(view: FadeAnimationView) {

            // Cancel leaves currentAlpha at the last value reached, so the fade-out below starts
            // from that level and the overlay does not jump.
            view.animator.cancel()

            if (view.currentAlpha > 0) {

                view.animator.duration = ANIMATION_UNFADE_DURATION
                view.animator.interpolator = view.linearInterpolator
                view.animator.setIntValues(view.currentAlpha, 0)
                view.animator.start()
            }
            view.invalidate()
        }

        private fun updateAlpha(view: FadeAnimationView, animation: ValueAnimator) {

            // While the view is not visible, animator values are dropped and currentAlpha keeps
            // its previous value.
            if (view.visibility == View.VISIBLE) {

                view.currentAlpha = animation.animatedValue as Int
                view.invalidate()
            }
        }
    }

    private var currentAlpha = 0
    private val animator: ValueAnimator
    /**
     * Width and height are still 0 at construction, so this starts empty until onMeasure or
     * onLayout resizes it.
     */
    private val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    private val bounceInterpolator = BounceInterpolator()
    private val linearInterpolator = LinearInterpolator()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    var useBounceInterpolator = true

    constructor(context: Context) : this(context, null)

    init {
        // The animator has no target object, so it only produces values; the update listener is
        // what applies them to the view.
        animator = ObjectAnimator.ofInt(ANIMATION_MAX_VALUE).apply {
            addUpdateListener {
                updateAlpha(this@FadeAnimationView, it)
            }
        }
        context.theme.obtainStyledAttributes(attrs, R.styleable.FadeAnimationView, 0, 0).apply {
            try {
                // If the attribute is absent, the view uses the bounce fade.
                useBounceInterpolator = getBoolean(R.styleable.FadeAnimationView_use_bounce_interpolator, true)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        if (currentAlpha > 0) {

            // Integer arithmetic: a currentAlpha of 100 gives 150, 50 gives 75, and 1 gives 1.
            paint.alpha = currentAlpha * MAX_ALPHA / ANIMATION_MAX_VALUE
            canvas.drawRect(bounds, paint)
        }
    }

    override fun onDetachedFromWindow() {

        super.onDetachedFromWindow()
        // Cancelling here stops updates and invalidate calls after the view leaves the window.
        animator.cancel()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        super.onLayout(changed, left, top, right, bottom)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    fun startProgressAnimation() {

        // Posting defers the fade to the view's message queue, so every animator change happens in
        // that order on the thread that handles the view.
        post { startFade(this) }
    }

    fun stopProgressAnimation() {

        post { stopFade(this) }
    }

    /**
     * Plays the fade once: the view darkens and clears again, as a shutter's flash.
     */
    fun playSelf() {

        startProgressAnimation()
        // The stop runs 100 ms after the start is posted, so the fade-in is cut short and fades
        // out from whatever level it reached.
        postDelayed({ stopFade(this) }, ANIMATION_UNFADE_DURATION)
    }
}
