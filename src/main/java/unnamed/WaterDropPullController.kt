/*
 * Connects a pull-down gesture to a water-drop loading indicator and to the views that move with
 * the pull. The constructor sets up the drop once, hidden and at zero progress, then registers
 * four listeners on the behavior. Progress moves the content views, fades and shifts the drop, and
 * forwards the value. Dismiss starts the loading animation before calling dismissCallback, drag
 * start hides the drop, and expand shows it again. The drop is updated from progress only while it
 * is not busy, so a running animation is not overwritten.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import pdb.app.base.common.NestedContentBarScrollBehavior
import pdb.app.base.wigets.WaterDropView

/**
 * Drives a [WaterDropView] from the pull progress of a [NestedContentBarScrollBehavior].
 * The drop fades in and moves down by a small offset at the start of the pull.
 */
class WaterDropPullController {

  /**
   * The drop's layout params must be MarginLayoutParams, or the cast throws.
   */
  constructor(
    waterDropView: WaterDropView,
    contentViews: List<View>?,
    behavior: NestedContentBarScrollBehavior,
    manuallyStopLoading: Boolean = false,
    duration: Long = 500L,
    progressCallback: ((Float) -> Unit)? = null,
    offsetViews: List<View>? = null,
    offset: Int = 0,
    dismissCallback: () -> Unit
  ) {
    (waterDropView.layoutParams as ViewGroup.MarginLayoutParams).apply {
      topMargin = PullDimens.topMargin
    }.also {
      waterDropView.layoutParams = it
    }
    waterDropView.setBackAnimDuration(duration)
    waterDropView.setManualStopLoading(manuallyStopLoading)
    waterDropView.updateProgress(0f, initial = true)
    waterDropView.alpha = 0f

    val offsetDy = DensityUtils.dpToPx(16, waterDropView.context)
    waterDropView.setOffsetDy(offsetDy)


    behavior.doOnDismiss {
      waterDropView.setLoading(true)
      waterDropView.playLoading()
      dismissCallback()
    }
    behavior.bindProgressListener { progress ->
      contentViews?.forEach { c ->
        c.translationY = behavior.maxPullHeight * progress
      }
      if (!waterDropView.isBusy()) {
        // The drop's offset reaches its full 16 dp at progress 0.2, and alpha reaches 1 at 0.1. At
        // progress 0.05, alpha is 0.5 and the offset is a quarter of offsetDy.
        val offset = (progress / .2f).coerceAtMost(1f) * offsetDy
        val alpha = (progress / .1f).coerceAtMost(1f)
        waterDropView.alpha = alpha
        waterDropView.translationY = offset
        waterDropView.updateProgress(progress, initial = true)
      }
      offsetViews?.forEach { c ->
        c.translationY = offset * progress
      }
      progressCallback?.invoke(progress)
    }
    behavior.doOnDragStart {
      waterDropView.setLoading(false)
      // Within this controller, only the expand callback makes the drop visible again after this.
      waterDropView.visibility = View.GONE
    }
    behavior.doOnExpand {
      if (!waterDropView.isBusy()) {
        waterDropView.alpha = 1f
        waterDropView.visibility = View.VISIBLE
      }
    }
  }
}
