/*
 * Extension helpers for Android views cover several areas: outline clipping, fade and pulse
 * animations, GIF/WebP playback, sizing and child syncing, keyboard focus, and Glide image blur.
 * The outline helpers install a ViewOutlineProvider that captures its argument and computes the
 * rounded rect each time the outline is queried, so the shape follows the view's current size.
 * applyGlideBlur uses RenderEffect on API 31 and above, or the NoRSBlurTransformation fallback,
 * and records its attempt in the view tag R.id.blurTag. The remaining functions are independent
 * one-step helpers.
 */
package unnamed

import com.google.android.material.animation.DrawableAlphaProperty
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pdb.app.base.R

/**
 * 移除自身
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * 启动 GIF
 */
fun ImageView.startGifOrWebp() {
    // runCatching swallows any exception thrown while starting playback. A drawable of neither
    // type leaves both casts null, so nothing happens.
    runCatching {
        (drawable as? GifDrawable)?.start()
        (drawable as? WebpDrawable)?.start()
    }
}

/**
 * 停止 GIF 或 WebP 动画
 */
fun ImageView.stopGifOrWebp() {
    (drawable as? GifDrawable)?.stop() ?: (drawable as? WebpDrawable)?.stop()
}

/**
 * 设置矩形圆角遮罩
 *
 * @param cornerRadius 圆角半径,小于 0 表示取高度的一半
 */
fun View.clipToRoundedOutline(cornerRadius: Float) {

    // The radius is resolved inside getOutline, so a negative cornerRadius tracks the current
    // height. For example, a view 40 px tall gets radius 20, a pill shape.
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(
            view: View?,
            outline: Outline?
        ) {

            // getOutline may receive nulls from its caller. With either one null, no outline shape
            // is set.
            if (outline == null) {
                return
            }

            if (view == null) {
                return
            }

            val radius: Float =
                if (cornerRadius < 0) {
                    /**
                     *  全圆角
                     */
                    view.height / 2f
                } else {
                    cornerRadius
                }

            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }

    // Without clipToOutline the outline only shapes the shadow and does not clip the view's
    // drawing.
    clipToOutline = true
}

/**
 * 设置矩形圆角遮罩
 *
 * @param cornerRadiusDp 圆角半径,小于 0 表示取高度的一半
 */
fun View.clipToRoundedOutlineDp(cornerRadiusDp: Int) {
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(
            view: View?,
            outline: Outline?
        ) {


            if (outline == null) {
                return
            }

            if (view == null) {
                return
            }

            val radius: Float =
                if (cornerRadiusDp < 0) {
                    /**
                     *  全圆角
                     */
                    view.height / 2f
                } else {
                    // The dp value is converted with dp2px on every outline query, using the
                    // receiver view's context.
                    cornerRadiusDp.dp2px(context).toFloat()
                }

            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }

    clipToOutline = true
}

/**
 * 圆形遮罩
 */
fun View.clipToCircle() {
    // -1 takes the negative branch, giving radius height/2. The result is a true circle only when
    // width equals height; wider views become a pill.
    clipToRoundedOutlineDp(-1)
}

fun ViewGroup.getChildAtOrNull(index: Int): View? {


    // An out-of-range index, including a negative one, returns null before getChildAt is reached.
    if (index < 0 || index >= this.childCount) {
        return null
    }
    return getChildAt(index)

}

fun Context.getColorCompat(id: Int): Int {
    return getColor(id)
}

/**
 * JvmName is required because this wrapper and the extension above would otherwise compile to the
 * same JVM signature getColorCompat(Context, int).
 */
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, id: Int): Int = context.getColorCompat(id)

fun TabLayout.selectTabIfChanged(index: Int): Boolean {
    // Returns false when the index is already selected or getTabAt finds no tab there. It returns
    // true only after selectTab is actually called.
    if (selectedTabPosition == index) return false
    val tab = getTabAt(index) ?: return false
    selectTab(tab)
    return true
}

