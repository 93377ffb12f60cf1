/*
 * A full-screen blurred overlay for writing text to a HappyBubble: setting happyBubble shows its
 * cover and title, and text sent from the input panel goes through validateAndSend and then
 * submitContent, which hands the bubble and text to onSend. Showing and hiding run through
 * setMaskAlpha, which ties visibility to alpha and focuses the input once fully opaque.
 * setupInsetObserver calls it while the keyboard animates, so the overlay fades in as the keyboard
 * opens and out as it closes. While alpha is zero touches are not dispatched, and clicks on the
 * overlay itself are consumed.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieDrawable

import pdb.app.base.R
import pdb.app.base.inset.ImeDeferringInsetsAnimationCallback
import pdb.app.base.inset.InsetsObserver
import pdb.app.blur.BackdropVisualEffectConstraintLayout
import pdb.app.blur.FastBlurEffect
import pdb.app.profilebase.databinding.ViewHappyBubbleBinding
import pdb.app.repo.common.HappyBubble
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as PBDR

import unnamed.AppAlertDialog
import unnamed.DpConverter
import unnamed.GlideHolder
import unnamed.PullDimens
import unnamed.clipToCircle
import unnamed.fadeOut
import unnamed.getColorCompat
import unnamed.withAlpha

class HappyBubbleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : BackdropVisualEffectConstraintLayout(context, attributeSet, style) {


    /**
     * A null value only clears the field; the cover and title from the previous bubble stay on
     * screen.
     */
    var happyBubble: HappyBubble? = null
        set(value) {
            field = value
            if (value != null) {
                GlideHolder.setupGlide(this)
                    .load(value.image?.picURL)
                    .into(binding.ivCover)
                binding.tvTitle.text = value.title
            }
        }
    /**
     * Receives the current bubble and the text; it is not called while happyBubble is null.
     */
    var onSend: ((happyBubble: HappyBubble, content: String) -> Unit)? = null

    private val binding: ViewHappyBubbleBinding
    /**
     * Subtracted from the keyboard height before that height becomes bottom padding.
     */
    private var bottomInset = 0

    init {
        LayoutInflater.from(context).inflate(ProfileBaseR.layout.view_happy_bubble, this, true)
        simpleSize = 20f
        visualEffect = FastBlurEffect()
        setBackgroundColor(getColorCompat(context, R.color.bg_02).withAlpha(0.8f))
        // bind works on the children already inflated into this view above, so it has to come
        // after the inflate call.
        binding = ViewHappyBubbleBinding.bind(this)

        binding.apply {
            (ivClose.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Places the close button 12dp below the status bar so it is not drawn under it.
                topMargin = PullDimens.statusBarHeight() + DpConverter.dpToPx(12)
                ivClose.layoutParams = this
            }
            ivCover.apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.CENTER_CROP
                clipToCircle()
            }
            inputPanel.apply {
                // Turns off each optional input feature of the panel, leaving text entry and the
                // emoji list.
                actionIconEnable = false
                audioEnable = false
                gifEnable = false
                musicEnable = false
                promptEnable = false
                showSendImage = false
                sendImageEnable = false
                initEmojiList()

                binding.inputContainer.foreground =
                    ContextCompat.getDrawable(context, ProfileBaseR.drawable.fg_happy_bubble_input)
                binding.etChatInput.setHint(PBDR.string.happy_bubbles_input_hint_v2)
                // This is the panel's own onSend, not this view's (the types differ), so every
                // send from the panel passes the length check first.
                onSend = ::validateAndSend

            }
            ivClose.setOnClickListener(::onCloseClick)
        }

        // Starts hidden: alpha 0 also sets GONE until the keyboard animation raises it.
        setMaskAlpha(0f)
        // An empty listener still marks the overlay clickable, so taps on it do not reach views
        // behind it.
        setOnClickListener(::consumeClick)

        binding.lottieView.apply {
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
            // The background animation restarts forever from the moment the view is built.
            setAnimation("happy_bubble_bg.json")
            playAnimation()
        }
    }

    private fun onCloseClick(v: View) {
        binding.inputPanel.hideKeyboard()
        // Fades out directly only when no keyboard padding remains; otherwise hiding the keyboard
        // drives the fade through the inset callbacks.
        if (paddingBottom <= 0) {
            fadeOut {
                visibility = GONE
            }
        }
    }

    // Swallows clicks so they don't reach the views behind this overlay.
    private fun consumeClick(v: View) {
    }

    private fun onPromptClick(content: CharSequence, v: View) {
        // Continue in the too-short dialog sends the text anyway; any other action, such as
        // cancel, returns focus to the input for more editing.
        if (v.id == R.id.common_continue) {
            submitContent(content.toString())
        } else {
            binding.inputPanel.binding.etChatInput.requestFocus()
        }
    }

    private fun setMaskAlpha(alpha: Float) {
        this.alpha = alpha
        // Visibility follows alpha, so a fully transparent overlay drops out of layout.
        visibility = if (alpha > 0f) VISIBLE else GONE
        // The input takes focus only at full opacity, for example when the keyboard opening
        // animation completes.
        if (alpha >= 1f) {
            binding.inputPanel.apply {
                binding.etChatInput.requestFocus()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // At zero alpha the touch is reported unhandled so views underneath get it, even while
        // visibility is still VISIBLE.
        if (alpha <= 0f) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    // Content of 10 characters or fewer needs confirmation first; returns whether it was sent right away.
    fun validateAndSend(content: CharSequence): Boolean {
        // Length counts UTF-16 units, so an emoji may count as two; a 10-unit text opens the
        // dialog and returns false, while an 11-unit text is submitted at once and returns true.
        if (content.length <= 10) {
            AppAlertDialog(
                context,
                context.getString(PBDR.string.happy_bubble_content_too_short_title),
                context.getString(PBDR.string.happy_bubble_content_too_short_content),
                clickListener = { v -> onPromptClick(content, v) }
            )
                .addActionsArray(arrayOf(
                    AppAlertDialog.AlertAction(
                        R.id.common_continue,
                        context.getString(PBDR.string.happy_bubble_send_anyway),
                        getColorCompat(context, R.color.pbdgreen_04),
                        false
                    ),
                    AppAlertDialog.AlertAction(
                        R.id.common_cancel,
                        context.getString(PBDR.string.happy_bubble_editing_more),
                        getColorCompat(context, R.color.pbdgreen_04),
                        true
                    )
                ))
                .show()
        } else {
            submitContent(content.toString())
        }
        // The dialog path returns false even if the user later sends anyway, because that send
        // happens later through onPromptClick.
        return content.length > 10
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing window focus, such as when a dialog takes it, hides the keyboard.
        if (!hasWindowFocus) {
            hideInput()
        }
    }

    fun hideInput() {
        binding.inputPanel.hideKeyboard()
    }

    fun submitContent(content: String) {
        // The keyboard is hidden before the content is handed to onSend.
        binding.inputPanel.hideKeyboard()
        happyBubble?.let { bubble ->
            onSend?.invoke(bubble, content)
        }
    }

    /**
     * Makes the view visible, though alpha stays at 0, and ties the panel's text debounce to the
     * owner's lifecycle scope.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        visibility = VISIBLE
        binding.inputPanel.setupTextDebounce(lifecycleOwner.lifecycleScope)
    }

    // Follows the keyboard insets to lift the input and fade this overlay in and out.
    fun setupInsetObserver(windowRoot: View) {
        // These locals are captured and shared by all the listeners below for as long as the
        // observer lives.
        var navBarHeight = 0
        var isImeShowing = false
        var isImeShowOnStart = false
        // During the animation the mask alpha follows the callback's alpha when the keyboard was
        // hidden at the start and 1 - alpha when it was showing, so alpha 0.3 while closing gives
        // 0.7; the keyboard only counts as showing when taller than the nav bar, and padding is
        // the IME height minus bottomInset, never below 0.
        InsetsObserver(
            windowRoot,
            navBarChangedListener = { navBarHeight = it },
            imeChangedListener = {
                val bottom = (it.height(true) - bottomInset).coerceAtLeast(0)
                updatePadding(bottom = bottom)
                isImeShowing = it.height() > navBarHeight
                if (it.height() <= 0) {
                    // A zero-height IME means the keyboard is gone, so focus and padding are
                    // dropped and the panel sits back at the bottom.
                    binding.inputPanel.binding.etChatInput.clearFocus()
                    updatePadding(bottom = 0)
                }
            },
            animationDelegate = ImeDeferringInsetsAnimationCallback(
                progressListener = { imeHeight, alpha ->
                    val bottom = (imeHeight - bottomInset).coerceAtLeast(0)
                    updatePadding(bottom = bottom)
                    isImeShowing = imeHeight > navBarHeight
                    setMaskAlpha(if (isImeShowOnStart) 1f - alpha else alpha)
                },
                startListener = {
                    isImeShowOnStart = isImeShowing
                },
                endListener = {
                    if (!isImeShowing) {
                        // If the animation ends with the keyboard closed, leftover padding is
                        // cleared and the overlay hidden, with setMaskAlpha(0f) also setting GONE.
                        updatePadding(bottom = 0)
                        setMaskAlpha(0f)
                    }
                })
        )
    }

}
