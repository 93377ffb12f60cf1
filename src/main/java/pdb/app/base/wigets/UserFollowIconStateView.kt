/*
 * Shows a follow-state icon: updateStatus hides the view for any of three block statuses and
 * otherwise picks a tinted icon by follow status. The last drawn status is kept so that a repeated
 * call does nothing, and a block clears it.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import pdb.app.base.R
import unnamed.getColorCompat

class UserFollowIconStateView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  style: Int = -1,
) : AppCompatImageView(context, attrs, style) {
  private var currentFollowStatus: String = ""

  init {
    adjustViewBounds = true
    scaleType = ImageView.ScaleType.FIT_XY
  }

  fun updateStatus(followStatus: String, blockStatus: String) {
    when (blockStatus) {
      in setOf(
        "blocked",
        "blocking",
        "enemies",
      ) -> {
        visibility = View.GONE
        // Cleared so that the next non-blocked call redraws even if its status matches the one
        // drawn before hiding.
        currentFollowStatus = ""
      }
      else -> {
        if (followStatus == currentFollowStatus) {
          return
        }
        when (followStatus) {
          "friends" -> {
            imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.gray_04))
            setImageResource(R.drawable.ic_mutual)
          }
          "following" -> {
            imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.gray_04))
            setImageResource(R.drawable.ic_chekced)
          }
          else -> {
            // Any other status, the empty one included, gets the green unfollow icon.
            imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.pbdgreen_04))
            setImageResource(R.drawable.ic_unfollow)
          }
        }
        visibility = View.VISIBLE
        currentFollowStatus = followStatus
      }
    }
  }
}
