package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/**
 * Plays a profile's stories one after another: each runs [STORY_MILLIS] while its progress (story
 * index plus the fraction shown) goes to [listener]; then the next one shows, and after the last
 * the first again, while [canAdvance] allows it. The story last shown is kept per profile id.
 */
class ScrollStateListener(
    private val listener: StoryProgressListener,
    private val canAdvance: () -> Boolean,
) {
    private var profileId = ""
    private var count = 0
    private var page = 0
    private var onPageChanged: ((String, Int) -> Unit)? = null
    private val lastPages = HashMap<String, Int>()

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = STORY_MILLIS
        interpolator = LinearInterpolator()
        addUpdateListener { listener.setProgress(page + it.animatedFraction) }
        addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                cancelled = false
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled && count > 0 && canAdvance()) showPage((page + 1) % count)
            }
        })
    }

    /** [listener] gets the profile id and the story index each time another story shows. */
    fun setOnPageChanged(listener: (String, Int) -> Unit) {
        onPageChanged = listener
    }

    /** Plays the [storyCount] stories of profile [id], from the one last shown for it. */
    fun resumeFrom(id: String, storyCount: Int) {
        profileId = id
        count = storyCount
        listener.setItemCount(storyCount)
        showPage(lastPages[id]?.takeIf { it < storyCount } ?: 0)
    }

    /** Plays the current profile from its first story. */
    fun restart() = showPage(0)

    /** The user tapped to story [target] of profile [id]. */
    fun onPageTapped(target: Int, id: String) {
        if (id == profileId && target in 0 until count) showPage(target)
    }

    /** Holding the story pauses it. */
    fun onLongPress() = pause()

    fun pause() = animator.pause()

    fun resume() {
        if (animator.isPaused) animator.resume() else if (!animator.isStarted && count > 0) animator.start()
    }

    private fun showPage(target: Int) {
        page = target
        lastPages[profileId] = target
        onPageChanged?.invoke(profileId, target)
        animator.cancel()
        listener.setProgress(target.toFloat())
        if (count > 0) animator.start()
    }

    companion object {
        const val STORY_MILLIS = 5000L
    }
}
