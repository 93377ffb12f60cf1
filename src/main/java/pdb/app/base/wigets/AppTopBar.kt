/*
 * A RelativeLayout top bar builds, from its XML attributes, a back button, an optional right
 * action icon, a content view or title, status-bar top padding and a bottom divider, and callers
 * can then add views to either side. Right-side actions share one horizontal LinearLayout pinned
 * to the parent's end. Left-side views are chained with RIGHT_OF through leftActions. The buttons
 * it creates pass clicks to the shared clickListener; a back button finishes the host Activity
 * when no listener is set. Methods that change the action row call scheduleLayoutUpdate so
 * contentView is laid out again after the row is measured.
 */
package pdb.app.base.wigets

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.SparseArray
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.children
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle

import kotlin.math.max

import pdb.app.base.R
import pdb.app.base.common.NestedContentBarScrollBehavior

import unnamed.DensityUtils
import unnamed.FontWeightType
import unnamed.PullDimens
import unnamed.clipToRoundedOutlineDp
import unnamed.findContentBarScrollBehavior
import unnamed.getColorCompat
import unnamed.isDarkMode
import unnamed.removeFromParent

@StabilityInferred(parameters = 0)
class AppTopBar @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?, defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle) {

    /**
     * Height of the action row and the side of every square icon button; it is also the title's
     * side margins and the divider's top margin.
     */
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.toolbar_icon_size)
    /**
     * One BadgeView per action view id, created on the first showBadge for that id and reused
     * afterwards.
     */
    private val badgeViews = SparseArray<BadgeView>(1)
    /**
     * Left-side views in the order they were added; the last one anchors the next left view and
     * any content that is not centred.
     */
    private val leftActions by lazy { ArrayList<View>() }
    /**
     * The custom view from XML or setCenterContent; bindContentScrollBehavior fades it and
     * scheduleLayoutUpdate lays it out again.
     */
    var contentView: View? = null
    private var actionsLayout = LinearLayout(context)
    private val divider = View(context)
    /**
     * The setter gets its own JVM name because otherwise it would have the same JVM signature as
     * the explicit setClickListener below.
     */
    @set:JvmName("assignClickListener")
    var clickListener: OnClickListener? = null

    fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
    }
    private val iconPadding = DensityUtils.dpToPx(10, context)

    init {
        // Clipping is turned off here and on the action row so that translated badges can be drawn
        // outside the bounds of their button.
        clipToPadding = false
        clipChildren = false
        val tintColor = context.getColorCompat(R.color.solid_white_100)
        actionsLayout.orientation = LinearLayout.HORIZONTAL
        actionsLayout.clipChildren = false
        actionsLayout.clipToPadding = false
        actionsLayout.gravity = Gravity.CENTER_VERTICAL
        // The generated id lets setCenterContent anchor content START_OF the action row; the row
        // is added first so later children can refer to it.
        actionsLayout.id = View.generateViewId()
        addView(actionsLayout, RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, iconSize
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
        })
        // Collects the top padding: status bar height plus 6dp when auto immersion is on (the
        // default), plus any additional space. Without attributes it stays 0.
        var topBarSpace = 0
        if (attributeSet != null) {
            val a = context.obtainStyledAttributes(attributeSet, R.styleable.AppTopBar)
            val iconTintColor = a.getColor(R.styleable.AppTopBar_atb_icon_tint_color, tintColor)
            val navBarDrawable = a.getDrawable(R.styleable.AppTopBar_atb_nav_bar_icon)
            if (navBarDrawable != null) {
                val navBackButton = ImageButton(context).apply {
                    id = R.id.nav_back
                    background = null
                    adjustViewBounds = true
                    imageTintList = ColorStateList.valueOf(iconTintColor)
                    setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                    setImageDrawable(navBarDrawable)
                    // The Activity cast is a safe cast, so a context that is not an Activity makes
                    // the button do nothing when no listener is set.
                    setOnClickListener { view: View ->
                        if (clickListener != null) clickListener!!.onClick(view)
                        else (context as? Activity)?.finish()
                    }
                }
                // Only this image back button is tracked in leftActions. The text back button
                // below is not; removeNavBackView and left-side anchoring find it by id.
                leftActions += navBackButton
                addView(
                    navBackButton, RelativeLayout.LayoutParams(iconSize, iconSize)
                )
            }
            // When there is no back icon, a text back button is added even if the label attribute
            // is missing, so a nav_back view exists whenever attributes are given.
            if (navBarDrawable == null) {
                val labelText = a.getString(R.styleable.AppTopBar_atb_nav_bar_back_text)
                val backTextView = PBDTextView(context).apply {
                    id = R.id.nav_back
                    textSize = 17f
                    setTextColor(
                        a.getColor(
                            R.styleable.AppTopBar_atb_nav_bar_back_text_color,
                            context.getColorCompat(R.color.gray_03)
                        )
                    )
                    text = labelText
                    val hp = DensityUtils.dpToPx(12, context)
                    val vp = DensityUtils.dpToPx(8, context)
                    setPadding(hp, vp, hp, vp)
                    setOnClickListener {
                        if (clickListener != null) clickListener!!.onClick(it)
                        else (context as? Activity)?.finish()
                    }
                }
                addView(backTextView)
            }
            val layoutParams: RelativeLayout.LayoutParams?
            val showBarRightAction = a.getDrawable(R.styleable.AppTopBar_atb_def_right_action_icon)
            if (showBarRightAction != null) {
                // The right icon's id comes from a separate attribute (0 when absent), which is
                // what showBadge and the click listener see.
                val rid = a.getResourceId(R.styleable.AppTopBar_atb_def_right_action_icon_id, 0)
                actionsLayout.addView(ImageButton(context).apply {
                    id = rid
                    background = null
                    adjustViewBounds = true
                    imageTintList = ColorStateList.valueOf(iconTintColor)
                    setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                    setImageDrawable(showBarRightAction)
                    setOnClickListener {
                        clickListener?.onClick(it)
                    }
                }, RelativeLayout.LayoutParams(iconSize, iconSize))
            }
            // A next-to-back layout takes priority: it is placed END_OF nav_back. Only when it is
            // absent is the centre layout read, and that one is centred horizontally.
            var contentLayout = a.getResourceId(
                R.styleable.AppTopBar_atb_next_nav_content_layout, 0
            )
            if (contentLayout == 0) {
                contentLayout = a.getResourceId(
                    R.styleable.AppTopBar_atb_center_content_layout, 0
                )
                layoutParams = null
            } else {
                layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, iconSize)
                layoutParams.addRule(END_OF, R.id.nav_back)
            }
            if (contentLayout != 0) {
                // The view is inflated without being attached, so the RelativeLayout params chosen
                // here are the ones that apply.
                val inflated = LayoutInflater.from(context).inflate(contentLayout, this, false)
                contentView = inflated
                addView(
                    inflated,
                    layoutParams ?: RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, iconSize).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
                )
                scheduleLayoutUpdate()
            }
            val title = a.getString(R.styleable.AppTopBar_atb_title)
            // A title is created only when no content layout was inflated, and it uses the icon
            // tint as its text colour.
            if (contentLayout == 0 && !title.isNullOrEmpty()) {
                createTitleView(title, iconTintColor)
            }
            if (a.getBoolean(R.styleable.AppTopBar_atb_auto_immersion_bar, true)) {
                topBarSpace += PullDimens.statusBarHeight() + DensityUtils.dpToPx(6, context)
            }
            topBarSpace += a.getDimensionPixelSize(R.styleable.AppTopBar_atb_additional_bar_space, 0)
            if (a.getBoolean(R.styleable.AppTopBar_atb_show_bottom_divider, false) && children.firstOrNull() != null) {
                divider.setBackgroundResource(R.color.gray_06)
                // The divider is 1dp thick in dark mode and a single pixel otherwise; its top
                // margin of iconSize puts it just under the icon row.
                val h = if (context.isDarkMode()) DensityUtils.dpToPx(1, context) else 1
                addView(divider, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h).apply {
                    topMargin = iconSize
                })
            }
            // Every attribute must be read before the TypedArray is recycled here.
            a.recycle()
        }
        // The top padding moves all children down, because RelativeLayout places them inside the
        // padding.
        updatePadding(top = topBarSpace)
    }

    /**
     * 在右侧动作区的开头插入自定义视图，视图必须带有 id
     */
    fun prependActionView(
        view: View, spacialHeight: Int? = null, layoutApplier: ((LinearLayout.LayoutParams) -> Unit)? = null
    ) {
        // The id is needed because actions are looked up by id (showBadge, findViewNotNull); a
        // view without one throws IllegalArgumentException.
        require(view.id != View.NO_ID)
        // The view's own LinearLayout params are reused when present; layoutApplier changes them
        // before the view is inserted.
        val params = view.layoutParams as? LinearLayout.LayoutParams ?: LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutApplier?.invoke(params)
        // Index 0 makes the view the leftmost action, so each new prepend goes before the earlier
        // ones.
        actionsLayout.addView(view, 0, params)
        // Any click listener the view already had is replaced by forwarding to clickListener.
        view.setOnClickListener { clickListener?.onClick(it) }
        scheduleLayoutUpdate()
    }

    /** Puts [view] first in the right action area, [height] high, its layout params set by [layoutApplier]. */
    fun addRightView(view: View, height: Int, layoutApplier: LinearLayout.LayoutParams.() -> Unit) =
        prependActionView(view, height) { it.height = height; it.layoutApplier() }

    /** Appends [view] at the end of the right action area ([height] when given); its own click listener stays. */
    fun addActionView(view: View, height: Int? = null) {
        // Unlike the prepend methods, this appends at the end and sets no click listener.
        actionsLayout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height ?: ViewGroup.LayoutParams.WRAP_CONTENT))
        scheduleLayoutUpdate()
    }

    fun setPeekNameColor(color: Int) {
        // Does nothing unless contentView contains a TextView with id tvPeekName.
        contentView?.findViewById<TextView>(R.id.tvPeekName)?.setTextColor(color)
    }

    /**
     * 内容视图先隐藏，随目标滚动视图的进度渐显
     */
    fun bindContentScrollBehavior(
        targetScrollView: View, lifecycle: Lifecycle, coordinatorAction: ((Float) -> Unit)?
    ) {
        // The content starts hidden; if no behaviour is found for the target it stays hidden.
        contentView?.alpha = 0f
        val behavior: NestedContentBarScrollBehavior? = findContentBarScrollBehavior(targetScrollView)
        // Alpha is 0 up to progress 0.8 and then rises over the last 0.2; for example progress 0.9
        // gives (−0.8+0.9)/0.2 = 0.5. The listener is tied to the given lifecycle.
        behavior?.bindPullListener(lifecycle) { progress ->
            contentView?.alpha = max((-0.8f + progress) / 0.2f, 0f)
            coordinatorAction?.invoke(progress)
        }
    }

    /**
     * 将 below 锚定到 bar 的底部下方
     * dp 是距离底部的间距
     * scrollToDisplay 为 true 时，在布局完成后立即更新 below 的上边距
     */
    fun attachBelowBar(below: View, dp: Int = 0, scrollToDisplay: Boolean = false) {
        // Runs once before the next draw, when the bar's height is known. For example, a 200px bar
        // with dp 8 at density 3 gives a top margin of 224px.
        doOnPreDraw {
            below.updateLayoutParams<MarginLayoutParams> {
                topMargin = this@AppTopBar.height + DensityUtils.dpToPx(dp, context)
            }
        }

        if (scrollToDisplay) {
            // doOnLayout runs at once if the bar is already laid out, otherwise after the next
            // layout, so the margin is also set at layout time.
            doOnLayout {
                below.updateLayoutParams<MarginLayoutParams> {
                    topMargin = this@AppTopBar.height + DensityUtils.dpToPx(dp, context)
                }
            }
        }
    }

    /**
     * 将 below 以偏移的方式放到 bar 的底部下方
     * dp 是距离底部的间距
     */
    fun attachWithOffset(below: View, dp: Int = 0, scrollToDisplay: Boolean = false) {
        doOnPreDraw {
            // Translation moves the view only when drawn, so its layout position and its siblings
            // are left as they are.
            below.translationY = (this@AppTopBar.height + DensityUtils.dpToPx(dp, context)).toFloat()
        }
        if (scrollToDisplay) {
            doOnPreDraw {
                // Adds the same amount as bottom padding, so there is space at the bottom to match
                // the downward shift.
                below.updatePadding(bottom = this@AppTopBar.height + DensityUtils.dpToPx(dp, context))
            }
        }
    }

    /**
     * findViewById has a platform return type; returning it as a non-null View makes a missing id
     * throw here instead of returning null.
     */
    fun findViewNotNull(id: Int): View = findViewById(id)

    /**
     * 移除返回按钮
     */
    fun removeNavBackView() {
        // Removes the first tracked nav_back view from both the list and its parent, then any
        // untracked nav_back view such as the text back button.
        leftActions.indexOfFirst { it.id == R.id.nav_back }.takeIf { it >= 0 }?.also {
            // removeAt returns the removed view, which is then taken out of its parent.
            leftActions.removeAt(it).removeFromParent()
        }
        // After the tracked view is gone, this removes at most one more view with id nav_back, the
        // first one found in the hierarchy.
        findViewById<View>(R.id.nav_back)?.removeFromParent()
    }

    /**
     * The existing title is reused when there is one; otherwise a new one is made in the default
     * gray colour.
     */
    fun setTitle(text: String): PBDTextView = findViewById<PBDTextView>(R.id.appTopBarTitle)?.apply {
        setText(text)
    } ?: createTitleView(text)

    private fun scheduleLayoutUpdate() {
        // Waits until the action row is about to draw, so contentView is laid out again against
        // the row's new width.
        actionsLayout.doOnPreDraw {
            contentView?.requestLayout()
        }
    }

    fun showBadge(id: Int, number: String): BadgeView? {
        // The search also looks inside nested views, so a button already wrapped by an earlier
        // badge is still found; an unknown id returns null.
        val actionButton = actionsLayout.findViewById<View>(id) ?: return null
        // On the first call the button's index and size are noted, the button is moved into a
        // FrameLayout that fills it, a badge is put at its top end, and the wrapper goes back at
        // the same index and size.
        val badge = badgeViews[id] ?: BadgeView(context).also { badgeView ->
            badgeViews.put(id, badgeView)
            val badgeViewParent = FrameLayout(context)
            val index = actionsLayout.indexOfChild(actionButton)
            val width = actionButton.layoutParams.width
            val height = actionButton.layoutParams.height
            actionButton.removeFromParent()
            badgeViewParent.addView(
                actionButton, RelativeLayout.LayoutParams(-1, -1)
            )
            badgeViewParent.clipChildren = false
            badgeViewParent.clipToPadding = false
            badgeViewParent.addView(
                badgeView, FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.TOP or Gravity.END
                }
            )
            actionsLayout.addView(
                badgeViewParent, index, RelativeLayout.LayoutParams(width, height)
            )
        }
        badge.apply {
            translationY = DensityUtils.dpToPxFloat(2, this@AppTopBar.context)
            // Texts of up to two characters are shifted 6dp left; longer ones such as "999" keep a
            // shift of 0.
            translationX = number.length.takeIf { it <= 2 }?.let {
                DensityUtils.dpToPxFloat(-6, this@AppTopBar.context)
            } ?: 0F
            // An empty number hides the badge but keeps the wrapper in place.
            visibility = if (number.isNotEmpty()) VISIBLE else GONE
            text = number
        }
        return badge
    }

    /**
     * 添加动作按钮时，一定要给 id，否则无法找到
     */
    fun addLoadingText(id: Int, text: String, marginEndDP: Int = 12): LoadingTextView {
        val view = LoadingTextView(context).apply {
            setId(id)
            // A minimum width of 70dp keeps short labels from shrinking the action.
            minimumWidth = DensityUtils.dpToPx(70, context)
            setText(text)
            setOnClickListener { clickListener?.onClick(it) }
            textView.isAllCaps = false
        }
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginEnd = DensityUtils.dpToPx(marginEndDP, context)
        }
        // Inserted first in the action row, with an end margin of 12dp by default.
        actionsLayout.addView(view, 0, params)
        scheduleLayoutUpdate()
        return view
    }

    /**
     * 创建居中的标题 view
     */
    fun createTitleView(text: String, textColor: Int? = null): PBDTextView = PBDTextView(context).apply {
        // The fixed id lets setTitle find this view again; each call to this method adds another
        // view with the same id.
        id = R.id.appTopBarTitle
        setText(text)
        textSize = 17f
        maxLines = 1
        setFontWeight(FontWeightType.SemiBold)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        setTextColor(textColor ?: context.getColorCompat(R.color.gray_01))
        setOnClickListener { clickListener?.onClick(it) }
        RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, iconSize
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            // Margins of one icon on each side keep the centred title clear of a single icon at
            // either edge.
            marginStart = iconSize
            marginEnd = iconSize
        }.also {
            this@AppTopBar.addView(this, it)
        }
    }

    /**
     * 自定义中间的内容视图
     */
    fun setCenterContent(view: View, alignCenter: Boolean) {
        contentView = view
        // Width and height are taken from the view's own params if it has any, otherwise
        // MATCH_PARENT × WRAP_CONTENT.
        RelativeLayout.LayoutParams(
            view.layoutParams?.width ?: LayoutParams.MATCH_PARENT,
            view.layoutParams?.height ?: LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = iconSize
            marginEnd = iconSize
            if (alignCenter) {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            } else {
                // Content that is not centred starts after the last left view, otherwise after
                // nav_back, otherwise at the parent's start, and always ends before the action
                // row.
                if (leftActions.isNotEmpty()) {
                    addRule(END_OF, leftActions.last().id)
                } else if (findViewById<View>(R.id.nav_back) != null) {
                    addRule(END_OF, R.id.nav_back)
                } else addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(START_OF, actionsLayout.id)
            }
            (view.layoutParams?.height ?: 0).let {
                if (it > 0) {
                    // A positive explicit height is pushed down to the bottom of the icon row; for
                    // example, iconSize 132 and height 96 give a top margin of 36, and taller
                    // views get 0.
                    topMargin = (iconSize - it).coerceAtLeast(0)
                }
            }
            this@AppTopBar.addView(view, this)
        }
    }

    /**
     * 专给现有的动作按钮添加文本视图的方式
     */
    fun prependTextButton(id: Int, text: String): TextView = TextView(context).apply {
        this.id = id
        this.text = text
        // Padding is 8.5dp across and 4dp down, with a 4dp rounded outline.
        val spacePadding = DensityUtils.decimalDpToPx(8.5, context).toInt()
        val spacePaddingV = DensityUtils.dpToPx(4, context)
        isAllCaps = false
        gravity = Gravity.CENTER
        setPadding(spacePadding, spacePaddingV, spacePadding, spacePaddingV)
        setBackgroundResource(R.color.pbdgreen_04)
        textSize = 14f
        clipToRoundedOutlineDp(4)
        setTextColor(context.getColorCompat(R.color.solid_white_98))
        setOnClickListener { clickListener?.onClick(it) }
        // Inserted first, before any existing actions.
        actionsLayout.addView(
            this, 0, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        )
        scheduleLayoutUpdate()
    }

    /**
     * 在开头插入图片按钮
     */
    fun prependIconButton(id: Int, drawableId: Int, tintColor: Int): ImageButton = ImageButton(context).apply {
        this.id = id
        background = null
        adjustViewBounds = true
        // Styled like the XML right icon: no background, tinted, padded by iconPadding.
        imageTintList = ColorStateList.valueOf(tintColor)
        setImageResource(drawableId)
        setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
        setOnClickListener { clickListener?.onClick(it) }
        actionsLayout.addView(
            this, 0, RelativeLayout.LayoutParams(iconSize, iconSize)
        )
        scheduleLayoutUpdate()
    }

    /**
     * 添加一个自定义视图到左边
     */
    fun addLeftCustomView(view: View, width: Int?, height: Int?): View = view.apply {
        // The default size is an iconSize square. The view goes right of the last left view, or at
        // the parent's start if there is none.
        val params = RelativeLayout.LayoutParams(
            width ?: iconSize, height ?: iconSize
        )
        if (leftActions.isNotEmpty()) {
            params.addRule(RIGHT_OF, leftActions.last().id)
        } else {
            params.addRule(ALIGN_PARENT_START)
        }
        this@AppTopBar.addView(this, params)
        view.doOnPreDraw {
            view.updateLayoutParams<RelativeLayout.LayoutParams> {
                // Once measured, the view is pushed to the bottom of the icon row; for example,
                // iconSize 132 and height 90 give a top margin of 42.
                topMargin = (iconSize - view.height).coerceAtLeast(0)
            }
        }
        // Tracking the view lets later left views and non-centred content chain after it.
        leftActions += this
    }

    /**
     * 添加一个按钮到左边
     */
    fun addIconButton(
        id: Int, drawableId: Int, tintColor: Int?, width: Int? = null, height: Int? = null
    ): ImageButton = ImageButton(context).apply {
        this.id = id
        background = null
        adjustViewBounds = true
        // The tint is applied only when given, and unlike the other icon buttons no padding is
        // set.
        if (tintColor != null) imageTintList = ColorStateList.valueOf(tintColor)
        setImageResource(drawableId)
        setOnClickListener { clickListener?.onClick(it) }
        val params = RelativeLayout.LayoutParams(
            width ?: iconSize, height ?: iconSize
        )
        if (leftActions.isNotEmpty()) {
            params.addRule(RIGHT_OF, leftActions.last().id)
        } else {
            params.addRule(ALIGN_PARENT_START)
        }
        this@AppTopBar.addView(this, params)
        leftActions += this
    }

    /**
     * 设置底部分割线是否可见
     */
    fun setDividerVisible(show: Boolean) {
        // The divider is only in the hierarchy when the XML attribute enabled it; otherwise this
        // changes nothing visible.
        divider.visibility = if (show) VISIBLE else GONE
    }

    /**
     * 按钮的末尾添加额外空间
     */
    fun setRightEndSpace(value: Int) {
        // The action row carries RelativeLayout params, which are MarginLayoutParams, so this
        // extra end space is applied as a margin.
        actionsLayout.updateLayoutParams<MarginLayoutParams> { marginEnd = value }
    }

    companion object
}
