/*
 * Overlays a circular progress drawable on the image as its foreground, and dims the image to
 * about half alpha while loading.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import pdb.app.base.R
import unnamed.CircularProgressDrawable
import unnamed.DensityUtils
import unnamed.Loadable
import unnamed.getColorCompat

class UserFollowChatStateView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = -1
) : AppCompatImageView(context, attributeSet, style), Loadable {

  private var stateText: String = ""
  private val loadingDrawable = CircularProgressDrawable(
    DensityUtils.dpToPx(20, context),
    context.getColorCompat(R.color.gray_04)
  )
  private var loading = false

  init {
    foreground = loadingDrawable
    // Only the flag is set here; the drawable's visibility and running state change only through
    // setLoading.
    loading = true
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Stops the spinner on detach so it does not keep running off screen.
    setLoading(false)
  }

  override fun setLoading(value: Boolean) {
    loading = value
    loadingDrawable.setVisible(value, false)
    drawable?.alpha = if (value) 127 else 255
    loadingDrawable.setRunning(value)
  }
}
