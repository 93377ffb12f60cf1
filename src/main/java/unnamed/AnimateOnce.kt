package unnamed

import android.view.View

/**
 * Pulses the view once (grows by a tenth and back) over [durationMs], to draw the eye to it.
 */
fun View.animateOnce(durationMs: Long) {
    animate().cancel()
    scaleX = 1f
    scaleY = 1f
    animate().scaleX(1.1f).scaleY(1.1f).setDuration(durationMs / 2).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2).start()
    }.start()
}