fun TabLayout.getCurrentTab(): TabLayout.Tab? {

    // With no tab selected, selectedTabPosition is -1 and getTabAt returns null for it.
    return getTabAt(selectedTabPosition)
}

fun View.setDimmedEnabled(enabled: Boolean) {
    // Disabled views are drawn at 30% opacity and also stop receiving clicks.
    alpha = if (enabled) 1f else 0.3f
    isEnabled = enabled
}


fun View.setUniformScale(scale: Float) {
    scaleX = scale
    scaleY = scale
}


fun TextView.setTextAndVisibility(
    text: CharSequence?
) {
    this.text = text
    // Null or empty text uses GONE rather than INVISIBLE, so the view also gives up its layout
    // space.
    visibility =
        if (!text.isNullOrEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
}

/**
 * 设置宽高
 */
fun View.setSize(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
) {

    // The first check compares the laid-out pixel size. With the WRAP_CONTENT default (-2) it
    // never matches, so the layoutParams checks below decide instead.
    if (this.width == width && this.height == height) {
        return
    }

    /**
     * 布局参数为 null 时直接用新的布局参数
     */
    if (layoutParams == null) {
        this.layoutParams = ViewGroup.LayoutParams(width, height)
        return
    }

    /**
     * 要设置的值一致,不修改
     */
    if (layoutParams.width == width && layoutParams.height == height) {
        return
    }
    // Assigning layoutParams back, even as the same object, goes through setLayoutParams, which
    // requests a new layout.
    this.layoutParams = layoutParams.apply {

        this.width = width
        this.height = height
    }

}

fun EditText.focusAndShowKeyboard() {
    this.requestFocus()
    // Focus is requested first so the input method has a focused target.
    InputMethodHelper.showSoftInput(this)
}

/**
 * 先请求焦点并弹出软键盘,延迟后再弹出一次
 *
 * @param delay 延迟毫秒数
 */
fun EditText.delayShowIme(mainScope: CoroutineScope, delay: Long = 300) {
    // Focus and show are repeated after delay ms (300 by default). The work runs in mainScope, so
    // cancelling that scope drops the second attempt.
    mainScope.launch {
        requestFocus()
        InputMethodHelper.showSoftInput(this@delayShowIme)
        kotlinx.coroutines.delay(delay)
        requestFocus()
        InputMethodHelper.showSoftInput(this@delayShowIme)
    }
}

/**
 * 设置矩形圆角遮罩
 *
 * @param addedWidth 要加的额外的宽度
 */
fun View.clipToOutlineWidthExtra(addedWidth: Float = -1f) {

    // The rect is widened past the right edge by the radius, so the right corners fall outside the
    // view and only the left corners look rounded. For example, height 40 with the default -1
    // gives radius 20 and a rect width of width+20.
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(
            view: View?,
            outline: Outline?
        ) {

            if (outline == null) {
                return
            }

            if (view == null) {
                return
            }

            val radius: Float =
                if (addedWidth < 0) {
                    /**
                     *  全圆角
                     */
                    view.height / 2f
                } else {
                    addedWidth
                }

            outline.setRoundRect(0, 0, view.width + radius.toInt(), view.height, radius)
        }
    }

    clipToOutline = true
}

fun View.drawToBitmap2(
    config: Bitmap.Config = Bitmap.Config.ARGB_8888
): Bitmap {

    // A view that has not been laid out throws here, before createBitmap is called with a possibly
    // zero size.
    if (!ViewCompat.isLaidOut(this)) {
        throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
    }
    val bitmap = Bitmap.createBitmap(width, height, config)
    val canvas = Canvas(bitmap)
    // Translating by the negative scroll offset places the currently visible scrolled content at
    // the bitmap origin.
    canvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
    draw(canvas)
    return bitmap
}

/**
 * 设置矩形圆角遮罩
 *
 * @param addedHeight 要加的额外的高度
 */
