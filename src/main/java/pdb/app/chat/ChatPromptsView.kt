/*
 * A slide-up panel of suggested chat prompts over a blurred backdrop, stacking a drag handle, a
 * prompt list wrapped in a StateLayout, and a shuffle button. Callers push data in through
 * setPrompts and setLoadState, and get events back through three nullable callbacks: shuffle,
 * prompt tap and swipe dismissal. Dragging down moves the panel's y with the finger, up to a cap.
 * animateVisibility slides the panel in or out by animating translationY, cancelling any slide
 * still running.
 */
package pdb.app.chat

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.LoadingTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectLinearLayout
import unnamed.AnimationInterpolators
import unnamed.FontWeight2
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import unnamed.getScreenHeight
import unnamed.withAlpha

class ChatPromptsView(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
    private val viewModel: ChatViewModel
) : BackdropVisualEffectLinearLayout(context, attributeSet, style) {

    private val promptsList = RecyclerView(context)
    private val shuffleButton = LoadingTextView(context)
    private val promptsAdapter = PromptsAdapter()
    private val stateLayout = StateLayout(context)
    /**
     * Painted in onDraw at 80% alpha to tint the blurred backdrop behind the prompts.
     */
    private val scrimColor = getColorCompat(context, R.color.bg_02).withAlpha(0.8f)
    /**
     * Kept so each animateVisibility call can cancel the previous slide, so two animators never
     * drive translationY at once.
     */
    private var currentAnimator: Animator? = null

    var onShuffleClick: (() -> Unit)? = null
    var onPromptClick: ((String?) -> Unit)? = null
    var onSwipeDismiss: (() -> Unit)? = null

    /**
     * Distance the finger must travel down before lifting dismisses the panel, instead of snapping
     * it back.
     */
    private val swipeThreshold = 10.dpToPxFloat(context)

    /**
     * Cap on how far the panel follows the finger: a 120dp drag still moves it only 50dp.
     */
    private val maxSwipeDistance = 50.dpToPxFloat(context)
    /**
     * Panel y at ACTION_DOWN, restored when a drag is cancelled or too short.
     */
    private var startY = 0f
    /**
     * Screen-space Y of the press, so the drag delta is unaffected by the panel itself moving
     * under the finger.
     */
    private var touchDownY = 0f

    init {
        clipToRoundedOutlineDp(cornerRadiusDp = 16)
        visualEffect = FastBlurEffect()
        simpleSize = 20f
        gravity = Gravity.CENTER
        orientation = VERTICAL

        // Drag handle: a 32x4dp bar drawn at 10% opacity.
        addView(
            View(context).apply {
                alpha = 0.1f
                setBackgroundResource(R.color.gray_01)
            },
            LayoutParams(32.dpToPx(context), 4.dpToPx(context)).apply {
                topMargin = 6.dpToPx(context)
                bottomMargin = 8.dp
                gravity = Gravity.CENTER_HORIZONTAL
            }
        )

        promptsList.id = pdb.app.chat.R.id.rvPrompts
        promptsList.layoutManager = LinearLayoutManager(context)
        promptsList.adapter = promptsAdapter

        // The list sits inside stateLayout, whose state setLoadState drives.
        stateLayout.addView(promptsList, LayoutParams(-1, -2))
        addView(stateLayout, LayoutParams(-1, -2))

        shuffleButton.run {
            textView.setCompoundDrawablesWithIntrinsicBounds(pdb.app.base.R.drawable.ic_shuffle_fill, 0, 0, 0)
            textView.setTextColor(getColorCompat(context, R.color.blue_bubble))
            textView.compoundDrawablePadding = 4.dp
            textView.gravity = Gravity.CENTER
            textView.text = context.getString(pdb.app.wording.R.string.common_shuffle).uppercase()
            val padding = 21.dp
            setPadding(padding, padding, padding, padding)
            textView.textSize = 14f
            textView.setFontWeight(FontWeight2.SemiBold)
            background = null
            setOnClickListener(::onShuffleButtonClick)
        }

        addView(shuffleButton, LayoutParams(-1, -2))

        promptsAdapter.run {
            callback = object : OnItemClickListener {
                override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                    // The adapter item is passed through as-is, which is why the callback takes a
                    // nullable String.
                    onPromptClick?.invoke(getItem(position))
                }
            }
        }

        // Retrying after an error requests prompts through the same callback as the shuffle
        // button.
        stateLayout.setOnErrorRetryClick { onShuffleClick?.invoke() }
    }

    private fun onShuffleButtonClick(view: View) {
        onShuffleClick?.invoke()
    }

    // Dragging down moves the panel with the finger; releasing past the threshold dismisses it
    @Suppress("ComplexCondition")
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownY = ev.rawY
                    startY = y
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = ev.rawY - touchDownY
                    // Upward drags are ignored, so the panel never rises above startY.
                    if (dy > 0) {
                        y = startY + dy.coerceAtMost(maxSwipeDistance)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Example at density 3: threshold is 30px, so pressing at rawY 500 and lifting
                    // at 530 is not over it and snaps back, while 531 dismisses. On dismiss, y is
                    // left as it is, and hiding is left to the callback.
                    if ((ev.rawY - touchDownY) > swipeThreshold) {
                        onSwipeDismiss?.invoke()
                    } else {
                        y = startY
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    y = startY
                }
            }
        }

        // Every event is still forwarded, so list scrolling and item taps keep working during a
        // drag.
        return super.dispatchTouchEvent(ev)
    }

    fun animateVisibility(visible: Boolean) {
        // Cancel comes before setting VISIBLE because cancelling a running hide fires its end
        // listener, which sets GONE.
        currentAnimator?.cancel()
        if (visible) {
            visibility = View.VISIBLE
            // Slides in from one screen height below its resting place up to translationY 0.
            currentAnimator = ObjectAnimator.ofFloat(
                this,
                TRANSLATION_Y,
                getScreenHeight().toFloat(),
                0f
            ).apply {
                duration = 350
                interpolator = AnimationInterpolators.defaultInterpolator()
                start()
            }
        } else {
            // Starting from the current translationY lets a hide that interrupts a show continue
            // from where the panel is.
            currentAnimator = ObjectAnimator.ofFloat(
                this,
                TRANSLATION_Y,
                translationY,
                getScreenHeight().toFloat()
            ).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    // GONE is applied only when the slide-out ends, so the panel stays visible
                    // while it moves off screen.
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                duration = 350
                interpolator = AnimationInterpolators.defaultInterpolator()
                start()
            }
        }
    }

    fun setLoadState(state: LoadState) {
        stateLayout.setState(state)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super so the scrim lies over the backdrop, and the child views then draw on
        // top of it.
        canvas.drawColor(scrimColor)
    }

    fun setPrompts(prompts: List<String>) {
        // Both item identity and item contents are compared by string equality.
        promptsAdapter.refresh(
            prompts,
            { _, _ -> true },
            { old, new -> old == new },
            { old, new -> old == new }
        )
    }
}
