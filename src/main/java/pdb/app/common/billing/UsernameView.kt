/*
 * A horizontal row that shows one line of name text followed by optional badge children: pro,
 * captain, tag, country, age, gender icon and extra info. Each badge view is created the first
 * time a setter needs it, then only shown or hidden after that. The bind methods pass item data
 * through these setters, and reorderBadgeViews then sorts the visible badges into a fixed order
 * after the name. The view is its own LifecycleOwner, so a coroutine started on attach can collect
 * the url config and swap the pro icon sources until detach. Reveal mode paints a gradient rounded
 * rectangle over the name area after the children are drawn.
 */
package pdb.app.common.billing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import pdb.app.base.R as BaseR
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.R
import pdb.app.common.UserContext
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.repo.analysis.UserRoleBadge
import pdb.app.repo.user.UserItem

import unnamed.AIFriendItem
import unnamed.CustomTypefaceSpan
import com.bumptech.glide.Glide
import unnamed.IconSpan
import com.bumptech.glide.RequestBuilder
import unnamed.typefaceWithWeight
import unnamed.toPx
import unnamed.toPxF
import unnamed.dpToPx
import unnamed.withAlpha
import unnamed.clipToRoundedOutlineDp
import unnamed.clipToCircle
import unnamed.removeFromParent
import unnamed.getColorCompat
import unnamed.getActivity

/**
 * 显示用户名及其徽章（Pro、队长、标签、国家、年龄、性别图标等）的视图
 */
class UsernameView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : LinearLayout(context, attributeSet, style), LifecycleOwner {


    /**
     * The view is its own LifecycleOwner: ON_CREATE here in init, ON_START on attach and
     * ON_STOP on detach, so a view attached again (a recycled list row) starts again. The
     * collection started on attach is cancelled when the view leaves the window.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Holds the config collection started in onAttachedToWindow, so onDetachedFromWindow can
     * cancel that exact job.
     */
    private var configJob: Job? = null
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Size in dp. It is the default icon size and also the fixed height or side of the age,
     * country and gender icon views.
     */
    private val baseSize = 16
    /**
     * This placeholder is replaced in init by the UVIconSize attribute, or by baseSize in dp when
     * the attribute is absent.
     */
    private var iconSize: Int = 16.toPx()
    /**
     * The name text view is built with the same attributes and style as this layout, so XML
     * attributes given to the row also reach the name text.
     */
    private val textView: PBDTextView = PBDTextView(context, attributeSet, style)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Keeps the last "mod" badge so the captain badge click can toast its content. setRoleBadges
     * clears it when no mod badge is present.
     */
    private var roleBadge: UserRoleBadge? = null

    /**
     * The type is Any? because Glide takes either a URL from the config or a drawable resource
     * Int. If reading UserContext throws, or the config has no active badge, the wings drawable is
     * used. Later `is Int` checks decide whether the badge gets a tinted background.
     */
    private var proIcon: Any? = runCatching {
        UserContext.instance().userConfigState.value.urlConfig?.premiumBadgeActive
    }.getOrNull() ?: R.drawable.ic_flag_wings

    private var disabledProIcon: Any? = R.drawable.ic_flag_wings_disable

    /**
     * Stays null unless UVIconBgColor is set. While null, each badge uses its own default tint.
     */
    private var iconBackgroundColor: Int? = null

    private var showOnlineTime = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // recycle runs in finally, so the TypedArray is released even if reading an attribute
        // throws.
        context.obtainStyledAttributes(attributeSet, R.styleable.UsernameView).apply {
            try {
                iconSize = getDimensionPixelSize(
                    R.styleable.UsernameView_UVIconSize,
                    baseSize.dpToPx(context)
                )
                showOnlineTime = getBoolean(R.styleable.UsernameView_UVShowOnlineTime, false)
                // The hasValue check keeps the field null when the attribute is missing, so the
                // per-badge default colors still apply.
                if (hasValue(R.styleable.UsernameView_UVIconBgColor)) {
                    iconBackgroundColor =
                        getColor(R.styleable.UsernameView_UVIconBgColor, Color.TRANSPARENT)
                }
            } finally {
                recycle()
            }
        }