fun View.clipToRoundedOutlineBottom(addedHeight: Float) {

    // The rect extends below the view by the radius, so only the top corners show as rounded.
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(
            view: View?,
            outline: Outline?
        ) {

            if (outline == null) {
                return
            }

            if (view == null) {
                return
            }

            val radius: Float =
                if (addedHeight < 0) {
                    /**
                     *  全圆角
                     */
                    view.height / 2f
                } else {
                    addedHeight
                }

            outline.setRoundRect(
                0,
                0,
                view.width,
                view.height + radius.toInt(),
                radius
            )
        }
    }

    clipToOutline = true
}

/**
 * API 31 以上清理 RenderEffect
 */
fun View.clearRenderEffectWhenDrawn() {

    // setRenderEffect exists only from API 31, so older devices return without doing anything.
    if (Build.VERSION.SDK_INT < 31) {
        return
    }
    /**
     * 绘制前清理 [RenderEffect]
     */
    OneShotPreDrawListener.add(this, Runnable {
        // The effect is cleared once, just before the next draw; OneShotPreDrawListener then
        // removes itself.
        this.setRenderEffect(null)
    })
}

fun BadgeDrawable.setBadgeCount(count: Int) {
    // A count of zero or less hides the badge instead of showing a number.
    number = count
    setVisible(count > 0)
}

/**
 * 安全模糊 API 31 以上可用, 失败则降级为 [NoRSBlurTransformation]
 *
 * @param radius 视图短边除以该值得到模糊半径
 * @param sampling 模糊采样
 * @return 模糊成功返回 true
 */
private fun View.tryBlurView(
    radius: Float,
    sampling: Int,
    builder: RequestBuilder<*>
): Boolean {
    // runCatching turns any exception from measuring or creating the effect into a false result
    // instead of a crash.
    val success = runCatching {
        // A Float divisor gives a Float result. For example, a 300x200 view with radius 24 gives a
        // blur radius of 200/24 ≈ 8.33.
        val blurRadius = minOf(measuredWidth, measuredHeight) / radius
        setRenderEffect(RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.MIRROR))
    }.isSuccess
    if (!success) {
        // On failure the fallback transformation is added to the same request builder the caller
        // passed in.
        builder.transform(NoRSBlurTransformation(sampling))
    }
    return success
}

/**
 * 设置透明度 0~1
 */
fun Drawable.setDrawableAlphaFraction(fraction: Float) {
    // Maps the fraction onto the Drawable alpha range 0..255. For example, 0.5 becomes 127 after
    // truncation.
    alpha = (fraction * 255).toInt()
}

/**
 * 一上一下的呼吸效果
 */
fun View.startBackgroundPulse(): ObjectAnimator {
    // Requires a non-null background, otherwise the !! throws. The alpha goes 255 → 127 → 255 over
    // 1500 ms and plays once.
    return ObjectAnimator.ofInt(
        background!!, DrawableAlphaProperty.DRAWABLE_ALPHA_COMPAT, 255, 127, 255
    ).apply {
        interpolator = Interpolators.defaultInterpolator()
        duration = 1500
        start()
    }
}

fun View.getVerticalSpace(): Int {
    // Both INVISIBLE and GONE count as 0. Because measuredHeight is used, the result is only
    // meaningful after a measure pass.
    if (visibility != View.VISIBLE) return 0
    val topMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    val bottomMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    return topMargin + measuredHeight + bottomMargin
}

fun View.bindView(idRes: Int): Lazy<View> {

    // The lookup runs on first access and the found view, or null, is kept for later reads.
    return lazyNone {
        findViewById(idRes)
    }
}

/**
 * 模糊视图尝试使用 Android 12 (API 31) 以上的模糊功能。不可用时使用 [NoRSBlurTransformation]
 *
 * @param sampling 混合的级别
 * @param useRSV 是否强制使用 [NoRSBlurTransformation]
 */
