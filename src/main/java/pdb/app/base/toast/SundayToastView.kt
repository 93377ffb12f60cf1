/*
 * Shows a notification in a PopupWindow that floats over the current Activity. A caller builds the
 * view with an Activity context, applies a ToastConfig through setup, then calls show. show must
 * follow setup because it reads the gravity, bottom offset and vibration flag that setup stores.
 * Attaching starts the enter animation, and its end schedules the exit animation after
 * displayDuration. The exit animation's end hides the view and dismisses the popup 100 ms later,
 * which fires the hide listener. A tap hides the toast at once and goes to the weakly held click
 * listener, or else to the route URL. A swipe toward the toast's screen edge also dismisses it.
 */
package pdb.app.base.toast

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide

import java.lang.ref.WeakReference

import kotlin.math.abs

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView

import unnamed.BlurCircleTransformation
import unnamed.DefaultSpanHandler
import unnamed.DensityUtils
import unnamed.HideListener
import unnamed.Logger3
import unnamed.PullDimens
import unnamed.ShowListener
import unnamed.ToastClickListener
import unnamed.ToastConfig
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.getActivityView
import unnamed.getColorCompat
import unnamed.lazyFindView
import unnamed.setTextAndVisibility

class SundayToastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), Animation.AnimationListener, View.OnClickListener {

    // 测滑保护
    private var swipeThreshold: Float // 拖动关闭阈值
    /**
     * A drag toward the screen centre is damped only while its distance stays below this. Past it,
     * y stops being updated, so the view stays where it was until the finger comes back.
     */
    private var maxDragDistance: Float // 最大拖动阻尼

    // 区分单击与拖动的最小距离
    private val touchSlop: Int

    // 触屏Y轴触摸起始点
    private var touchStartY = 0f
    /**
     * The view's y is captured at ACTION_DOWN. springBackToInitialY animates back to it when a
     * drag neither counts as a tap nor passes swipeThreshold.
     */
    private var initialY = 0f

    // UI容器
    private val contentRoot: View by lazyFindView(R.id.contentRoot)

    // 样式容器
    private val layoutSingleLine: LinearLayout by lazyFindView(R.id.layout_single_line)
    private val leftIcon: ImageView by lazyFindView(R.id.icon)
    private val rightIcon: ImageView by lazyFindView(R.id.end_icon)
    private val rightLabelAction: TextView by lazyFindView(R.id.tvEndLabelAction)
    private val singleContentTextView: TextView by lazyFindView(R.id.single_content)
    private val singleTitleTextView: TextView by lazyFindView(R.id.single_title)

    // 进入退出显示动画
    private var enterAnimation: Animation =
        AnimationUtils.loadAnimation(getContext(), R.anim.toast_enter_anim)
    private var exitAnimation: Animation =
        AnimationUtils.loadAnimation(getContext(), R.anim.toast_exit_anim)

    // 显示时间，单位ms
    private var displayDuration: Long = 3000

    //弹窗展示处理
    private var gravity: Int = Gravity.TOP
    private var popupWindow: PopupWindow? = null
    /**
     * Read once when the view is built, and every popup created by showPopup uses it as its width.
     */
    private val popupWidth = DensityUtils.getScreenSize(getContext())[0]

    // 点击事件处理回调方法
    private var clickListenerRef: WeakReference<ToastClickListener>? = null
    private var showListener: ShowListener? = null
    private var hideListener: HideListener? = null

    // 延迟隐藏任务
    private var hideRunnable: Runnable? = null

    // 显示时是否震动
    private var vibrateOnShow: Boolean = false

    // 底部留白
    private var bottomOffset = 0

    // 点击后跳转的路由
    private var routeUrl = ""

