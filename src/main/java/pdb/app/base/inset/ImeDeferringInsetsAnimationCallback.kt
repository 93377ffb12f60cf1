/*
 * Reports, during a window-insets animation, how far the deferred inset (the keyboard by default)
 * rises above the persistent one (the navigation bar by default), together with the first
 * animation's fraction, and passes start bounds and end events to optional listeners.
 */
package pdb.app.base.inset

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

open class ImeDeferringInsetsAnimationCallback(
    dispatchMode: Int = DISPATCH_MODE_STOP,
    private val progressListener: (translationY: Int, progress: Float) -> Unit,
    private val startListener: ((WindowInsetsAnimationCompat.BoundsCompat) -> Unit)? = null,
    private val endListener: (() -> Unit)? = null,
    private val deferredTypes: Int = WindowInsetsCompat.Type.ime(),
    private val persistentTypes: Int = WindowInsetsCompat.Type.navigationBars(),
) : WindowInsetsAnimationCompat.Callback(dispatchMode) {
    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
        // This guard keeps first() below from throwing on an empty list.
        if (runningAnimations.isEmpty()) return insets
        //cancel PersistentTypes
        val deferredInsets = insets.getInsets(deferredTypes)
        val persistentInsets = insets.getInsets(persistentTypes)
        val diff = Insets.subtract(deferredInsets, persistentInsets)
        // Negative sides are clamped to zero: an IME bottom of 900 minus a nav bar of 48 gives
        // 852, while a hidden IME (0) minus 48 gives 0, not -48.
        val translationY = Insets.max(diff, Insets.NONE).let {
            it.bottom - it.top
        }
        progressListener(
            translationY,
            runningAnimations.first().fraction
        )
        return insets
    }

    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        startListener?.invoke(bounds)
        return super.onStart(animation, bounds)
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        endListener?.invoke()
    }
}
