/*
 * Builds a full-screen overlay from four stacked layers, drawn bottom to top: a blurred backdrop,
 * a half-transparent black mask, a vertically centred column of text and buttons, and a
 * ComposeView. The column starts with a title, a white pill-shaped primary button and a
 * background-less secondary button. A top image and an extra action title can be inserted into it
 * later. Both are built lazily, and each is placed at a fixed child index, so where it lands
 * depends on what the column already holds. Callers fill the texts, attach callbacks through
 * setActionClickListeners and toggle parts of the column. A primary tap also restarts a background
 * pulse held in animator.
 */
package pdb.app.user.irl

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectView
import unnamed.ColorUtils2
import unnamed.FontWeight2
import unnamed.RoundedGradientDrawable
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpInt
import unnamed.getColorCompat
import unnamed.setTextAndVisibility
import unnamed.startBackgroundPulse

class PlayerOverlayActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Exposed so callers can adjust the backdrop. Its sample size starts at BLUR_RADIUS and can be
     * changed later through setBlurSample.
     */
    val blurView: BackdropVisualEffectView = BackdropVisualEffectView(context)
    /**
     * Added as the last child, so it draws above every other layer and is offered touches before
     * them.
     */
    val composeView: ComposeView = ComposeView(context)

    val tvTitle: PBDTextView
    val tvPrimaryAction: PBDTextView
    val tvSecondaryAction: PBDTextView

    /**
     * Stays null until createTopImageView builds it, and is reused by later calls.
     */
    var topImageView: PDBImageView? = null
    /**
     * Created once by addActionTitle, which fixes its position at that time. Later calls only
     * change its text.
     */
    var actionTitle: PBDTextView? = null
        private set

    private val container: LinearLayout = LinearLayout(context)
    /**
     * Holds the pulse started by the last primary tap, so the next tap can cancel it first.
     */
    private var animator: Animator? = null

    init {
        // Setting a listener makes the overlay clickable. Taps on its empty areas are therefore
        // consumed here and ignored, instead of reaching views underneath.
        setOnClickListener { onRootClick(it) }
        blurView.setSampleSize(BLUR_RADIUS)
        blurView.setVisualEffect(FastBlurEffect())
        addView(blurView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Added after blurView, so this 50%-alpha black layer darkens the blurred backdrop.
        View(context).apply {
            setBackgroundColor(ColorUtils2.withAlpha(Color.BLACK, 0.5f))
        }.also { maskView ->
            addView(maskView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        container.orientation = LinearLayout.VERTICAL

        // Starts as child 0 of container and moves to index 1 once createTopImageView inserts the
        // image at index 0.
        tvTitle = PBDTextView(context).apply {
            setTextSize(24f)
            gravity = Gravity.CENTER
            setFontWeight(FontWeight2.SemiBold)
            setTextColor(context.getColorCompat(R.color.solid_white_100))
            container.addView(this, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = 48.dpInt
                marginEnd = 48.dpInt
            })
        }

        tvPrimaryAction = PBDTextView(context).apply {
            id = pdb.app.user.R.id.tvPrimaryAction
            setTextSize(16f)
            setFontWeight(FontWeight2.SemiBold)
            setTextColor(context.getColorCompat(R.color.black))
            updatePadding(top = 14.dpInt, bottom = 14.dpInt)
            gravity = Gravity.CENTER
            // White rounded background with a 24dp radius. setVisibleState changes its alpha, and
            // setPrimaryBackground replaces it.
            background = RoundedGradientDrawable(
                context.getColorCompat(R.color.solid_white_100),
                24.dp.toFloat()
            )
            container.addView(this, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 48.dpInt
                marginStart = 68.dpInt
                marginEnd = 68.dpInt
            })
        }
        tvSecondaryAction = PBDTextView(context).apply {
            setTextSize(16f)
            setFontWeight(FontWeight2.SemiBold)
            setTextColor(context.getColorCompat(R.color.solid_white_75))
            updatePadding(top = 14.dpInt, bottom = 14.dpInt)
            gravity = Gravity.CENTER
            // Shows only text unless setSecondaryBg supplies a drawable.
            background = null
            container.addView(this, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = 68.dpInt
                marginEnd = 68.dpInt
                topMargin = 16.dpInt
            })
        }

        // Centred vertically in the overlay and only as tall as its children.
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun onRootClick(view: View) {
        // do nothing
    }

    /**
     * The caller's callback runs before the pulse. Any earlier pulse is cancelled first, so at
     * most one pulse started here is running at a time.
     */
    private fun onPrimaryClick(primaryClick: (() -> Unit)?, view: View) {
        primaryClick?.invoke()
        animator?.cancel()
        animator = tvPrimaryAction.startBackgroundPulse()
    }

    private fun onSecondaryClick(secondaryClick: (() -> Unit)?, view: View) {
        secondaryClick?.invoke()
    }

    /**
     * Inserted at index 0, so the 109x196dp image sits above the title. This shifts every later
     * child index by one. Repeated calls return the same instance.
     */
    fun createTopImageView(): PDBImageView {
        if (topImageView == null) {
            topImageView = PDBImageView(context).apply {
                id = View.generateViewId()
                clipToRoundedOutlineDp(8)
                scaleType = ImageView.ScaleType.CENTER_CROP
                adjustViewBounds = true
                container.addView(
                    this,
                    0,
                    LinearLayout.LayoutParams(109.dpInt, 196.dpInt).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        bottomMargin = 12.dpInt
                    }
                )
            }
        }
        return topImageView!!
    }

    /**
     * progress is only 0 or 1, so the primary background's alpha becomes 0 or 255 and the title's
     * alpha 0 or 1. The secondary button's background is left untouched.
     */
    fun setVisibleState(visible: Boolean) {
        val progress = if (visible) 1f else 0f
        container.isVisible = visible
        val bg = tvPrimaryAction.background
        bg?.alpha = (255 * progress).toInt()
        tvTitle.alpha = progress
    }

    fun setActionVisible(visible: Boolean) {
        tvPrimaryAction.isVisible = visible
    }

    fun setSecondaryVisible(visible: Boolean) {
        tvSecondaryAction.isVisible = visible
    }

    /**
     * Returns true when at least one of the three texts is non-null and non-empty.
     */
    fun isNotEmpty(): Boolean {
        return !(tvTitle.text.isNullOrEmpty()
                && tvPrimaryAction.text.isNullOrEmpty()
                && tvSecondaryAction.text.isNullOrEmpty())
    }

    fun setTexts(title: CharSequence, primary: CharSequence?, secondary: CharSequence?) {
        this.tvTitle.setTextAndVisibility(title)
        this.tvPrimaryAction.setTextAndVisibility(primary)
        this.tvSecondaryAction.setTextAndVisibility(secondary)
    }

    fun addActionTitle(title: CharSequence, betweenActions: Boolean = false, index: Int? = null): PBDTextView {
        // Default indices count the current children. With [title, primary, secondary], index 1
        // lands before the primary button and index 2 lands between the buttons. If the top image
        // was inserted first, index 1 falls between the image and the title.
        val i = index ?: if (betweenActions) 2 else 1
        // betweenActions and index only matter on the first call. Later calls keep the original
        // position and margins.
        if (actionTitle == null) {
            actionTitle = PBDTextView(context).apply {
                setTextSize(16f)
                gravity = Gravity.CENTER
                setPadding(48.dpInt, 16.dpInt, 48.dpInt, 16.dpInt)
                setTextColor(context.getColorCompat(R.color.white))
                container.addView(
                    this,
                    i,
                    LinearLayout.LayoutParams(-1, -2).apply {
                        // The title gets a 16dp top margin between the buttons and 80dp otherwise.
                        // In the second case the primary button's 48dp top margin shrinks to 8dp,
                        // bringing it close under this title.
                        topMargin = if (betweenActions) 16.dpInt else 80.dpInt
                    }
                )
                if (!betweenActions) {
                    tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        topMargin = 8.dpInt
                    }
                }
            }
        }
        actionTitle?.text = title
        return actionTitle!!
    }

    /**
     * Each call replaces both listeners. With null callbacks the buttons stay clickable, and a
     * primary tap still pulses.
     */
    fun setActionClickListeners(
        primaryClick: (() -> Unit)? = null,
        secondaryClick: (() -> Unit)? = null
    ) {
        tvPrimaryAction.setOnClickListener { onPrimaryClick(primaryClick, it) }
        tvSecondaryAction.setOnClickListener { onSecondaryClick(secondaryClick, it) }
    }

    fun setBlurSample(sample: Float) {
        blurView.setSampleSize(sample)
    }

    fun setPrimaryBackground(drawable: Drawable) {
        tvPrimaryAction.background = drawable
    }

    fun setSecondaryBg(bg: Drawable) {
        tvSecondaryAction.background = bg
    }

    fun setTitle(title: CharSequence) {
        tvTitle.text = title
    }

    companion object {
        /**
         * The initial value passed to blurView.setSampleSize.
         */
        private const val BLUR_RADIUS = 10f
    }
}
