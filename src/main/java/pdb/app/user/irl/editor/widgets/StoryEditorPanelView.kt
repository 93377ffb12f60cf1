/*
 * Shows a vertical bottom panel: a FrameLayout container for a prompt panel and a style panel,
 * with a two-tab TabViewV2 below it. Choosing a tab creates that tab's panel the first time,
 * through ensurePromptPanel or ensureStylePanel, and hides the other panel. Clicks inside the
 * child panels are passed on through onPromptClicked and onColorClicked. setLifecycle stores the
 * lifecycle before it selects tab 0, so a prompt panel created after that call receives it.
 * animateHide, animateShow and setTranslation share one animator field, and each cancels the
 * running animation first.
 */
package pdb.app.user.irl.editor.widgets

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.TabViewV2
import pdb.app.user.R as UserR
import pdb.app.wording.R as WordingR
import unnamed.AppUtils
import unnamed.ColorPreset
import unnamed.ColorPresets
import unnamed.InputMethodHelper
import unnamed.Interpolators
import unnamed.PromptItem
import unnamed.StickerColor
import unnamed.clipToCircle
import unnamed.createFrameContainer
import unnamed.getColorCompat
import unnamed.toPx
import unnamed.toPxFloat

/**
 * Panel with prompt and style tabs for the story editor.
 */
class StoryEditorPanelView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style) {
    /**
     * Set by the host; the prompt panel's click callback forwards here. Nothing is forwarded while
     * this is null.
     */
    var onPromptClicked: ((PromptItem) -> Unit)? = null
    /**
     * Set by the host; the style panel's color-click callback forwards here.
     */
    var onColorClicked: ((ColorPreset) -> Unit)? = null

    var onSliderChanged: ((Any?, Any?, Any?) -> Unit)? = null
    /**
     * Only setImeShow changes this flag; this class never reads it itself.
     */
    private var imeShow: Boolean = false

    fun isImeShow() = imeShow

    fun setImeShow(show: Boolean) {
        imeShow = show
    }

    /**
     * Holds both lazily added panels. isFullyHiddenState checks whether it is visible.
     */
    private val container: FrameLayout
    private val tabView: TabViewV2

