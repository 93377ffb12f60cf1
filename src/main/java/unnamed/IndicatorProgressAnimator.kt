/*
 * Drives a segmented progress indicator by animating a float from index to index + 1 over three
 * seconds per item, and pushes each frame to the indicator. startProfile resets to item 0, reports
 * it through callback, and starts animating only if canAutoPlay allows it. While active, each
 * finished animation moves to the next item, wrapping to the first, reports that item and chains
 * the next animation under the same check. Pause and resume act on the current animator, and stop
 * cancels it.
 */
package unnamed

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

class IndicatorProgressAnimator(
    private val indicator: StoryProgressListener,
    private val canAutoPlay: (Int) -> Boolean
) {

    private var itemCount = 0
    private var currentIndex = 0
    private var profileId = ""
    var active = false
        private set
    private var paused = false
    private var animator: ValueAnimator? = null
    var callback: ((String, Int) -> Unit)? = null

    private val updateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        val frac = animator.animatedValue as Float
        indicator.setProgress(frac)
    }
    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            if (active) {
                currentIndex += 1
                // The index wraps after the last item: with itemCount 3, the end of item 2 moves
                // to item 0.
                currentIndex = if (currentIndex >= itemCount) 0 else currentIndex
                val index = currentIndex
                callback?.invoke(profileId, index)
                // No further animation is started here, so progress stays put until updateProgress
                // or startProfile starts one.
                if (!canAutoPlay(index)) return
                startAnimation(index)
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {
        }

    }

    private fun startAnimation(index: Int) {
        val newAnimator = ValueAnimator.ofFloat(index.toFloat(), index + 1f)
        // The old listeners are removed before cancel, because cancelling fires onAnimationEnd,
        // which would otherwise advance the index a second time.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = newAnimator
        newAnimator.apply {
            duration = 3000
            interpolator = LinearInterpolator()
            addUpdateListener(updateListener)
            addListener(animatorListener)
            // While paused, the new animator is set up but not started.
            if (!paused) {
                start()
            }
        }
    }

    private fun cancelAnimations() {
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
    }

    fun updateProgress(index: Int, id: String){
        // Calls for another profile or for the item already showing are ignored. A jump clears the
        // pause and restarts from the chosen item.
        if (id == profileId && index != currentIndex) {
            currentIndex = index
            paused = false
            startAnimation(index)
        }
    }

    fun pause() {
        paused = true
        animator?.pause()
    }

    fun resume() {
        paused = false
        animator?.resume()
    }

    fun startProfile(id: String, count: Int) {
        profileId = id
        itemCount = count
        indicator.setItemCount(count)
        currentIndex = 0
        active = true
        paused = false

        cancelAnimations()

        callback?.invoke(id, currentIndex)

        if (!canAutoPlay(currentIndex)) return

        startAnimation(currentIndex)
    }

    fun stop() {
        active = false
        paused = false
        cancelAnimations()
    }
}
