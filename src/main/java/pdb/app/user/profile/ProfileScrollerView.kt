/*
 * A ScrollView that reports the start and end of each touch gesture to callbacks. The release
 * callback carries the Y velocity of the last nested pre-fling seen during that gesture, or 0 if
 * none occurred.
 */
package pdb.app.user.profile

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class ProfileScrollerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.scrollViewStyle
) : ScrollView(context, attrs, defStyleAttr) {

  /** touch down 回调 */
  var onTouchDown: (() -> Unit)? = null

  /** 记录最后一次 fling 的 Y 速度 */
  private var lastFlingVelocity: Float = 0f

  /** 手指抬起/取消回调，携带最后一次 fling 的 Y 速度 */
  var onTouchUp: ((lastFlingVelocity: Float) -> Unit)? = null

  override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
    lastFlingVelocity = velocityY
    return super.dispatchNestedPreFling(velocityX, velocityY)
  }

  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    if (ev?.action == MotionEvent.ACTION_DOWN) {
      // Clears the previous gesture's velocity so a release without a fling reports 0.
      lastFlingVelocity = 0f
      onTouchDown?.invoke()
    }
    val result = super.dispatchTouchEvent(ev)
    // Runs after super, so a pre-fling dispatched while ScrollView handles this release has
    // already been recorded.
    if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
      onTouchUp?.invoke(lastFlingVelocity)
    }
    return result
  }
}