    /**
     * The container is added before setupTabs adds the tab row, so the panels sit above the tabs.
     */
    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.color.content_bg)
        // An empty handler still makes the root clickable, so taps on the panel background are not
        // passed to views behind it.
        setOnClickListener(::onRootClick)
        container = FrameLayout(context)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        tabView = TabViewV2(context)
        setupTabs()
    }

    /**
     * Read only when the prompt panel is first created. A panel created before setLifecycle gets
     * null.
     */
    private var lifecycle: Lifecycle? = null

    private fun setupTabs() {
        tabView.id = UserR.id.storyEditorTab
        // Builds each tab as a frame holding a centered text view with a transparent rounded
        // background. Its width scales with the screen: on a 1080 px screen, 1080 * 155 / 375 =
        // 446 after integer division.
        tabView.creator = {
            val tabView = createFrameContainer(tabView.context, {
                PBDTextView(tabView.context).apply {
                    setTextColor(context.getColorCompat(R.color.gray_01))
                    textSize = 14f
                    gravity = Gravity.CENTER
                    compoundDrawablePadding = 8.toPx()
                    setPadding(paddingLeft, 11.toPx(), paddingRight, 11.toPx())
                    setFontWeight(600)
                }
            }, {
                FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.CENTER
                }
            })
            val drawable = MaterialShapeDrawable().apply {
                val cornerRadius = 16.toPxFloat()
                setCornerSize(cornerRadius)
                elevation = 0f
                fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
            }
            tabView.background = drawable
            tabView.apply {
                layoutParams = LinearLayout.LayoutParams((AppUtils.getScreenWidth() * 155 / 375), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = 8.toPx()
                    marginEnd = marginStart
                }
            }

            tabView.clipToCircle()
            tabView
        }
        // Requires the tab's tag to be a PanelTab and its first child to be the PBDTextView from
        // creator; otherwise the casts fail. Sets the label, left icon, gray text and a
        // transparent fill.
        tabView.inactiveBinder = {
            val drawable = it.background as MaterialShapeDrawable
            drawable.fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
            val tab = it.tag as PanelTab
            val tv = (it as ViewGroup)[0] as PBDTextView
            tv.apply {
                text = tab.label()
                setCompoundDrawablesWithIntrinsicBounds(tab.iconId(), 0, 0, 0)
                setTextColor(context.getColorCompat(R.color.gray_03))
                // Reuses the text colors set just above, so the icon is tinted to match the label.
                TextViewCompat.setCompoundDrawableTintList(this, textColors)
            }
        }
        // Only changes the fill and the colors. The label and icon stay as they were.
        tabView.activeBinder = {
            val drawable = it.background as MaterialShapeDrawable
            drawable.fillColor = ColorStateList.valueOf(tabView.context.getColorCompat(R.color.bg_03))
            val tv = (it as ViewGroup)[0] as PBDTextView
            tv.apply {
                setTextColor(context.getColorCompat(R.color.gray_01))
                TextViewCompat.setCompoundDrawableTintList(this, textColors)
            }
        }
        // Puts the tab row below the container, centered, with a bottom margin and equal side
        // margins.
        addView(
            tabView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = 36.toPx()
                marginStart = 12.toPx()
                marginEnd = marginStart
            }
        )
        // Tab order matters: index 0 is the prompt tab and index 1 is the style tab, which
        // selectPromptTab and selectStyleTab rely on.
        tabView.setTabs(
            listOf(
                PanelTab(
                    name = context.getString(WordingR.string.prompt),
                    icon = R.drawable.ic_prompt,
                ),
                PanelTab(
                    name = context.getString(WordingR.string.common_style),
                    icon = UserR.drawable.ic_style,
                )
            )
        )
        tabView.enableReselected = true
        // Tells the tabs apart by icon resource, not by position. Each branch makes sure its own
        // panel exists and hides the other panel only if it was already created.
        tabView.onTabSelectedListener = { _, item ->
            val icon = (item as PanelTab).iconId()
            when (icon) {
                R.drawable.ic_prompt -> {
                    ensurePromptPanel().isVisible = true
                    stylePanel?.isVisible = false
                }
                UserR.drawable.ic_style -> {
                    ensureStylePanel().isVisible = true
                    promptPanel?.isVisible = false
                    // When the panel is in its fully hidden state, choosing the style tab also
                    // asks for the soft keyboard.
                    if (isFullyHiddenState()) {
                        // 当前是隐藏态
                        InputMethodHelper.showSoftInput(AppUtils.findActivity(context))
                    }
                }
            }
        }
    }

    /**
     * True only when this view is visible, the container is hidden, and the background alpha is 0.
     * A null background gives null, which is not 0, so the result is false.
     */
    fun isFullyHiddenState(): Boolean {
        if (this.isVisible && !container.isVisible) {
            return background?.alpha == 0
        }
        return false
    }

    /**
     * Stays null until the first ensure call. The tab listener uses safe calls to hide it.
     */
    private var promptPanel: PromptPanelView? = null
    private var stylePanel: StylePickerPanel? = null
    /**
     * Assigned from outside; shouldHide reads its translationY.
     */
    var tabPanelView: View? = null

    fun setLifecycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        tabView.selectTabAt(0)
    }

    private fun onRootClick(v: View) {
    }

    /**
     * Idempotent: only the first call builds the panel, gives it the stored lifecycle, adds it to
     * the container and wires its prompt callback. Later calls return the same instance.
     */
    fun ensurePromptPanel(): PromptPanelView {
        if (promptPanel == null) {
            val panel = PromptPanelView(context)
            panel.lifecycle = this@StoryEditorPanelView.lifecycle
            container.addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            panel.onShuffleClicked = {

            }
            panel.onPromptClicked = {
                onPromptClicked?.invoke(it)
            }
            promptPanel = panel
        }
        return promptPanel!!
    }

    /**
     * On first use, loads the color presets, selects position 0 and forwards color clicks. Later
     * calls return the cached panel.
     */
    fun ensureStylePanel(): StylePickerPanel {
        if (stylePanel == null) {
            val panel = StylePickerPanel(context)
            container.addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            val colors = ColorPresets.load(context)
            panel.submitColors(colors)
            panel.selectPosition(0)
            panel.onColorClicked = {
                onColorClicked?.invoke(it)
            }
            stylePanel = panel
        }
        return stylePanel!!
    }

    /**
     * Creates the style panel if needed, so a color can be applied before the style tab has been
     * opened.
     */
    fun setColorLabel(colorLabel: StickerColor) {
        ensureStylePanel().selectColorLabel(colorLabel)
    }

    /**
     * True if tabPanelView is shifted upward, or if this panel is visible and not slid down. For
     * example, visible at translationY 0 gives true. After animateHide finishes, the panel is
     * invisible at translationY measuredHeight, which gives false.
     */
    val shouldHide: Boolean
        get() {
            val translationY = tabPanelView?.translationY ?: 0f
            if (translationY < 0f) {
                return true
            }
            if (isVisible && this.translationY <= 0f) {
                return true
            }
            return false
        }

    private var animator: Animator? = null

    fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    /**
     * Slides down from 0 to measuredHeight over 150 ms, then hides the view. Android also calls
     * onAnimationEnd when an animator is cancelled, so a cancelled hide still sets the view
     * invisible.
     */
    fun animateHide() {
        cancelAnimator()
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            this, PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y, 0f, measuredHeight.toFloat()
            )
        )
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                isVisible = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        animator.setDuration(150L)
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        this.animator = animator
    }

    /**
     * Slides up from measuredHeight to 0 over 250 ms. If the view has not been measured,
     * measuredHeight is 0 and nothing moves.
     */
    fun animateShow() {
        cancelAnimator()
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            this, PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y, measuredHeight.toFloat(), 0f
            )
        )
        // This comes after cancelAnimator, so the end callback of a cancelled hide, which sets the
        // view invisible, cannot override it. It is also set before start so the slide can be
        // seen.
        isVisible = true
        animator.setDuration(250L)
        animator.interpolator = Interpolators.enterInterpolator()
        animator.start()
        this.animator = animator
    }

    /**
     * Cancels first so a running slide does not overwrite this manual offset.
     */
    fun setTranslation(translationY: Int) {
        cancelAnimator()
        this.translationY = translationY.toFloat()
    }

    /**
     * Changes only the bottom padding and keeps the other three sides as they are.
     */
    fun setTabBottomPadding(padding: Int) {
        tabView.setPadding(tabView.paddingLeft, tabView.paddingTop, tabView.paddingRight, padding)
    }

    fun selectPromptTab() {
        tabView.selectTabAt(0)
    }

    fun selectStyleTab() {
        tabView.selectTabAt(1)
    }

    /**
     * One tab entry. Equality and hashCode use both the name and the icon id, the usual
     * 31-multiplier combination.
     */
    class PanelTab(
        private val name: String, private val icon: Int,
    ) : TabViewV2.Item {
        fun iconId() = icon
        fun label() = name
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PanelTab) return false
            if (name != other.name) return false
            if (icon != other.icon) return false
            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + icon.hashCode()
            return result
        }

        override fun toString(): String {
            return "PanelTab(name=$name, icon=$icon)"
        }
    }
}