        // 用户名文本视图
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setFontWeight(500)
        textView.gravity = Gravity.CENTER
        // With weight 1 the name takes the leftover width and ellipsizes at the end, leaving room
        // for the badges after it. It is child 0, and every badge index below counts from 1.
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
        })

        // 画笔（用于背景）
        paint.color = context.getColorCompat(BaseR.color.content_bg)

        // The gradient spans textView.width, so it is rebuilt whenever the name view's bounds
        // change while reveal mode is on.
        textView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (revealMode) {
                updateGradient()
            }
        }

        // ON_CREATE is sent once here. Attach and detach then move the lifecycle between STARTED
        // and CREATED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }


    private var proBadgeView: PDBImageView? = null

    private var captainBadgeView: PDBImageView? = null

    /**
     * 标签
     */
    private var tagView: PBDTextView? = null

    /**
     * 国家
     */
    private var countryView: PBDTextView? = null

    private var ageEmojiView: PBDTextView? = null

    private var iconView: PDBImageView? = null

    private var extraInfoView: PBDTextView? = null

    private var isPro = false
    private var isCaptain = false

    /**
     * Visible badges are placed right after the name in this list order, starting at index 1;
     * hidden ones keep their place. Example: children [name, tag at 1, icon at 2], both visible.
     * icon comes first in the list, so it moves from 2 to 1, giving [name, icon, tag]. tag is then
     * already at 2 and stays. A badge with index below 1 (not a child of this row) is left alone.
     */
    fun reorderBadgeViews() {
        val badgeViews = listOfNotNull(
            extraInfoView,
            iconView,
            ageEmojiView, countryView, tagView,
            captainBadgeView, proBadgeView
        )
            .filter { it.visibility == VISIBLE }

        // nextIndex grows for every visible badge, even one that was not moved, so each badge
        // takes the next slot.
        var nextIndex = 1
        for (badgeView in badgeViews) {
            val currentIndex = indexOfChild(badgeView)
            if (currentIndex >= 1 && currentIndex != nextIndex) {
                if (badgeView.parent != null && nextIndex <= childCount) {
                    badgeView.removeFromParent()
                    addView(badgeView, nextIndex)
                }
            }
            nextIndex++
        }
    }

    /**
     * 设置用户名和角色徽章（显示用户名 + Pro/Captain 图标）
     */
    fun setUsername(username: CharSequence, badges: List<UserRoleBadge>?) {
        // Text is set before the role badges, and the gradient is rebuilt last so it matches the
        // new text width.
        setText(username)
        setRoleBadges(badges)
        if (revealMode) {
            updateGradient()
        }
    }

    /**
     * 根据用户角色设置显示的徽章
     * @param badges 用户的角色列表，如 "proUser", "mod"
     */

    fun setRoleBadges(badges: List<UserRoleBadge>?) {
        // For a null or empty list, both flags are reset and both badges hidden. setPro(false)
        // alone keeps the pro badge visible when pro display is disabled.
        if (badges.isNullOrEmpty()) {
            setPro(false)
            setCaptain(false)
            proBadgeView?.visibility = View.GONE
            captainBadgeView?.visibility = View.GONE
            return
        }

        var isProUser = false
        var isModerator = false
        // Only "proUser" and "mod" types count; all other types are ignored. If several mod badges
        // exist, the last one wins.
        badges.forEach { badge ->
            when (badge.type) {
                "proUser" -> isProUser = true
                "mod" -> {
                    isModerator = true
                    roleBadge = badge
                }
            }
        }

        setPro(isProUser)
        setCaptain(isModerator)

        if (!isModerator) {
            roleBadge = null
        }
        // This re-applies the current enabled state, which creates the pro view if needed.
        // Enabled: a non-pro user's badge is hidden. Disabled: the badge shows the disabled icon
        // at half alpha whether or not the user is pro.
        setProEnable(isProEnabled)
    }

    /**
     * 显示用户名；AI 好友以绿色名字加 AI 标识显示
     */
    fun bindItemWithLabel(item: UserItem?) {
        // AI friends get a green name followed by an AI label icon. Role badges and the other
        // badges are not touched in this branch.
        if (item is AIFriendItem) {
            val text = PBDTextView.SafeSpannableStringBuilder { }
            val aiLabelColor = context.getColorCompat(BaseR.color.pbdgreen_05)
            val colorSpan = ForegroundColorSpan(aiLabelColor)
            // The color span covers only the appended name, not the spaces that follow it.
            val start = text.length
            text.append(item.name())
            text.setSpan(colorSpan, start, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(" ")
            // 添加AI标识
            val drawable = AppCompatResources.getDrawable(context, BaseR.drawable.ic_ai_label)?.also {
                // Bounds are fixed at 16 by 12 dp in px, so the label keeps that size whatever the
                // text size.
                it.setBounds(0, 0, 16.toPx(), 12.toPx())
            }
            val iconSpan = IconSpan(
                context, BaseR.drawable.ic_ai_label, prefixDrawable = drawable
            )
            // The icon span covers a single space, so the label is drawn in place of that
            // character.
            val rangeStart = text.length
            text.append(" ")
            text.setSpan(iconSpan, rangeStart, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(" ")
            // The builder is copied into an immutable SpannedString before it is set on the view.
            textView.text = SpannedString(text)
        } else {
            // setText(null) clears the text but does not hide the name view.
            setText(item?.name())
            setRoleBadges(item?.roleBadges())
        }

    }

    /**
     * Unlike bindUserItem, this also replaces the name text.
     */
    fun bindUserName(item: UserItem?) {
        setText(item?.name())
        bindUserItem(item)
    }

    /**
     * Every badge setter runs even for a null item, so all badges are hidden before the row itself
     * is set to GONE.
     */
    fun bindUserItem(item: UserItem?) {

        setRoleBadges(item?.roleBadges())
        setCountry(item?.region()?.wording)
        // The age text is ageWording followed by the age in weight 600, only when the status is
        // shown and age is above 0. For example, age 25 appends "25" in the heavier face after the
        // wording. With an empty wording and no age, setAgeEmoji hides the age view.
        setAgeEmoji(item?.ageStatus()?.let { status ->
            PBDTextView.SafeSpannableStringBuilder { }.apply {
                append(status.ageWording ?: "")
                if (status.shown && status.age > 0) {
                    val typeface = typefaceWithWeight((Typeface.DEFAULT ?: textView.typeface)!!, 600, false)
                    val typefaceSpan = CustomTypefaceSpan(typeface)
                    val spanStart = length
                    append(status.age.toString())
                    setSpan(
                        typefaceSpan,
                        spanStart,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }.let { SpannedString(it) }.takeIf { childCount != 0 }
        }
        )
        // A missing gender icon URL hides the icon view.
        setIconDefault(item?.genderStatus()?.icon?.picURL)


        // Must run after setRoleBadges because it reads whether the pro badge is visible: orange
        // when visible, otherwise customTextColor, or gray_02 when none is set.
        textView.setTextColor(if (isProShown()) context.getColorCompat(BaseR.color.orange_premium) else {
            customTextColor ?: context.getColor(BaseR.color.gray_02)
        })
        // Each setter inserts its view at its own fixed index, so the visible badges are sorted
        // once after all of them have run.
        reorderBadgeViews()

        visibility = if (item == null) GONE else VISIBLE
    }

    /**
     * Same color rule as in bindUserItem, for callers that change pro state without a full bind.
     */
    fun updateTextColor() {
        textView.setTextColor(if (isProShown()) context.getColorCompat(BaseR.color.orange_premium) else {
            customTextColor ?: context.getColor(BaseR.color.gray_02)
        })
    }


    /**
     * This checks the badge's visibility, not isPro. A disabled badge shown for a non-pro user
     * also counts as shown.
     */
    fun isProShown(): Boolean {
        return proBadgeView?.visibility == VISIBLE
    }

    private var proClickListener: (() -> Unit)? = null

    fun getOnProClick(): (() -> Unit)? {
        return proClickListener
    }

    /**
     * When set, this listener replaces the default subscription launch on a pro badge click.
     */
    fun setOnProClick(listener: (() -> Unit)?) {
        proClickListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // collectLatest keeps only the newest config, and null urlConfig values are skipped. The
        // new sources are used by later loads in ensureProView and setProEnable; a badge that is
        // already loaded is not reloaded here.
        configJob = lifecycleScope.launch {
            UserContext.instance().userConfigState.map {
                it.urlConfig
            }.filterNotNull().collectLatest {
                proIcon = it.premiumBadgeActive ?: R.drawable.ic_flag_wings
                disabledProIcon = it.premiumBadgeDisabled ?: R.drawable.ic_flag_wings_disable
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // ON_STOP, not ON_DESTROY, so a view attached again can move back to STARTED and collect
        // again.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        configJob?.cancel()

    }

    /**
     * 确保 Pro 图标视图存在，如果不存在则创建。
     * @return 返回 Pro 图标的 ImageView。
     */
    fun ensureProView(): PDBImageView {
        // The badge is created once and added at the end of the row. reorderBadgeViews later moves
        // it into its slot.
        if (proBadgeView == null) {
            val imageView = PDBImageView(context)
            imageView.clipToCircle()
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // Only a resource drawable gets the tinted circular background. A URL icon is loaded
            // without one.
            if (proIcon is Int) {
                imageView.setBackgroundColor(iconBackgroundColor ?: context.getColorCompat(BaseR.color.pbdgreen_04).withAlpha(0.1f))
            }
            // 加载资源图片
            Glide.with(this).load(proIcon).into(imageView)

            // 设置大小
            imageView.layoutParams = LayoutParams(iconSize, iconSize).apply {
                marginStart = 4.dpToPx(context)
            }
            addView(imageView)

            // The custom listener comes first. Otherwise the subscription page opens only when the
            // context resolves to an AppCompatActivity.
            imageView.setOnClickListener {
                if (proClickListener != null) {
                    proClickListener?.invoke()
                } else if (context.getActivity() is AppCompatActivity) {
                    PDBHybirdActivity.launchSubscription(context)
                }
            }

            // 保存引用
            proBadgeView = imageView
        }

        return checkNotNull(proBadgeView)

    }


    /**
     * An empty or null tag hides the view. The tag color is used as the text color, and at 10%
     * alpha as the background.
     */
    fun showTag(tag: String?, tagBackgroundColor: Int = context.getColorCompat(BaseR.color.orange_03)) {
        if (tag.isNullOrEmpty()) {
            tagView?.visibility = GONE
        } else {
            if (tagView == null) {
                tagView = PBDTextView(context).apply {
                    setTextSize(10f)
                    setFontWeight(600)
                    setPadding(3.toPx(), 2.toPx(), 3.toPx(), 2.toPx())
                    clipToRoundedOutlineDp(3)
                    // Inside apply, childCount and addView belong to this row, while this is the
                    // new text view. The index is 1, capped to the current child count.
                    val index = 1.coerceAtMost(childCount)
                    addView(this, index, LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = 4.dpToPx(context)
                    })
                }
            }
            tagView!!.visibility = VISIBLE
            tagView!!.text = tag
            tagView!!.setBackgroundColor(tagBackgroundColor.withAlpha(0.1f))
            tagView!!.setTextColor(tagBackgroundColor)
        }
    }

    /**
     * Created on first non-empty value at index 2, capped to the child count. Empty or null only
     * hides an existing view.
     */
    fun setAgeEmoji(age: CharSequence?) {
        if (age.isNullOrEmpty()) {
            ageEmojiView?.visibility = GONE
        } else {
            if (ageEmojiView == null) {
                ageEmojiView = PBDTextView(context).apply {
                    setBackgroundColor(
                        Color.parseColor("#AAE232").withAlpha(0.1f)
                    )
                    setTextColor(context.getColorCompat(BaseR.color.gray_04))
                   setTextSize(10f)
                    gravity = Gravity.CENTER
                    clipToCircle()

                    minWidth = 16.toPx()
                    setPadding(
                        3.toPx(), paddingTop,
                        3.toPx(),
                        paddingBottom
                    )
                    addView(this, 2.coerceAtMost(childCount), LayoutParams(
                        LayoutParams.WRAP_CONTENT, baseSize.toPx()
                    ).apply {
                        marginStart = 4.dpToPx(context)
                    })
                }
            }
            ageEmojiView?.visibility =VISIBLE
            ageEmojiView?.text = age
        }
    }


    /**
     * The badge is created lazily, and only when it is being enabled. Visibility and the flag are
     * updated on every call.
     */
    fun setCaptain(enable: Boolean) {
        if (isCaptain != enable) {
            if (captainBadgeView == null && enable) {
                val imageView = PDBImageView(context)
                imageView.clipToCircle()
                imageView.setBackgroundColor(
                    iconBackgroundColor ?: context.getColorCompat(BaseR.color.solid_yellow_02).withAlpha(0.1f)
                )
                imageView.setImageResource(R.drawable.ic_flag_captain)
                addView(
                    imageView, 2.coerceAtMost(childCount), LayoutParams(
                        iconSize,
                        iconSize
                    ).apply {
                        marginStart = 4.dpToPx(context)
                    })
                captainBadgeView = imageView
                imageView.setOnClickListener {
                    // roleBadge is read at click time, so the toast reflects the last
                    // setRoleBadges call.
                    roleBadge?.toastIfHasContent(context)
                }
            }
        }

        captainBadgeView?.visibility = if (enable) VISIBLE else GONE
        isCaptain = enable

    }

    /**
     * A fixed square of baseSize dp, inserted at index 3 capped to the child count. Empty or null
     * hides it.
     */
    fun setCountry(country: String?) {
        if (country.isNullOrEmpty()) {
            countryView?.visibility = View.GONE
        } else {
            if (countryView == null) {
                countryView = PBDTextView(context).apply {
                    val color = context.getColorCompat(BaseR.color.bg_03)
                    setBackgroundColor(color)
                    setTextColor(color)
                    setTextSize(10f)
                    gravity = Gravity.CENTER
                    clipToCircle()
                    addView(this, 3.coerceAtMost(childCount), LayoutParams(baseSize.toPx(), baseSize.toPx()).apply {
                        marginStart = 4.dpToPx(context)
                    })
                }
            }
            countryView?.visibility = View.VISIBLE
            countryView?.text = country
        }
    }

    /**
     * Hiding a visible extra info view also requests a layout of this row. New views go at index
     * 1, capped to the child count.
     */
    fun setExtraInfo(extraInfo: CharSequence?) {
        if (extraInfo.isNullOrEmpty()) {
            if (extraInfoView?.visibility == View.VISIBLE) {
                requestLayout()
            }
            extraInfoView?.visibility = GONE

        } else {
            if (extraInfoView == null) {
                extraInfoView = PBDTextView(context).apply {
                    setTextColor(context.getColorCompat(BaseR.color.gray_04))
                    setTextSize(16f)
                    setFontWeight(500)
                    gravity = Gravity.CENTER
                    addView(this, 1.coerceAtMost(childCount), LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = 4.dpToPx(context)
                    })
                }
            }

            extraInfoView?.visibility = View.VISIBLE
            extraInfoView?.text = extraInfo
        }
    }

    /**
     * This field is not assigned anywhere in this class, so setInRevealMode rebuilds the gradient
     * on every mode change.
     */
    private var gradientShader: Shader? = null
    private val cornerRadius = 4.toPxF()
    private var revealMode = false

    /**
     * The rectangle is drawn after the children, so it covers the name text. Its right edge is the
     * text view's width and its vertical extent is inside this row's padding.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (revealMode) {
            canvas.drawRoundRect(
                paddingStart.toFloat(),
                paddingTop.toFloat(),
                textView.width.toFloat(),
                (height - paddingBottom).toFloat(),
                cornerRadius,
                cornerRadius,
                paint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (revealMode) {
            updateGradient()
        }
    }

    /**
     * Horizontal gradient from gray_05 at x=0 to content_bg at x=textWidth, clamped past the end.
     * With a 200px wide name, x=100 is an even blend of the two colors. If the text view is not
     * yet laid out, the width is 0.
     */
    private fun updateGradient() {
        val textWidth = textView.width.toFloat()
        paint.shader = LinearGradient(
            0f, 0f, textWidth, 0f,
            context.getColorCompat(BaseR.color.gray_05),
            context.getColorCompat(BaseR.color.content_bg),
            Shader.TileMode.CLAMP
        )
    }



    /**
     * The redraw is posted only when the mode changes. The flag is assigned right after, and the
     * posted invalidate runs later, so the next draw sees the new value.
     */
    fun setInRevealMode(inRevealMode: Boolean) {
        if (revealMode != inRevealMode) {
            if (gradientShader == null) {
                updateGradient()
            }
            postInvalidate()
        }
        this.revealMode = inRevealMode
    }

    /**
     * Visibility rule: the badge is shown for a pro user, and also for a non-pro user while pro
     * display is disabled. It is hidden only when the user is not pro and display is enabled. A
     * non-pro call never creates the view.
     */
    fun setPro(enable: Boolean) {
        if (isPro != enable) {
            if (proBadgeView == null && enable) {
                ensureProView()
            }
        }
        proBadgeView?.visibility = if (!enable && isProEnabled) View.GONE else View.VISIBLE
        isPro = enable
    }

    /**
     * Starts enabled, so a non-pro user's badge stays hidden until setProEnable(false) is called.
     */
    private var isProEnabled = true

    fun setProEnable(enable: Boolean) {
        // This always creates the pro view, even for a non-pro user, and reloads it with the
        // active or disabled icon.
        val imageView = ensureProView()
        imageView.visibility = if (!isPro && enable) View.GONE else View.VISIBLE

        if (enable) {
            Glide.with(this).load(proIcon).let { glide ->
                glide.into(imageView)
            }
        } else {
            Glide.with(this).load(disabledProIcon).let { glide ->
                glide.into(imageView)
            }
        }
        // The tinted background is fully opaque for a resource icon and transparent for a URL
        // icon.
        imageView.background?.alpha = if (proIcon is Int) 255 else 0
        imageView.alpha = if (enable) 1.0f else 0.5f
        isProEnabled = enable
    }

    /**
     * Non-empty text makes the name visible again. Empty text leaves its visibility as it was.
     */
    fun setText(text: CharSequence?) {
        this.textView.text = text
        if (!text.isNullOrEmpty()) {
            this.textView.visibility = VISIBLE
        }
    }

    /**
     * Set by setTextColor. It is the non-pro fallback color used by bindUserItem and
     * updateTextColor.
     */
    private var customTextColor: Int? = null

    fun setTextColor(@ColorInt textColor: Int) {
        customTextColor = textColor
        textView.setTextColor(textColor)
    }

    /**
     * Hides the whole row, badges included, when the text is null or empty.
     */
    fun setTextEmptyGone(
        text: CharSequence?
    ) {
        setText(text)
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

     /**
     * @param url icon url
     * @param glide 为 null 时使用带圆形占位图的默认请求
     */
    fun setIconDefault(url: String?, glide: RequestBuilder<Drawable>? = null) {
        // A caller-given request builder replaces the default one that has a circle placeholder.
        // Only the URL is added to it here.
        if (url.isNullOrEmpty()) {
            iconView?.visibility = View.GONE
        } else {

            if (iconView == null) {

                iconView =PDBImageView(context).apply {
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = LayoutParams(baseSize.toPx(), baseSize.toPx()).apply {
                        marginStart = 2.toPx()
                    }
                    // Inserted at index 1, right after the name. The name is always child 0, so
                    // this index is valid.
                    addView(this, 1)
                }
            }

            (glide?: Glide.with(this).asDrawable().placeholder(BaseR.drawable.bg_placeholder_circle)).load(url)
                .into(iconView!!)
            iconView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Exposes the inner name view. Changes made to it directly bypass the color and visibility
     * rules above.
     */
    fun getTextView(): PBDTextView {
        return this.textView

    }
}