fun <T> RequestBuilder<T>.applyGlideBlur(
    targetView: ImageView,
    sampling: Int = 2,
    useRSV: Boolean = false
): RequestBuilder<T> {


    // Forced fallback or a device below API 31 only adds the transformation; no tag or listener is
    // involved.
    if (useRSV || Build.VERSION.SDK_INT < 31) {
        /**
         * 直接使用 no-rs
         */
        transform(NoRSBlurTransformation(sampling))
        return this
    }

    // The tag records that a RenderEffect blur was tried on this view. A missing tag is treated as
    // false.
    val tag = R.id.blurTag
    /**
     * 尝试或使用过
     */
    val triedOrUsed = targetView.getTag(tag) ?: false
    // Once the tag is true, later requests into the same view get neither a blur transformation
    // nor another listener.
    if (triedOrUsed != false) {
        return this
    }


    /**
     * 模糊半径的除数,最小为 3
     */
    val radius = (10 - sampling).coerceAtLeast(1) * 3F

    /**
     * 视图已经布局成功,尝试模糊
     */
    if (targetView.isLaidOut) {
        /**
         * 失败时已降级为 no-rs,直接返回
         */
        if (!targetView.tryBlurView(radius, sampling, this)) {
            // The tag is left unset on this failure, so the next call tries RenderEffect again;
            // this request already carries the fallback transformation.
            return this
        }
    } else {
        /**
         * 下一次预绘制时模糊
         */
        OneShotPreDrawListener.add(targetView, Runnable {
            /**
             * 失败时清除标记
             */

            if (!targetView.tryBlurView(radius, sampling, this)) {
                // This runnable runs after the tag was set to true below, so a failed deferred
                // attempt resets it and lets a later call retry.
                targetView.setTag(tag, false)
            }
        })
    }

    // Set in both the laid-out and the deferred path, before the listener is attached.
    targetView.setTag(tag, true)

    // The blur is applied again when the image arrives, using the view's measured size at that
    // moment.
    this.addListener(
        object : RequestListener<T> {

            override fun onLoadFailed(
                glideException: GlideException?,
                model: Any?,
                target: Target<T>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide continue its normal failure handling on the target.
                return false
            }

            override fun onResourceReady(
                resource: T & Any,
                model: Any,
                target: Target<T>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The radius divisor is (10 - sampling), at least 1, times 3. For example,
                // sampling 2 gives 24, so a 240 px short side yields blur radius 10.
                val blurRadius = (minOf(targetView.measuredWidth, targetView.measuredHeight) / radius)
                targetView.setRenderEffect(
                    RenderEffect.createBlurEffect(
                        blurRadius,
                        blurRadius,
                        Shader.TileMode.MIRROR
                    )
                )
                // Returning false lets Glide still deliver the resource to the target.
                return false
            }
        })
    return this
}

/**
 * 设置矩形圆角遮罩
 *
 * @param topHeight 顶部向上延伸的高度
 */
fun View.clipToRoundedOutlineTop(
    topHeight: Float
) {

    // The rect starts radius pixels above the view, so only the bottom corners show as rounded.
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(
            view: View?,
            outline: Outline?
        ) {

            if (outline == null) {
                return
            }

            if (view == null) {
                return
            }

            val radius: Float =
                if (topHeight < 0) {
                    /**
                     *  全圆角
                     */
                    view.height / 2f
                } else {
                    topHeight
                }

            outline.setRoundRect(
                0,
                -radius.toInt(),
                view.width,
                view.height,
                radius
            )
        }
    }

    clipToOutline = true
}

/**
 * 禁用 View,500 毫秒后重新启用
 */
fun View.calmDown(
    lifecycle: Lifecycle,
) {
    // The view is disabled at once and re-enabled 500 ms later in the lifecycle's scope. If that
    // scope is cancelled first, the view stays disabled.
    isEnabled = false

    lifecycle.coroutineScope.launch {
        delay(500)
        this@calmDown.isEnabled = true
    }

}

fun TextView.clearCompoundDrawables() {
    // Passing null for all four positions removes the start, top, end and bottom drawables.
    setCompoundDrawables(null, null, null, null)
}


