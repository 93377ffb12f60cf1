package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import java.util.function.Consumer

/**
 * Makes the [window] blur the contents underneath it and dims what lies behind it.
 * On API 31+ it follows the cross-window blur setting being turned on and off.
 *
 * @param context Context used to look up the [WindowManager]
 * @param window Window
 * @param blurBehindRadius Radius, in pixels, of blur applied to the contents underneath the [window].
 * @param backgroundBlurRadius radius, in pixels, of blur applied to the background of the [window].
 * @param backgroundDrawable Drawable to place behind contents of [window].
 * @param activeDimAmount 0-1, dim amount while cross-window blur is enabled.
 * @param inactiveDimAmount 0-1, dim amount while cross-window blur is disabled or unsupported.
 * @param activeAlpha 0-255, opacity of [backgroundDrawable] while cross-window blur is enabled.
 * @param inactiveAlpha 0-255, opacity of [backgroundDrawable] while cross-window blur is disabled or unsupported.
 */
class WindowBlurHelper (
    val context: Context,
    val window: Window,
    val blurBehindRadius: Int = 20,
    val backgroundBlurRadius: Int = 80,
    val backgroundDrawable: Drawable? = null,
    val activeDimAmount: Float = .1f,
    val inactiveDimAmount: Float = .4f,
    val activeAlpha: Int = 170,
    val inactiveAlpha: Int = 255
) {
    init {
        backgroundDrawable?.let {
            window.setBackgroundDrawable(it)
        }

        if (supportsBlur()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

            // Dim and alpha are not set here, because the listener reports the current blur state
            // when it is registered and on every change.
            registerBlurListener()
        }
        else {
            // Below API 31 there is no listener, so the inactive values are applied once and never
            // change.
            applyDimAndBlur(false)
        }

        // Dimming is always on, so setDimAmount takes effect on every API level.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun supportsBlur(): Boolean {
        return Build.VERSION.SDK_INT >= 31
    }

    fun getWindowManager(): WindowManager {
        return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    fun registerBlurListener() {
        val consumer = Consumer<Boolean> { applyCrossWindowBlur(this, it) }
        // Adding on attach and removing on detach ties the listener to the decor view's window
        // lifetime, and the same consumer instance must be passed to both calls.
        window.decorView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                windowManagerOf(this@WindowBlurHelper).addCrossWindowBlurEnabledListener(consumer)
            }

            override fun onViewDetachedFromWindow(v: View) {
                windowManagerOf(this@WindowBlurHelper).removeCrossWindowBlurEnabledListener(consumer)
            }
        })
    }

    fun applyDimAndBlur(active: Boolean) {
        // A zero blur-behind radius counts as inactive, e.g. enabled with radius 20 gives 0.1 but
        // radius 0 gives 0.4.
        window.setDimAmount(if (active && blurBehindRadius > 0) activeDimAmount else inactiveDimAmount)

        backgroundDrawable?.let {
            it.alpha = if (active && backgroundBlurRadius > 0) activeAlpha else inactiveAlpha
        }

        // Blur radii can only be set on API 31+; reassigning the attributes applies the change
        if (supportsBlur()) {
            // A zero radius leaves the window's background blur radius as it was.
            if (backgroundBlurRadius > 0) {
                window.setBackgroundBlurRadius(backgroundBlurRadius)
            }

            (window.attributes as WindowManager.LayoutParams).blurBehindRadius = blurBehindRadius
            window.attributes = (window.attributes as WindowManager.LayoutParams)
        }
    }

    companion object {
        fun applyCrossWindowBlur(helper: WindowBlurHelper, enabled: Boolean) {
            helper.applyDimAndBlur(enabled)
        }

        fun windowManagerOf(helper: WindowBlurHelper): WindowManager {
            return helper.getWindowManager()
        }
    }
}
