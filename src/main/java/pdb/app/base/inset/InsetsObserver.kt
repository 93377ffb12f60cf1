/*
 * Watches one view's window insets and inset animations, keeps the latest navigation bar and
 * keyboard insets, and reports changes through optional listeners. Before layout, changes are
 * reported at once. While no animation has started, a visible keyboard is reported after a 160 ms
 * post. Later changes are reported at once, or after that delay when the keyboard closes, if the
 * feature flag is on and the interceptor is not deferring. After an animation, onEnd reports the
 * final insets unless onStart found the interceptor deferring. The largest keyboard height seen is
 * held in a companion field.
 */
package pdb.app.base.inset

import android.view.View
import android.view.WindowInsets
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max
import unnamed.ImeFeatures
import unnamed.ImeInsetsChange

class InsetsObserver(
    view: View?,
    private val navBarChangedListener: ((navBarHeight: Int) -> Unit)? = null,
    private val imeChangedListener: ((ime: ImeInsetsChange) -> Unit)? = null,
    private val insetsAppliedListener: ((insets: WindowInsets) -> Unit)? = null,
    private val consumedInsets: WindowInsetsCompat? = WindowInsetsCompat.CONSUMED,
    private val animationDelegate: WindowInsetsAnimationCompat.Callback? = null,
    private val imeInterceptor: (() -> Boolean)? = null,
) : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE), OnApplyWindowInsetsListener {

    companion object {
        /**
         * This field is shared by every instance and is only ever raised through max().
         */
        private var maxBottom = 0
        fun getMaxBottom() = maxBottom
        private fun dispatchPendingInsets(insetsObserver: InsetsObserver) {
            // imeInsets is read when the runnable runs, not when it was posted, so the latest
            // applied value is the one sent.
            val imeInsets = insetsObserver.imeInsets ?: return
            //if the interceptor is deferring, do not dispatch pending insets
            val isDeferring = insetsObserver.imeInterceptor?.invoke() ?: false
            if (isDeferring) return
            insetsObserver.notifyImeChanged(imeInsets.bottom, insetsObserver.navigationBarInsets?.bottom ?: 0)
        }
    }

    private var navigationBarInsets: Insets? = null
    private var imeInsets: Insets? = null
    /**
     * This is set at each onStart from the interceptor; when it is true, onEnd skips the keyboard
     * report.
     */
    private var deferringIme = false
    private var imeShown = false
    /**
     * Nothing in this class resets it, so after the first animation the posted path for a visible
     * keyboard is no longer taken.
     */
    private var animationStarted = false

    init {
        if (view != null) {
            // This object is registered both as the insets listener and as the animation callback;
            // a null view registers nothing.
            ViewCompat.setOnApplyWindowInsetsListener(view, this)
            ViewCompat.setWindowInsetsAnimationCallback(view, this)
        }
    }

    private fun notifyImeChanged(imeBottom: Int, navBarBottom: Int) {
        // Visibility is derived from the bottom inset: 0 means hidden.
        imeShown = imeBottom > 0
        imeChangedListener?.invoke(
            ImeInsetsChange(imeBottom, navBarBottom)
        )
    }

    fun getImeInsets() = imeInsets

    fun updateImeBottom(bottom: Int) {
        // This does nothing until onApplyWindowInsets has stored insets.
        val cImeInsets = imeInsets ?: return
        if (bottom != cImeInsets.bottom) {
            notifyImeChanged(cImeInsets.bottom, navigationBarInsets?.bottom ?: 0)
            maxBottom = max(cImeInsets.bottom, maxBottom)
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val newImeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val oldImeInsets = imeInsets
        var navBottom = 0
        if(!view.isLaidOut) { //initial insets
            // navBottom stays 0 unless the nav bar height is new, so an unchanged bar is reported
            // as 0 alongside the keyboard.
            if (this.navigationBarInsets == null || this.navigationBarInsets?.bottom != navBars.bottom) {
                navBarChangedListener?.invoke(navBars.bottom)
                navBottom = navBars.bottom
            }

            // The first insets only seed oldImeInsets; a report needs a previous value that
            // differs.
            if (!animationStarted && oldImeInsets != null && oldImeInsets.bottom != newImeInsets.bottom)  {
                notifyImeChanged(newImeInsets.bottom, navBottom)
                maxBottom = max(newImeInsets.bottom, maxBottom)
            }
        }
        else {
            if (!animationStarted && newImeInsets.bottom > 0) {
                view.apply {
                    //removeCallbacks first and then postDelayed
                    removeCallbacks(deferredDispatch)
                    postDelayed(deferredDispatch, 160L)
                }
            }
            else {
                //track IME visibility changes
                oldImeInsets?.let {
                    if (ImeFeatures.isEnabled()) {
                        val isDeferring = imeInterceptor?.invoke() ?: false
                        if (!isDeferring) {
                            if (imeShown) {
                                // For example, a keyboard resizing from 700 to 760 is reported at
                                // once, while closing to 0 is posted instead.
                                if (newImeInsets.bottom > 0 && newImeInsets.bottom != it.bottom) {
                                    notifyImeChanged(newImeInsets.bottom, navigationBarInsets?.bottom ?: 0)
                                    maxBottom = max(newImeInsets.bottom, maxBottom)
                                }
                                else if (newImeInsets.bottom == 0) {
                                    view.apply {
                                        removeCallbacks(deferredDispatch)
                                        postDelayed(deferredDispatch, 160L)
                                    }
                                }
                            }
                            else if (newImeInsets.bottom > 0) {
                                imeShown = true
                            }
                        }
                    }
                }
            }
        }
        // These are stored only after the comparisons above, which rely on the previous values.
        navigationBarInsets = navBars
        imeInsets = newImeInsets
        insets.toWindowInsets()?.let {
            insetsAppliedListener?.invoke(it)
        }
        // The CONSUMED default stops the insets from reaching children; passing null returns them
        // unchanged.
        return consumedInsets ?: insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        super.onEnd(animation)
        animationDelegate?.onEnd(animation)
        val navBarInsets = navigationBarInsets?.also {
            //navigation bar
            if ((animation.typeMask and WindowInsetsCompat.Type.navigationBars()) != 0) {
                navBarChangedListener?.invoke(it.bottom)
            }
        }
        val navBarHeight = navBarInsets?.bottom ?: 0
        if (!deferringIme) {
            imeInsets?.apply {
                if ((animation.typeMask and WindowInsetsCompat.Type.ime()) != 0) {
                    notifyImeChanged(this.bottom, navBarHeight)
                    maxBottom = max(this.bottom, maxBottom)
                }
            }
        }
    }

    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
        // Progress is forwarded even when onStart skipped the delegate for a deferred keyboard.
        animationDelegate?.onProgress(insets, runningAnimations)
        return insets
    }

    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        animationStarted = true //mark animation
        deferringIme = imeInterceptor?.invoke() ?: false
        // When deferring, the delegate's onStart is skipped, but its onEnd and onProgress still
        // run.
        if (deferringIme) return super.onStart(animation, bounds)
        animationDelegate?.onStart(animation, bounds)
        return super.onStart(animation, bounds)
    }

    /**
     * A single instance is used so that removeCallbacks can match and cancel a pending post.
     */
    private val deferredDispatch = Runnable {
        dispatchPendingInsets(this)
    }
}
