/*
 * Draws a camera finder overlay: a tinted layer covers the whole view, a rounded window is cut out
 * of it, a stroke runs around the window, and an optional progress stroke (green unless recolored)
 * grows along the border while auto-snapping counts down. Geometry comes from a FinderCoreMath.
 * Size changes and setter calls queue recalculate, the math's delegate hands back insets, and
 * applyFinderInsets stores them as overlay paddings, resizes the placeholder children and rebuilds
 * the paints and rects used by dispatchDraw. Rects are cleared on every layout and rebuilt on the
 * next draw. Auto-snap callbacks drive two chained animators whose values, on a 0 to 1000 scale,
 * become a dash length along the finder path.
 */
package io.gallero.sdk.ui.camera

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets

import io.gallero.sdk.base.R
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.camera.IFinderView
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.geometry.AspectRatio

open class FinderOverlayView : FrameLayout,
    IFinderView,
    IAutoSnappingController.AutoSnappingStateListener {
    /**
     * Every IFinderView getter and setter below goes through this property, so a subclass that
     * overrides it redirects all finder geometry. The XML-configured instance stays in
     * baseFinderMath.
     */
    open val finderMath: FinderCoreMath
        get() = baseFinderMath
    private val baseFinderMath: FinderCoreMath

    @JvmField
    internal var autoSnapProgress = 0
    /**
     * Rebuilt by initPaintAndRect. It is only measured with PathMeasure to get the perimeter
     * length for the dash. The progress itself is drawn on finderRect.
     */
    private var finderPath: Path? = null

    var finderPlaceholderView: View? = null
    /**
     * Enables the autosnapping progress animation.
     * @see setAutoSnappingProgressStrokeWidth
     * @see setAutoSnappingProgressStrokeColor
     */
    var autoSnapProgressEnabled: Boolean = false
        set(value) {
            // Cancelling a ValueAnimator also fires onAnimationEnd, and the field is still true at
            // this point. The first cancel can therefore start the loop animator, and the second
            // cancel stops it again, so the order of the two calls matters.
            if (!value) {
                autoSnapAnimator.cancel()
                autoSnapLoopAnimator.cancel()
            }
            field = value
        }
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint()
    /**
     * Once attached, finderMath holds this delegate. The insets it receives are applied through
     * post, so the view updates happen on the UI thread after the current message.
     */
    open val onRecalculateDelegate: FinderMathRecalculateDelegate =
        FinderMathRecalculateDelegate { calculatedInset ->
            post { applyFinderInsets(calculatedInset) }
        }

    private val autoSnappingProgressPaint: Paint
    private val cornerPathEffect: CornerPathEffect
    private val autoSnapAnimator: ValueAnimator
    private val autoSnapLoopAnimator: ValueAnimator
    var topPlaceholderView: View? = null
    var bottomPlaceholderView: View? = null

    var overlayTopPadding = 0
    var overlayBottomPadding = 0
    var overlayLeftPadding = 0
    var overlayRightPadding = 0
    /**
     * Color.WHITE as an int is -1, the same value the constructor passes as the missing-attribute
     * default. Both an absent attribute and an explicit white therefore end up as the resource
     * default color.
     */
    private var overlayColor = Color.WHITE
    private var strokeColor = Color.WHITE
    private var cornerRadius = 0f
    /**
     * -1 marks "not set". The constructor replaces it with the attribute or the default dimension.
     * Units are pixels before scaleX is applied.
     */
    var strokeWidth = -1f
    /**
     * Both rects are null after every layout and are rebuilt lazily in dispatchDraw, so they
     * always match the current width, height and paddings.
     */
    private var finderRect: RectF? = null
    private var overlayRect: RectF? = null

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        // The same styleable is read twice, once here for the math and once below for colors and
        // sizes. Each TypedArray is recycled right after use.
        baseFinderMath = FinderCoreMath().also {
            val typedArray =
                context.theme.obtainStyledAttributes(attr, R.styleable.FinderOverlayView, 0, 0)
            initFinderMathFromXml(typedArray, it)
            typedArray.recycle()
        }

        val paint = Paint()
        paint.color = Color.GREEN
        paint.style = Paint.Style.STROKE
        paint.strokeWidth =
            resources.getDimension(R.dimen.polygon_autosnap_stroke_width)
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE
        autoSnappingProgressPaint = paint
        cornerPathEffect = CornerPathEffect(0f)

        // The first phase ends at 900, which is 90% of the border. Its duration is set to the
        // auto-snap countdown in startAutoSnapAnimation, so the border is nearly full when the
        // snap is due.
        autoSnapAnimator =
            ObjectAnimator.ofInt(900).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator -> onAutoSnapProgressUpdate(animator) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        // Chains the second phase only if it is not already running and the
                        // feature is still on. This also runs when the animator is cancelled.
                        if (!autoSnapLoopAnimator.isRunning && autoSnapProgressEnabled) {
                            autoSnapLoopAnimator.start()
                        }
                    }

                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
            }

        // The second phase creeps from 900 to 1000 over 3 seconds, and the decelerate curve slows
        // it as it nears the full border.
        autoSnapLoopAnimator = ObjectAnimator.ofInt(
            900,
            1000
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = 3000
            addUpdateListener { animator -> onAutoSnapLoopUpdate(animator) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    // Queues a FinderOverlayRedrawTask for this view once the loop ends or is
                    // cancelled.
                    post(FinderOverlayRedrawTask(this@FinderOverlayView))
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
        foregroundGravity = Gravity.CENTER_VERTICAL
        val typedArray =
            context.theme.obtainStyledAttributes(attr, R.styleable.FinderOverlayView, 0, 0)
        try {
            // getDimensionPixelSize and getColor return the -1 default when an attribute is
            // missing, and each value then falls back to its resource default. A real stroke width
            // or radius of -1 cannot come from XML.
            overlayColor = typedArray.getColor(R.styleable.FinderOverlayView_overlay_color, -1)
            if (overlayColor == Color.WHITE) {
                overlayColor =
                    ContextCompat.getColor(context, R.color.default_finder_overlay_color)
            }
            strokeColor = typedArray.getColor(R.styleable.FinderOverlayView_overlay_stroke_color, -1)
            if (strokeColor == Color.WHITE) {
                strokeColor =
                    ContextCompat.getColor(context, R.color.default_finder_overlay_stroke_color)
            }
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_stroke_width, -1)
                .toFloat()
            if (strokeWidth == -1f) {
                strokeWidth =
                    resources.getDimensionPixelSize(R.dimen.default_finder_stroke_width)
                        .toFloat()
            }
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_sbsdk_corner_radius, -1)
                .toFloat()
            if (cornerRadius == -1f) {
                cornerRadius =
                    resources.getDimensionPixelSize(R.dimen.default_finder_corner_radius)
                        .toFloat()
            }
        } finally {
            typedArray.recycle()
        }
        clearPaint.color = Color.TRANSPARENT
        // SRC_OUT keeps the source only where the destination is empty. Drawing a transparent
        // color with it over the overlay leaves zero alpha, which punches a see-through hole in
        // the saved layer.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // The rects are null after every onLayout and before the first draw, so they are
        // recomputed here from the current size.
        if (overlayRect == null || finderRect == null) {
            initPaintAndRect()
        }
        finderRect?.let { finderRect ->
            overlayRect?.let { overlayRect ->
                canvas.saveLayer(overlayRect, null)
                canvas.drawRect(overlayRect, overlayPaint)
                // Draw the finder area we want to see through
                canvas.drawRoundRect(
                    finderRect,
                    cornerRadius / scaleX, cornerRadius / scaleX,
                    clearPaint
                )

                canvas.drawRoundRect(
                    finderRect,
                    cornerRadius / scaleX, cornerRadius / scaleX,
                    strokePaint
                )
                // The dash path effect set by the animator updates decides how much of this
                // rounded rect appears. A zero progress would still draw a dot, so it is skipped.
                if (autoSnapProgressEnabled && autoSnapProgress > 0) {
                    // Draw the auto-snapping progress along the finder border.
                    canvas.drawRoundRect(
                        finderRect,
                        cornerRadius / scaleX, cornerRadius / scaleX,
                        autoSnappingProgressPaint
                    )
                }

                canvas.restore()
            }
        }
        // Children such as the placeholders are drawn after the overlay, so they sit on top of the
        // tinted area.
        super.dispatchDraw(canvas)
    }

    override fun onAutoSnappingCanceled() {
        stopAutoSnapping()
    }

    override fun onAutoSnappingFinished() {
        stopAutoSnapping()
    }

    override fun onAutoSnappingIn(milliseconds: Long) {
        // Posted so the animator starts on the UI thread regardless of which thread the controller
        // calls from.
        post { startAutoSnapAnimation(milliseconds) }
    }


    /**
     * @hide
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Connects the math's result callback to this view. Insets computed before attachment are
        // not routed here.
        finderMath.onRecalculateDelegate = onRecalculateDelegate
        if (topPlaceholderView == null) {
            // findViewById also searches descendants, so placeholders declared as XML children are
            // picked up and then re-added with finder layout params.
            topPlaceholderView = findViewById(R.id.finder_top_placeholder)
        }
        if (bottomPlaceholderView == null) {
            bottomPlaceholderView = findViewById(R.id.finder_bottom_placeholder)
        }
        if (finderPlaceholderView == null) {
            finderPlaceholderView = findViewById(R.id.finder_center_placeholder)
        }
        addPlaceholders(
            topPlaceholderView,
            bottomPlaceholderView,
            finderPlaceholderView
        )
    }

    public override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // reset rects
        overlayRect = null
        // Forces dispatchDraw to rebuild both rects for the new bounds.
        finderRect = null
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // An old size of 0 means this is the first size. The camera parameters are then seeded
        // with the full view size (skipped in the layout editor). Later changes only recalculate
        // the insets.
        if (oldh != 0 && oldw != 0) { //isLaidOut
            recalculate()
        } else {
            if (!isInEditMode) {
                finderMath.setCameraParameters(w, h, CameraPreviewMode.FILL_IN)
            }
        }
    }

    override fun setScaleX(scaleX: Float) {
        super.setScaleX(scaleX)
        initPaintAndRect()
        invalidate()
    }

    override fun setScaleY(scaleY: Float) {
        super.setScaleY(scaleY)
        initPaintAndRect()
        invalidate()
    }

    fun recalculate() {
        calculateFinderViewSize()
    }

    open fun calculateFinderViewSize() {
        // Uses the measured size, so it gives meaningful insets only after a measure pass. That is
        // why setters post it instead of calling it directly.
        finderMath.calculateInsets(measuredWidth, measuredHeight)
    }

    fun initFinderMathFromXml(typedArray: TypedArray, finderMath: FinderCoreMath) {
        // A missing min padding falls back to the default dimension and is applied equally to all
        // four finder insets. The other attributes keep whatever the math already holds when
        // missing.
        var padding =
            typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_min_padding, -1)
        if (padding == -1) {
            padding = resources.getDimensionPixelSize(R.dimen.default_min_finder_padding)
        }
        finderMath.finderInsets = Insets.of(
            padding,
            padding,
            padding,
            padding
        )

        val fixedWidth = typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_width, -1)
        finderMath.fixedFinderWidthInPx =
            if (fixedWidth == -1) finderMath.fixedFinderWidthInPx else fixedWidth
        val fixedHeight =
            typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_height, -1)
        finderMath.fixedFinderHeightInPx =
            if (fixedHeight == -1) finderMath.fixedFinderHeightInPx else fixedHeight
        val maxWidth = typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_max_width, -1)
        finderMath.targetMaxWidth =
            if (maxWidth == -1) finderMath.targetMaxWidth else maxWidth
        val maxHeight =
            typedArray.getDimensionPixelSize(R.styleable.FinderOverlayView_max_height, -1)
        finderMath.targetMaxHeight =
            if (maxHeight == -1) finderMath.targetMaxHeight else maxHeight
    }

    open fun resizeContentViews() {
        // Posted so measuredHeight and the layout params reflect the latest pass. The cast
        // requires FrameLayout params, which addPlaceholders assigns.
        post {
            val safeAreaInsets = getSafeAreaInsets()
            finderPlaceholderView?.run {
                val params = layoutParams as LayoutParams
                // Half the stroke width is added to each margin so the center placeholder sits
                // inside the stroke. For example, height 1000, top 100, bottom 200 and stroke 4
                // give topMargin 102 and height 696, spanning 102 to 798 like finderRect.
                val side = (strokeWidth / 2).toInt()
                params.topMargin = overlayTopPadding + side
                params.marginStart = overlayLeftPadding + side
                params.marginEnd = overlayRightPadding + side
                params.bottomMargin = overlayBottomPadding + side
                params.height =
                    this@FinderOverlayView.measuredHeight - overlayBottomPadding - overlayTopPadding - strokeWidth.toInt()
                layoutParams = params
            }

            topPlaceholderView?.run {
                val params = layoutParams as LayoutParams
                // The top placeholder fills the band between the safe area and the finder. Padding
                // 100 with a safe top of 24 gives margin 24 and height 76.
                params.topMargin = safeAreaInsets.top
                params.height = overlayTopPadding - safeAreaInsets.top
                layoutParams = params
            }

            bottomPlaceholderView?.run {
                val params = layoutParams as LayoutParams
                // Mirrors the top case from the bottom edge, filling the band between the bottom
                // safe area and the finder.
                params.bottomMargin = safeAreaInsets.bottom
                params.height = overlayBottomPadding - safeAreaInsets.bottom
                layoutParams = params
            }
        }
    }

    /**
     *
     * Call this method to add a placeholder views like buttons on the edges of the finder view
     */
    fun addPlaceholders(
        topPlaceholder: View? = null,
        bottomPlaceholder: View? = null,
        centerPlaceholder: View? = null
    ) {
        topPlaceholder?.let {
            // Removing first makes re-adding an existing child not throw, and the view becomes the
            // last child, drawn above the others. A view that still belongs to another parent
            // would make addView throw.
            removeView(it)
            // Clearing the layout transition stops the remove and add from animating.
            layoutTransition = null
            it.isClickable = false
            addView(it)
            // Height 0 is a placeholder value. resizeContentViews sets the real height and margins
            // once recalculated insets arrive.
            val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            it.layoutParams = params
            it.requestLayout()
        }
        bottomPlaceholder?.let {
            removeView(it)
            layoutTransition = null
            it.isClickable = false
            addView(it)
            val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            it.layoutParams = params
            it.requestLayout()
        }
        centerPlaceholder?.let {
            removeView(it)
            layoutTransition = null
            it.isClickable = false
            addView(it)
            val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            // With no gravity, the center view is positioned only by the margins that
            // resizeContentViews sets.
            params.gravity = Gravity.NO_GRAVITY
            it.layoutParams = params
            it.requestLayout()
        }

        // Posted so the recalculation runs after the added views have been laid out.
        post(this::recalculate)
    }

    fun initPaintAndRect() {
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND
        // Divided by scaleX so the visible stroke width stays constant when the view is scaled.
        strokePaint.strokeWidth = strokeWidth / scaleX
        overlayPaint.color = overlayColor
        // Used to cutout the semi transparent layer for partially visible finder edges
        val side = strokeWidth / 2

        // Each edge is inset by padding plus half the stroke, so the stroke's outer edge lands
        // exactly on the padding. With width 1080, side paddings 40 and stroke 6, the rect spans
        // 43 to 1037.
        val left = overlayLeftPadding + side
        val right = overlayRightPadding + side
        val top = overlayTopPadding + side
        val bottom = overlayBottomPadding + side
        finderRect =  RectF(
            left,
            top,
            width - right,
            height - bottom
        )
        // A sharp-cornered rectangle with the same corners as finderRect, closed so PathMeasure
        // reports the full perimeter.
        finderPath = Path()
        finderPath?.moveTo(left, top)
        finderPath?.lineTo(width - right, top)
        finderPath?.lineTo(width - right, height - bottom)
        finderPath?.lineTo(left, height - bottom)
        finderPath?.lineTo(left, top)
        finderPath?.close()
        overlayRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    /**
     * Applies new insets to the overlay and layouts placeholders according to them
     */
    private fun applyFinderInsets(insets: Insets) {
        overlayTopPadding = insets.top
        overlayBottomPadding = insets.bottom
        overlayLeftPadding = insets.left
        overlayRightPadding = insets.right
        // resizeContentViews posts its work, so the placeholders resize on a later message, while
        // the paints and rects update immediately.
        resizeContentViews()
        initPaintAndRect()
        invalidate()
    }

    fun stopAutoSnapping() {
        // Posted so the cancel calls and the reset reach the animators on the UI thread.
        // autoSnapAnimator is cancelled first because its end callback can start the loop.
        post {
            autoSnapAnimator.cancel()
            autoSnapLoopAnimator.cancel()
            // Resetting to 0 makes dispatchDraw skip the progress stroke on the next frame.
            autoSnapProgress = 0
            invalidate()
        }
    }

    private fun onAutoSnapProgressUpdate(animator: ValueAnimator) {
        // Updates are ignored while the view is hidden or the feature is off, so the last progress
        // value and path effect stay as they were.
        if (visibility == VISIBLE && autoSnapProgressEnabled) {
            autoSnapProgress = animator.animatedValue as Int

            finderPath?.run {
                val path = PathMeasure(this, false)
                val total = path.length
                // The value is turned into a fraction of the perimeter. On a 2000 px path, 450
                // gives a 900 px dash.
                val t = autoSnapProgress / 1000f
                val progress = total * t

                if (autoSnapProgress > 0) {
                    // The intervals draw the first progress pixels and then leave a gap as long as
                    // the whole path, so only one leading dash is visible. The corner effect is
                    // composed after the dash.
                    autoSnappingProgressPaint.pathEffect = ComposePathEffect(
                        DashPathEffect(
                            floatArrayOf(progress, total), 0f
                        ),
                        cornerPathEffect
                    )
                }
                invalidate()
            }
        }
    }

    private fun onAutoSnapLoopUpdate(animator: ValueAnimator) {
        // Same conversion as the first phase, but values only run from 900 to 1000, so the dash
        // grows from 90% to the full perimeter.
        if (visibility == VISIBLE && autoSnapProgressEnabled) {
            autoSnapProgress = animator.animatedValue as Int

            finderPath?.run {
                val path = PathMeasure(this, false)
                val total = path.length
                val t = autoSnapProgress / 1000f
                val progress = total * t

                if (autoSnapProgress > 0) {
                    autoSnappingProgressPaint.pathEffect = ComposePathEffect(
                        DashPathEffect(
                            floatArrayOf(progress, total), 0f
                        ),
                        cornerPathEffect
                    )
                }
                invalidate()
            }
        }
    }

    private fun startAutoSnapAnimation(milliseconds: Long) {
        // A countdown that arrives while either phase is running, or while the feature is off, is
        // ignored. The first phase's duration equals the countdown length.
        if (!autoSnapAnimator.isRunning && !autoSnapLoopAnimator.isRunning && autoSnapProgressEnabled) {
            autoSnapAnimator.duration = milliseconds
            autoSnapAnimator.start()
        }
    }

    // MARK: - IFinderView methods
    override fun getFinderCoreMath(): IFinderCoreMath = finderMath

    fun getFinderInsets(): Insets = finderMath.finderInsets

    fun getFixedFinderHeightInPx(): Int = finderMath.fixedFinderHeightInPx

    fun getFixedFinderWidthInPx(): Int = finderMath.fixedFinderWidthInPx

    fun getHorizontalAlignment(): FinderAlignment.Horizontal = finderMath.horizontalAlignment

    /**
     * A null list stored in the math is returned as an empty list.
     */
    fun getRequiredAspectRatios(): List<AspectRatio> = finderMath.requiredAspectRatiosInternal.orEmpty()

    fun getSafeAreaInsets(): Insets = finderMath.safeAreaInsets

    fun getSumInsets(): Insets = finderMath.sumInsets

    open fun getTargetMaxHeight(): Int = finderMath.targetMaxHeight

    open fun getTargetMaxWidth(): Int = finderMath.targetMaxWidth

    fun getVerticalAlignment(): FinderAlignment.Vertical = finderMath.verticalAlignment

    fun setFinderInset(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    ) {
        // Null arguments keep the current value of that side. For example, setFinderInset(top =
        // 50) changes only the top inset.
        val finderInsets = getFinderInsets()
        setFinderInsets(
            Insets.of(
                left ?: finderInsets.left,
                top ?: finderInsets.top,
                right ?: finderInsets.right,
                bottom ?: finderInsets.bottom
            )
        )
    }

    fun setFinderInsets(value: Insets) {
        finderMath.finderInsets = value
        // The new insets take effect only after the posted recalculate returns insets through the
        // delegate.
        post(this::recalculate)
    }

    fun setFinderMinPadding(padding: Int) {
        // setFinderInsets already queues one recalculation, and the line below queues another.
        setFinderInsets(
            Insets.of(
                padding,
                padding,
                padding,
                padding
            )
        )
        post(this::recalculate)
    }

    fun setFixedFinderHeight(fixedFinderHeight: Int) {
        // Unlike setFixedFinderHeightInPx, this also queues a recalculation so the finder is
        // resized.
        setFixedFinderHeightInPx(fixedFinderHeight)
        post(this::recalculate)
    }

    fun setFixedFinderHeightInPx(value: Int) {
        // Stores the value only. No recalculation is queued, so the change shows up at the next
        // recalculate.
        finderMath.fixedFinderHeightInPx = value
    }

    fun setFixedFinderWidth(fixedFinderWidth: Int) {
        setFixedFinderWidthInPx(fixedFinderWidth)
        post(this::recalculate)
    }

    fun setFixedFinderWidthInPx(value: Int) {
        // Stores the value only. The finder does not resize until something triggers recalculate.
        finderMath.fixedFinderWidthInPx = value
    }

    fun setHorizontalAlignment(value: FinderAlignment.Horizontal) {
        finderMath.horizontalAlignment = value
        post(this::recalculate)
    }

    fun setVerticalAlignment(value: FinderAlignment.Vertical) {
        finderMath.verticalAlignment = value
        post(this::recalculate)
    }

    open fun setTargetMaxHeight(value: Int) {
        finderMath.targetMaxHeight = value
        post(this::recalculate)
    }

    open fun setTargetMaxWidth(value: Int) {
        finderMath.targetMaxWidth = value
        post(this::recalculate)
    }

    fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>) {
        // The list is stored as given and recalculated later, so changes made to it before the
        // posted call also take effect.
        finderMath.requiredAspectRatiosInternal = requiredAspectRatios
        post(this::recalculate)
    }

    fun setSafeAreaInset(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    ) {
        // Null arguments keep the current safe-area side. Only given sides change.
        val safeAreaInsets = getSafeAreaInsets()
        setSafeAreaInsets(
            Insets.of(
                left ?: safeAreaInsets.left,
                top ?: safeAreaInsets.top,
                right ?: safeAreaInsets.right,
                bottom ?: safeAreaInsets.bottom
            )
        )
    }

    fun setSafeAreaInsets(value: Insets) {
        // Safe-area insets also set the top and bottom placeholder margins once resizeContentViews
        // runs again.
        finderMath.safeAreaInsets = value
        post(this::recalculate)
    }

    fun setOverlayColor(overlayColor: Int) {
        this.overlayColor = overlayColor
        // The paint reads overlayColor only in initPaintAndRect, so it must be called before the
        // redraw.
        initPaintAndRect()
        invalidate()
    }

    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        initPaintAndRect()
        invalidate()
    }

    fun setCornerRadius(radius: Int) {
        // The radius is stored in pixels and divided by scaleX at draw time.
        cornerRadius = radius.toFloat()
        initPaintAndRect()
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        // Changing the stroke also moves finderRect inward or outward, because its edges use half
        // the stroke width.
        this.strokeWidth = strokeWidth.toFloat()
        initPaintAndRect()
        invalidate()
    }

    fun setAutoSnappingProgressStrokeWidth(strokeWidth: Int) {
        autoSnappingProgressPaint.strokeWidth = strokeWidth.toFloat()
        // postInvalidate can be called from any thread. The new width shows on the next frame that
        // draws progress.
        postInvalidate()
    }

    fun setAutoSnappingProgressStrokeColor(strokeColor: Int) {
        autoSnappingProgressPaint.color = strokeColor
        postInvalidate()
    }

    fun setTopPlaceholder(view: View) {
        // The old view is detached before the new one is added, so only one top placeholder
        // remains.
        topPlaceholderView?.let {
            removeView(it)
        }
        topPlaceholderView = view
        addPlaceholders(topPlaceholder = view)
    }

    fun setBottomPlaceholder(view: View) {
        bottomPlaceholderView?.let {
            removeView(it)
        }
        bottomPlaceholderView = view
        // Only the bottom argument is passed, so the other placeholders are left as they are.
        addPlaceholders(bottomPlaceholder = view)
    }

    fun setFinderPlaceholder(view: View) {
        finderPlaceholderView?.let {
            removeView(it)
        }
        finderPlaceholderView = view
        // Only the center argument is passed, so the top and bottom placeholders are left as they
        // are.
        addPlaceholders(centerPlaceholder = view)
    }

    companion object

}
