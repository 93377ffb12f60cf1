/*
 * Builds a full-screen guide overlay that dims the screen behind a blurred backdrop and walks
 * through a list of Step entries, one at a time. setSteps stores the steps and shows the first,
 * and attachTo adds the overlay to a root view and stores the callback. showStep waits on the
 * step's target view, then records its on-screen rect, snapshot and corner radius for
 * dispatchDraw. It also places the step's content view using the step's own layout lambda. Each
 * click on the content reports the step's tag, then either advances to the next step or removes
 * the overlay.
 */
package pdb.app.base.wigets.guide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectFrameLayout
import unnamed.AppUtils
import unnamed.ClickActionBinder
import unnamed.captureBitmap
import unnamed.removeFromParent

class GuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : BackdropVisualEffectFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shared by every step's content view. It reports the current tag before moving on. With three
     * steps, clicks at index 0 and 1 show the next step, and a click at index 2 drops the target
     * listener and removes the overlay.
     */
    private val clickListener = OnClickListener {
        action?.invoke(steps[currentIndex].tag)
        if (currentIndex < (steps.size - 1)) {
            showStep(++currentIndex)
        } else {
            releaseTargetListener()
            removeFromParent()
        }
    }
    /**
     * Set by attachTo and cleared when the last step's target leaves the window. clickListener
     * skips the call while it is null.
     */
    private var action: ((String) -> Unit)? = null
    private val steps = arrayListOf<Step>()
    private var highlightBitmap: Bitmap? = null
    private var currentIndex = 0
    /**
     * Keeps the attach listener and the view it was added to, so releaseTargetListener can remove
     * it before the next step or on finish.
     */
    private var targetListener: Pair<View, OnAttachStateChangeListener>? = null

    private fun releaseTargetListener() {
        targetListener?.let { (view, listener) -> view.removeOnAttachStateChangeListener(listener) }
        targetListener = null
    }
    /**
     * 204 of 255 alpha gives a black mask at about 80% opacity.
     */
    private val maskColor = ColorUtils.setAlphaComponent(Color.BLACK, 204)
    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val targetRect = Rect()
    /**
     * A value below zero means no hole is cut in the mask.
     */
    private var cornerRadius = -1f

    init {
        visualEffect = FastBlurEffect()
        simpleSize = 12f
        // Handles taps on the dimmed area outside the content. An overlay with no content is
        // simply removed, and content that asks for fullClickSpace receives the tap as if it were
        // clicked.
        setOnClickListener {
            if (childCount <= 0) {
                removeFromParent()
                return@setOnClickListener
            }
            val step = steps.getOrNull(currentIndex)?.content as? TextArrowGuideView
            if (step?.fullClickSpace == true) {
                step.performClick()
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Dim the whole view, then clear a rounded hole over the target when cropping
        val ints = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        try {
            paint.color = maskColor
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)

            if (cornerRadius >= 0) {
                paint.xfermode = clearMode
                paint.color = Color.WHITE
                // A crop radius of half the rect's height gives a pill shape. A 40 px tall target
                // gets a radius of 20.
                canvas.drawRoundRect(
                    targetRect.left.toFloat(),
                    targetRect.top.toFloat(),
                    targetRect.right.toFloat(),
                    targetRect.bottom.toFloat(),
                    cornerRadius,
                    cornerRadius,
                    paint
                )
                paint.xfermode = null
            }
        } finally {
            canvas.restoreToCount(ints)
        }
        // Children and the target snapshot are drawn after the layer is restored, so they stay
        // above the dimming.
        super.dispatchDraw(canvas)
        val bitmap = highlightBitmap
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, targetRect, paint)
        }
    }

    /**
     * Rejects an empty list, then restarts from index 0 and shows it at once.
     */
    fun setSteps(steps: List<Step>) = apply {
        if (steps.isEmpty()) {
            throw IllegalArgumentException("Don't empty steps!!!")
        }
        currentIndex = 0
        this.steps.clear()
        this.steps.addAll(steps)
        showStep(currentIndex)
    }

    fun attachTo(root: ViewGroup, action: (String) -> Unit) = apply {
        // In a ConstraintLayout, a 0×0 size with all four parent constraints stretches the overlay
        // to the parent's bounds. Other parents get MATCH_PARENT.
        val layout = if (root is androidx.constraintlayout.widget.ConstraintLayout) {
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0).apply {
                topToTop = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                startToStart =
                    androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom =
                    androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
            }
        } else {
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        this.action = action
        root.addView(this, layout)
        // A large Z raises the overlay above sibling views that have their own elevation.
        translationZ = 2000f
    }

    fun showStep(index: Int) {
        // Clears the previous step's content and listener before the new step is set up.
        removeAllViews()
        releaseTargetListener()
        val step = steps[index]
        // Runs on the target's message queue, so the target has been laid out when its rect and
        // bitmap are read. A failed capture leaves no bitmap.
        val showGuide = Runnable {
            highlightBitmap = runCatching { step.target.captureBitmap() }.getOrNull()
            step.target.getGlobalVisibleRect(targetRect)
            cornerRadius = if (step.crop) targetRect.height() / 2f else -1f
            if (step.content is ClickActionBinder) {
                step.content.setClickAction(clickListener)
            } else {
                step.content.setOnClickListener(clickListener)
            }
            // The content is 60% of the screen width, for example 648 px on a 1080 px wide screen.
            // The step's layout lambda then places it relative to targetRect.
            val layout = FrameLayout.LayoutParams(
                (AppUtils.screenWidth * 0.6).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            step.layout(layout, targetRect)
            addView(step.content, layout)
        }
        val target = step.target
        if (!target.isAttachedToWindow) {
            if (parent != null) target.removeCallbacks(showGuide)
        } else {
            // When the target leaves the window, the overlay removes itself and cancels the
            // pending runnable. If this was the last step, it also drops the steps and the
            // callback.
            val listener = object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    target.post(showGuide)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    removeFromParent()
                    target.removeOnAttachStateChangeListener(this)
                    target.removeCallbacks(showGuide)
                    if (step == steps.lastOrNull()) {
                        steps.clear()
                        action = null
                    }
                }
            }
            target.addOnAttachStateChangeListener(listener)
            targetListener = target to listener
        }
        target.post(showGuide)
    }

    /**
     * tag is passed to the callback when this step is clicked. target is the highlighted view,
     * content is the view shown, crop cuts a pill-shaped hole, and layout positions content from
     * the target's rect.
     */
    data class Step(
        val tag: String,
        val target: View,
        val content: View,
        val crop: Boolean = false,
        val layout: (lp: FrameLayout.LayoutParams, targetRect: Rect) -> Unit
    )

}