fun View.fadeOut(onEnd: (() -> Unit)? = null): ObjectAnimator {

    // Starting from the current alpha means a partly faded view continues from where it is,
    // without jumping back to 1.
    val fadeOut = ObjectAnimator.ofFloat(
        this,
        View.ALPHA,
        this.alpha, 0f
    )


    fadeOut.apply {
        duration = 250
        interpolator = Interpolators.defaultInterpolator()
        onEnd?.let { e ->
            addListener(object : Animator.AnimatorListener {
                // Animator also calls onAnimationEnd after a cancel, so onEnd runs in that case
                // too.
                override fun onAnimationEnd(animation: Animator) {
                    e?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }


            })
        }
        start()
    }

    return fadeOut
}

fun View.fadeIn(): ObjectAnimator {
    // Always starts from 0 regardless of the current alpha, and does not change visibility.
    val fadeIn = ObjectAnimator.ofFloat(
        this,
        View.ALPHA,
        0f, 1f
    )


    fadeIn.apply {
        duration = 250

        interpolator = Interpolators.defaultInterpolator()

        start()
    }


    return fadeIn
}

/**
 * 同步子视图
 *
 * @param items 数据
 * @param requireChild 创建视图
 * @param binder 渲染数据视图
 * @param onRecycleHolder 回收视图
 */
inline fun <VH : View> ViewGroup.syncChildren(
    items: List<Any?>,
    crossinline requireChild: (ViewGroup) -> VH,
    crossinline binder: (holder: VH, item: Any?) -> Unit,
    noinline onRecycleHolder: ((VH) -> Unit)? = null
) {
    // Children are reused by index. A new view from requireChild is not added here, so
    // requireChild must attach it to this group for childCount and later indices to line up.
    var maxPositionIndex = 0
    items.forEachIndexed { index, any ->

        maxPositionIndex = index + 1
        val childView = if (index < childCount) {
            getChildAt(index)
        } else {
            requireChild(this)
        }
        // Existing children are assumed to be of type VH.
        binder(childView as VH, items[index])
    }

    // Example: 5 children and 3 items give removeCount 2, so children 3 and 4 are recycled and
    // removed. An empty list removes every child.
    val removeCount = childCount - maxPositionIndex

    if (removeCount > 0) {
        if (onRecycleHolder != null) {
            (maxPositionIndex until childCount).forEach {
                onRecycleHolder.invoke(getChildAt(it) as VH)
            }
        }
        /**
         * 删除多余的视图
         */
        removeViews(maxPositionIndex, removeCount)
    }
}

typealias FrameCreator = (FrameLayout) -> View

/**
 * 创建 FrameLayout 容器 并把新建的子视图 child 添加到父布局中
 *
 * @param context 上下文
 * @param child view
 * @param params 布局参数,为空时默认相互包裹
 */
inline fun createFrameContainer(
    context: Context,
    child: FrameCreator,
    noinline params: (() -> FrameLayout.LayoutParams?)?
): FrameLayout {

    return FrameLayout(context).also {

        // A null params lambda, or one that returns null, falls back to WRAP_CONTENT for both
        // dimensions.
        it.addView(
            child(it), params?.invoke()
                ?: FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        )
    }
}

fun EditText.hideKeyboard() {
    InputMethodHelper.hideSoftInput(this)
}

fun EditText.setTextKeepCursor(text: CharSequence?) {
    // Spannable text is set with the SPANNABLE buffer type so its spans remain on the edit text.
    if (text is Spannable) {
        setText(text, TextView.BufferType.SPANNABLE)
    } else {
        this.setText(text)
    }
    // The cursor ends up after the last character of the new text.
    setSelection(length())
}


/**
 * 移动编辑框的光标到文本末尾
 */
fun EditText.moveCursorToEnd() {
    // Any exception from setSelection is swallowed, leaving the cursor where it was.
    runCatching {
        setSelection(length())
    }
}

fun View.isViewEnabled(): Boolean {
    return this.isEnabled
}