    /**
     * 初始化Toast View
     */
    init {
        // 设置自定义View默认的padding，主要是TOP
        setPadding(0, PullDimens.statusBarHeight(), 0, 0)
        // 添加子View显示Toast样式，并隐藏左右图标
        inflate(context, R.layout.toast_layout, this)
        // The left icon starts INVISIBLE so it keeps its space, and the right icon starts GONE.
        // setup later either shows the left icon or makes it GONE.
        initHiddenIcons()
        // 设置Toast事件
        setOnClickListener(this)
        // A dismiss needs a vertical move of more than 10 dp in the right direction, and damping
        // applies only within the first 50 dp. A release under touchSlop pixels from the start
        // counts as a tap.
        swipeThreshold = DensityUtils.dpToPxFloat(10, context)
        maxDragDistance = DensityUtils.dpToPxFloat(50, context)
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * 隐藏所有左右icon的View
     */
    private fun initHiddenIcons() {
        leftIcon.visibility = View.INVISIBLE
        hideView(rightIcon)
    }

    /**
     * 隐藏View
     */
    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    /**
     * 设置布局参数信息
     * @param toastMessage Toast配置
     */
    fun setup(toastMessage: ToastConfig) {
        // The config's visible flag decides whether showPopup triggers a tick vibration.
        vibrateOnShow = toastMessage.visible

        // With autoDismiss set, the content layout's width becomes -1 (MATCH_PARENT), so it fills
        // the popup width.
        if (toastMessage.autoDismiss) {
            // 内容布局宽度撑满
            val contentLayout = findViewById<View>(R.id.toast_content_layout)
            (contentLayout.layoutParams as FrameLayout.LayoutParams).apply {
                width = -1
                contentLayout.layoutParams = this
            }
        }
        // 内容区域圆角
        contentRoot.clipToRoundedOutlineDp(
            toastMessage.priority
        )

        // 上下内边距
        toastMessage.tintColor?.toInt()?.also {
            // When present, tintColor is used as equal top and bottom padding of contentRoot, and
            // the left and right padding are kept. backgroundColor below does the same for left
            // and right.
            contentRoot.setPadding(
                contentRoot.paddingLeft,
                it,
                contentRoot.paddingRight, it
            )
        }

        // 左右内边距
        toastMessage.backgroundColor?.toInt()?.also {
            contentRoot.setPadding(
                it,
                contentRoot.paddingTop,
                it,
                contentRoot.paddingBottom
            )
        }


        // 位置
        gravity = toastMessage.gravity
        // 底部弹出时留出底部间距
        if (gravity == Gravity.BOTTOM) {
            // Bottom toasts keep at least 30 dp of space, or the navigation bar height if that is
            // larger, and showPopup applies it as bottom padding. Top toasts leave the previous
            // value, which is 0 on a fresh view.
            bottomOffset =
                Math.max(
                    PullDimens.navigationBarHeight(),
                    DensityUtils.dpToPx(
                        30,
                        context
                    )
                )
        }

        // 左边图标：网络图片或本地资源
        if (toastMessage.leftIconUrl.isNotEmpty()) {
            // A non-empty URL takes precedence over iconResId. The config's maxLines is passed as
            // the style argument, and any positive value there adds a circle crop.
            loadLeftIconUrl(
                toastMessage.leftIconUrl,
                0,
                toastMessage.maxLines
            )
        } else if (toastMessage.iconResId > 0) {
            setLeftIcon(toastMessage.iconResId)
        } else {
            // 设置为隐藏
            leftIcon.visibility = View.GONE
        }

        // 设置标题或者正文
        val footer = toastMessage.footer
        // The content line limit comes from the config's style field, and text beyond it is cut
        // with a trailing ellipsis.
        singleContentTextView.maxLines =
            toastMessage.style
        singleContentTextView.ellipsize = TextUtils.TruncateAt.END
        // Without a footer, the title and content are set as plain text through
        // setTextAndVisibility. With a footer, only the content view is rebuilt, and the title
        // view is left as it was.
        if (footer == null || footer.isEmpty()) {
            singleTitleTextView.setTextAndVisibility(toastMessage.message)
            singleContentTextView.setTextAndVisibility(toastMessage.content)
        } else {
            // 正文后换行追加灰色小字
            singleContentTextView.text =
                PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = DefaultSpanHandler).let {
                    it.append(toastMessage.content)
                    it.append("\n")

                    val spans = arrayOf(
                        ForegroundColorSpan(
                            context.getColorCompat(
                                R.color.gray_04
                            )
                        ),
                        AbsoluteSizeSpan(DensityUtils.spToPx(12, context))
                    )

                    // The spans cover only the footer, because start is taken after the content
                    // and the newline are appended. For example, content "Saved" gives start 6, so
                    // only the footer text after it becomes gray and 12 sp.
                    val start = it.length
                    it.append(footer)
                    for (span in spans) {
                        it.setSpan(span, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }

                    SpannedString(it)
                }
            singleContentTextView.showView()
        }

        layoutSingleLine.showView()

        // 设置右边图标
        toastMessage.icon?.also {
            // A drawable, a URL and a resource id may each set the right icon, in that order. Each
            // call resets the icon's layout and shows it, so a later one replaces an earlier one's
            // image.
            this@SundayToastView.setRightIcon(
                it
            )
        }

        // 右边文字标签
        toastMessage.subtitle?.let {
            rightLabelAction.visibility = View.VISIBLE
            rightLabelAction.text = it
        }

        // 右边图片
        if (toastMessage.rightIconUrl.isNotEmpty()) {
            this@SundayToastView.setRightIcon(
                toastMessage.rightIconUrl
            )
        }
        if (toastMessage.leftIconResId > 0) {
            this@SundayToastView.setRightIcon(
                toastMessage.leftIconResId
            )
        }

        // 显示时长与点击行为
        displayDuration = toastMessage.duration
        routeUrl = toastMessage.actionUrl
        clickListenerRef = toastMessage.anchor
        // 隐藏或展示事件监听
        hideListener = toastMessage.hideListener
        showListener = toastMessage.showListener

        // 设置自定义动画
        if (toastMessage.enterAnimRes > 0) {
            enterAnimation = AnimationUtils.loadAnimation(context, toastMessage.enterAnimRes)
        }
        if (toastMessage.exitAnimRes > 0) {
            exitAnimation = AnimationUtils.loadAnimation(context, toastMessage.exitAnimRes)
        }
    }

    /**
     * 设置右边图标的尺寸和右边距
     */
    private fun applyRightIconLayout() {
        // Sets the right icon to 29 x 29 dp with a 16 dp right margin, and reassigns the params so
        // the change is laid out.
        rightIcon.layoutParams = (rightIcon.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            width = DensityUtils.dpToPx(
                29,
                context
            )
            height = width
            rightMargin = DensityUtils.dpToPx(
                16,
                context
            )
        }
    }

    /**
     * 设置右边图片
     * @param icon String
     */
    private fun setRightIcon(icon: String) {
        applyRightIconLayout()

        // Glide fills rightIcon when the image arrives, but the view is shown right away, before
        // the load completes.
        Glide
            .with(context)
            .load(icon)
            .into(rightIcon)

        rightIcon.showView()
    }

    /**
     * 设置左边图片
     * @param iconResId Int
     */
    private fun setLeftIcon(@DrawableRes iconResId: Int) {
        leftIcon.clipToOutline = false
        leftIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        leftIcon.setImageResource(iconResId)
        leftIcon.showView()
    }

    /**
     * 加载左边网络图片
     * @param icon String
     */
    private fun loadLeftIconUrl(
        icon: String?,
        @DrawableRes iconResId: Int,
        style: Int
    ) {
        leftIcon.scaleType = ImageView.ScaleType.CENTER_CROP
        leftIcon.clipToCircle()
        Glide
            .with(context)
            .load(icon)
            .override(DensityUtils.dp(44))
            .also {
                if (style > 0) {
                    it.transform(CircleCrop())
                }
            }.error(iconResId).into(leftIcon)

        leftIcon.showView()
    }


    /**
     * 设置右边图片
     * @param iconResId Int
     */
    private fun setRightIcon(@DrawableRes iconResId: Int) {
        applyRightIconLayout()
        rightIcon.setImageResource(iconResId)
        rightIcon.showView()
    }

    /**
     * 设置右边图片
     * @param drawable Drawable
     */
    private fun setRightIcon(drawable: Drawable) {
        applyRightIconLayout()
        rightIcon.setImageDrawable(drawable)
        rightIcon.showView()
    }

    /**
     * 使View消失
     */
    fun hideToast(animated: Boolean = true, delay: Long = 0) {
        // An animated hide plays the exit animation and ignores delay. An immediate hide makes the
        // view GONE and dismisses the popup after delay ms, which defaults to 0.
        if (animated) {
            playExitAnimation()
        } else {
            dismissAfterDelay(delay)
        }
    }

    /**
     * 设置View展示
     * @receiver View
     */
    private fun View.showView() {
        visibility = View.VISIBLE
    }

    /**
     * 播放消失的动画
     */
    private fun playExitAnimation() {
        try {
            // The listener is reattached on each call. On start it removes the click listener and
            // clickability, so onTouchEvent returns false during the exit. On end it hides the
            // view with the default 100 ms delay.
            exitAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // 退出期间不再响应点击
                    setOnClickListener(null)
                    isClickable = false
                }

                override fun onAnimationEnd(animation: Animation) {
                    dismissAfterDelay()
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            startAnimation(exitAnimation)
        } catch (e: Exception) {
            Logger3.error("AppToast", e)
        }
    }

    fun isPopupShowing() = popupWindow != null && popupWindow?.isShowing == true

    private fun dismissPopup() {
        // 检查弹框是否正在显示
        if (isPopupShowing()) {
            // 隐藏弹框
            popupWindow?.dismiss()
        }
        popupWindow = null
    }


    // 隐藏View后延迟关闭弹框
    private fun dismissAfterDelay(delay: Long = 100) {
        // Stops any running animation and hides the view at once. The popup itself is dismissed
        // delay ms later, and that dismissal fires hideListener.
        clearAnimation()
        // 设置View为隐藏
        visibility = GONE
        // 移除弹框
        postDelayed({
            try {
                // A null popupWindow makes this a no-op, and errors from dismissing are only
                // logged.
                popupWindow?.dismiss()
            } catch (e: Exception) {
                Logger3.error("AppToast", e)
            }
        }, delay)
    }

    /**
     * Each direct child takes the same visibility, so the inflated layout is hidden and shown
     * together with this view. Deeper views keep their own visibility.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        val count = childCount
        for (i in 0 until count) {
            getChildAt(i).visibility = visibility
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Assigning the enter animation, rather than starting it, makes it run from the next drawn
        // frame. Because this view is the listener, the animation's start makes the view VISIBLE
        // and its end schedules the hide.
        enterAnimation.setAnimationListener(this)
        animation = enterAnimation
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        enterAnimation.setAnimationListener(null)
        setOnClickListener(null)
        dismissPopup()
    }

    override fun onAnimationStart(animation: Animation?) {
        visibility = VISIBLE // 动画开始时设置可见
    }

    override fun onAnimationEnd(animation: Animation?) {
        scheduleHide() // 动画结束后启动延迟隐藏
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }


    private fun scheduleHide() {
        // 显示时间结束后播放退出动画
        val runnable = Runnable {
            playExitAnimation()
        }
        hideRunnable = runnable
        // The hide runs on this view's message queue. With the default 3000 ms, the exit animation
        // starts 3 s after the enter animation ends.
        postDelayed(runnable, displayDuration)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return super.onTouchEvent(ev)
        if (!isClickable) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // rawY is measured on the screen, so the delta stays correct while the view itself
                // moves through y.
                touchStartY = ev.rawY
                initialY = y
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaY = ev.rawY - touchStartY

                // 顶部弹框
                if (gravity == Gravity.TOP) {
                    when {
                        // For top toasts, upward drags follow the finger one to one, and downward
                        // drags move at 30%. For example, 40 px down gives y 12.
                        deltaY < 0 -> { // 向上拖动
                            y = deltaY // 完全响应上滑
                        }

                        deltaY >= 0 && deltaY < maxDragDistance -> { // 向下拖动但未越过阈值
                            y = deltaY * 0.3f // 阻尼效果
                        }
                    }
                } else { // 底部弹框
                    when {
                        deltaY > 0 -> { // 向下拖动时
                            y = deltaY // 完全响应下滑
                        }

                        deltaY <= 0 && Math.abs(deltaY) < maxDragDistance -> { // 向上拖动但未越过阈值时
                            y = deltaY * 0.3f // 应用阻尼效果
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // A release within touchSlop pixels of the start is a tap. Otherwise only a swipe
                // past swipeThreshold toward the toast's edge hides it, and anything else,
                // including any release under a gravity other than TOP or BOTTOM, springs back.
                val deltaY = ev.rawY - touchStartY
                // 判断是移动还是单击
                if (abs(deltaY) < touchSlop) {
                    // 单击事件
                    performClick()
                } else {
                    // 滑动事件
                    // 判断方向是否符合要求
                    if (gravity == Gravity.TOP && deltaY < -swipeThreshold) {
                        hideToast()
                    } else if (gravity == Gravity.BOTTOM && deltaY > swipeThreshold) {
                        hideToast()
                    } else {
                        springBackToInitialY()
                    }
                }
            }
        }
        // Every event type is consumed while the view is clickable, including ACTION_CANCEL, which
        // neither clicks nor springs back.
        return true
    }


    private fun springBackToInitialY() {
        animate().y(initialY).setDuration(300).start()
    }


    override fun onClick(v: View) {
        // Hides at once, with no exit animation and a dismiss delay of 0, before dispatching the
        // click.
        hideToast(false) // 点击后立即隐藏
        val anchorButton = clickListenerRef?.get()
        val fragmentActivity = context
        // The listener path needs both a live listener and an Activity context. When it runs,
        // routeUrl is ignored.
        if (anchorButton != null && fragmentActivity is Activity) {
            anchorButton.onToastClick(v, fragmentActivity)
            return
        }

        if (routeUrl.isNotEmpty()) {
            Router.tryRoute(routeUrl)
        }

    }


    //region 显示弹窗操作

    /**
     * 显示Toast
     */
    fun show() {
        showPopup()
    }

    /**
     * 以PopupWindow显示Toast信息
     */
    private fun showPopup() {
        // A non-Activity context, or an Activity whose decor view has no window token yet, is
        // skipped without any callback, vibration or popup.
        val activity = context as? Activity
        if (activity == null) {
            return
        }
        if (activity.window.decorView.windowToken == null) {
            // Activity对应的View没有Window Token，尚未展示到UI上
            return
        }
        // 获取Activity界面上的View，将弹窗浮于这个View
        val parentView = activity.getActivityView().first
        // 创建一个 PopupWindow
        val popupWindow = PopupWindow(this)

        // 设置PopupWindow的宽度
        popupWindow.width = popupWidth
        // 全屏样式不占用可以弹框到Status Bar中间
        val isFullscreen = activity.window.attributes.flags and
                WindowManager.LayoutParams.FLAG_FULLSCREEN ==
                WindowManager.LayoutParams.FLAG_FULLSCREEN

        // 设置顶部内边距
        val topPadding =
            if (isFullscreen) 0 else PullDimens.statusBarHeight()

        // Top padding is 0 in fullscreen windows and the status bar height otherwise, replacing
        // the padding set in init. Bottom padding is the offset that setup computed for bottom
        // toasts.
        val bottomPadding = bottomOffset
        setPadding(paddingLeft, topPadding, paddingRight, bottomPadding)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // 弹框超出屏幕是否裁剪
        popupWindow.isClippingEnabled = false
        popupWindow.setOnDismissListener { hideListener?.onHide() }

        try {
            // The vibration happens before showing, so it still fires if showAtLocation throws.
            // showListener is called only after showAtLocation returns without an exception.
            vibrateIfNeeded()
            // 设置显示位置
            popupWindow.showAtLocation(parentView, gravity, 0, 0)
            showListener?.onShow()
        } catch (e: Exception) {
            // 忽略Window泄漏导致的异常
            Logger3.errorLazy("AppToast", e) { "ignore this exception by leak window" }
            this@SundayToastView.popupWindow = null
        }
        this@SundayToastView.popupWindow = popupWindow
    }

    //endregion

    private fun vibrateIfNeeded() {
        if (vibrateOnShow) {
            SoundVibratorHelper.vibrateTick()
        }
    }
}
