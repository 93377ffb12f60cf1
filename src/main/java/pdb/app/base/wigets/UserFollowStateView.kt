/*
 * Draws a pill-shaped follow button as a text view with a loading spinner. Colors and the
 * chat-on-following flag are read from layout attributes in init. After that, updateFollowState
 * picks one of several looks: hidden for block statuses, a chat entry through showChat, a muted
 * friends or following look, or an active follow look. Icons appear as a left compound drawable,
 * or inline through IconSpan when spanMode is set. One MaterialShapeDrawable is recolored as the
 * background for each look, and onSizeChanged keeps its corners at half the height.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.SpannedString
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import unnamed.CircularProgressDrawable
import unnamed.DefaultSeparator
import unnamed.IconSpan
import unnamed.Loadable
import unnamed.clearCompoundDrawables
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.toPx
import unnamed.toPxF

class UserFollowStateView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = -1,
) : PBDTextView(context, attributeSet, style), Loadable {
  /**
   * Read only in the not-following look: when true, the plus icon goes before the follow text.
   */
  var needFollowPlusIcon: Boolean = false
  /**
   * When set, it replaces the shape only in the not-following look, although the shape is still
   * recolored.
   */
  var followBGDrawable: Drawable? = null
  private var followingIcon: Drawable? = null
  /**
   * When true, icons go inline in the text and compound drawables are cleared.
   */
  var spanMode: Boolean = false
  /**
   * Icon side in pixels for span mode; it is also the bounds given to a newly made checkmark.
   */
  var spanIconSize = dpToPx(16)
  /**
   * Set by showChat and cleared by a block status and by every non-chat look.
   */
  var chatShown: Boolean = false
    private set
  /**
   * Gives the chat entry for every non-blocked status, including not-following.
   */
  var alwaysShowChat: Boolean = false
  /**
   * Gives the chat entry in place of the friends and following looks only.
   */
  var followingShowChat: Boolean = false
  private val loadingDrawable: CircularProgressDrawable
  private var loadingShown = false

  /**
   * Acts only on a change. It sets the shape alpha to 127 (255 × 0.5) or back to 255, copies that
   * alpha to the left compound drawable, then shows and runs the spinner or stops it.
   */
  override fun setLoading(value: Boolean) {
    if (loadingShown != value) {
      loadingDrawable.setVisible(value, false)

      shapeDrawable.alpha = if (value) {
        (255 * 0.5f).toInt()
      } else {
        255
      }

      compoundDrawables.firstOrNull()?.let { icon ->
        icon.alpha = shapeDrawable.alpha
      }
      loadingDrawable.setRunning(value)
    }
    loadingShown = value
  }

  /**
   * Last drawn follow status; it is empty after a block status.
   */
  private var currentFollowStatus: String = ""
  // Set until init ends: init leaves the layout's look as it is, and the first status given is always drawn.
  private var followStateApplied = true
  /**
   * Shared background whose stroke and fill are recolored for each look.
   */
  private val shapeDrawable = MaterialShapeDrawable()
  private val plusIcon: Drawable
  private val mutualIcon: Drawable
  /**
   * Read once in init; each color has a resource default, and borderColor defaults to
   * activeBgColor.
   */
  private val chatFillColor: Int
  private val activeBgColor: Int
  private val inactiveBgColor: Int
  private val inactiveTextColor: Int
  private val activeTextColor: Int
  private val inactiveBorderColor: Int
  private val borderColor: Int

  init {
    val loadingColor = context.getColorCompat(R.color.gray_04)
    // Set as the foreground so the spinner draws over the text and the background.
    loadingDrawable = CircularProgressDrawable(20.toPx(context), loadingColor)
    foreground = loadingDrawable
    clipToRoundedOutlineDp(-1)
    textSize = 12f
    gravity = Gravity.CENTER
    minWidth = 56.toPx(context)
    minHeight = 28.toPx(context)
    val horizontalPadding = 7.toPx(context)
    updatePadding(
      right = horizontalPadding,
      left = horizontalPadding,
    )

    val arr = context.obtainStyledAttributes(attributeSet, R.styleable.UserFollowStateView)
    chatFillColor = arr.getColor(
      R.styleable.UserFollowStateView_chatFillColor,
      context.getColorCompat(R.color.pbdgreen_01),
    )
    activeBgColor = arr.getColor(
      R.styleable.UserFollowStateView_ufsv_active_bg_color,
      context.getColorCompat(R.color.pbdgreen_04),
    )
    inactiveBgColor = arr.getColor(
      R.styleable.UserFollowStateView_ufsv_inactive_bg_color,
      context.getColorCompat(R.color.bg_02),
    )
    inactiveTextColor = arr.getColor(
      R.styleable.UserFollowStateView_ufsv_inactive_text_color,
      context.getColorCompat(R.color.gray_04),
    )
    activeTextColor = arr.getColor(
      R.styleable.UserFollowStateView_ufsv_active_text_color,
      context.getColorCompat(R.color.bg_02),
    )
    // With no attribute, the border equals the active fill, so the follow pill shows no distinct
    // edge.
    borderColor = arr.getColor(
      R.styleable.UserFollowStateView_ufsv_border_color,
      activeBgColor,
    )
    inactiveBorderColor = arr.getColor(
      R.styleable.UserFollowStateView_ufsv_inactive_border_color,
      context.getColorCompat(R.color.gray_04),
    )
    shapeDrawable.setStroke(1.toPxF(context), borderColor)
    shapeDrawable.setFillColor(ColorStateList.valueOf(inactiveBgColor))

    followingShowChat = arr.getBoolean(R.styleable.UserFollowStateView_usfv_following_show_chat, false)
    // Zero stands for unset: plusIcon then keeps its own color, and mutualIcon is retinted in the
    // friends look anyway.
    val iconColor = arr.getColor(R.styleable.UserFollowStateView_ufsv_icon_color, 0)
    arr.recycle()

    // mutate() keeps tint and bounds changes on this copy rather than on other users of the same
    // resource.
    plusIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_small_add_plus, null)!!.mutate().apply {
      val size = 16.toPx(context)
      setBounds(0, 0, size, size)
      if (iconColor != 0) {
        setTint(iconColor)
      }

    }
    mutualIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_mutual, null)!!.mutate().apply {
      val size = 16.toPx(context)
      setBounds(0, 0, size, size)
      if (iconColor != 0) {
        setTint(iconColor)
      }
    }

    // Returns at once, because the flag is still true and the empty status matches. Clearing the
    // flag next makes the first outside call draw, even for an empty status.
    updateFollowState(currentFollowStatus, "none")
    followStateApplied = false
  }

  fun isChatDisplayed(): Boolean {
    // False while hidden, even if the chat look was set before hiding.
    return isVisible && chatShown
  }

  /**
   * Switches to the chat entry look. The stroke uses chatFillColor unless that color is 0, in
   * which case it is green.
   */
  fun showChat(@StringRes text: Int = pdb.app.wording.R.string.common_hi_) {
    chatShown = true
    isVisible = true
    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_entry_16, 0, 0, 0)
    setTextColor(context.getColorCompat(R.color.pbdgreen_04))
    shapeDrawable.setStrokeColor(
      ColorStateList.valueOf(
        if (chatFillColor != 0)
          chatFillColor
        else context.getColorCompat(R.color.pbdgreen_04)
      )
    )
    shapeDrawable.setFillColor(ColorStateList.valueOf(chatFillColor))
    background = shapeDrawable
    setText(text)
    // Written only when it differs from 56dp.
    if (minWidth != dpToPx(56)) {
      minWidth = dpToPx(56)
    }
  }

  fun updateFollowState(followStatus: String, blockStatus: String) {
    when (blockStatus) {
      in setOf(
        "blocked",
        "blocking",
        "enemies",
      ) -> {
        visibility = View.GONE
        currentFollowStatus = ""
        // Together with the cleared status, this makes the next non-blocked call redraw fully.
        chatShown = false
      }
      else -> {
        // A repeated status is skipped only after a first draw.
        if (followStateApplied && followStatus == currentFollowStatus) {
          return
        }
        followStateApplied = true

        currentFollowStatus = followStatus
        // Example: with both chat flags false, "following" gives a gray checkmark and following
        // text, and "friends" gives the gray mutual icon.
        when (followStatus) {
          "friends" -> {
            isVisible = true
            when {
              followingShowChat || alwaysShowChat -> {
                showChat()
                // This return skips the invalidate and the chatShown = false at the end, which
                // would otherwise undo showChat.
                return
              }
              else -> {
                chatShown = false
                // Retinted on each draw because the icon is shared, so a tint from the icon color
                // attribute is overridden here.
                mutualIcon.setTint(inactiveTextColor)
                setTextColor(inactiveTextColor)
                shapeDrawable.setStrokeColor(ColorStateList.valueOf(inactiveBorderColor))
                shapeDrawable.setFillColor(ColorStateList.valueOf(inactiveBgColor))
                background = shapeDrawable
                if (spanMode) {
                  clearCompoundDrawables()
                  // The bounds set here are the size IconSpan gets from the drawable.
                  mutualIcon.setBounds(0, 0, spanIconSize, spanIconSize)
                  val split = PBDTextView.SafeSpannableStringBuilder(
                    rangeInvalidAction = DefaultSeparator,
                  )
                  // the icon span is laid over a single space
                  split.inSpans(
                    IconSpan(
                      context,
                      R.drawable.ic_mutual,
                      icon = mutualIcon,
                    )
                  ) { append(" ") }
                  // A plain space separates the icon from the label.
                  split.append(" ")
                  split.append(context.getString(pdb.app.wording.R.string.common_friend))
                  text = SpannedString(split)
                } else {
                  setCompoundDrawablesWithIntrinsicBounds(mutualIcon, null, null, null)
                  setText(pdb.app.wording.R.string.common_friend)
                }
              }
            }
          }
          "following" -> {
            isVisible = true
            when {
              followingShowChat || alwaysShowChat -> {
                showChat()
                return
              }
              else -> {
                chatShown = false
                // Unless followingIcon is set, a fresh checkmark is loaded, mutated and tinted on
                // each draw.
                val d = followingIcon ?: ResourcesCompat.getDrawable(resources, R.drawable.ic_chekced, null)!!.mutate().also {
                  it.setBounds(0, 0, spanIconSize, spanIconSize)
                  it.setTint(inactiveTextColor)
                  it.invalidateSelf()
                }
                setTextColor(inactiveTextColor)
                shapeDrawable.setStrokeColor(ColorStateList.valueOf(inactiveBorderColor))
                shapeDrawable.setFillColor(ColorStateList.valueOf(inactiveBgColor))
                background = shapeDrawable
                if (spanMode) {
                  clearCompoundDrawables()
                  val split = PBDTextView.SafeSpannableStringBuilder(
                    rangeInvalidAction = DefaultSeparator,
                  )
                  split.inSpans(
                    IconSpan(
                      context,
                      R.drawable.ic_chekced,
                      icon = d,
                    )
                  ) { append(" ") }
                  split.append(" ")
                  split.append(context.getString(pdb.app.wording.R.string.common_following))
                  text = SpannedString(split)
                } else {
                  setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
                  setText(pdb.app.wording.R.string.common_following)
                }
              }
            }
          }
          else -> {
            isVisible = true
            when {
              // followingShowChat is not consulted here, so only alwaysShowChat turns a
              // not-followed user into chat.
              alwaysShowChat -> {
                showChat()
                return
              }
              else -> {
                chatShown = false
                setTextColor(activeTextColor)

                // Uses the active colors, in contrast with the gray look for friends and
                // following.
                shapeDrawable.setStrokeColor(ColorStateList.valueOf(borderColor))
                shapeDrawable.setFillColor(ColorStateList.valueOf(activeBgColor))
                // The shape is recolored either way, so dropping followBGDrawable later shows
                // current colors.
                this.background = followBGDrawable ?: shapeDrawable
                if (spanMode) {
                  clearCompoundDrawables()
                  plusIcon.setBounds(0, 0, spanIconSize, spanIconSize)
                  val split = PBDTextView.SafeSpannableStringBuilder(
                    rangeInvalidAction = DefaultSeparator,
                  )
                  if (needFollowPlusIcon) {
                    split.inSpans(
                      IconSpan(
                        context,
                        R.drawable.ic_small_add_plus,
                        icon = plusIcon,
                      )
                    ) { append(" ") }
                    split.append(" ")
                  }
                  split.append(context.getString(pdb.app.wording.R.string.common_un_follow))
                  text = SpannedString(split)
                } else {
                  // A null drawable also clears a left icon left by an earlier friends, following
                  // or chat look.
                  val drawable = when {
                    needFollowPlusIcon -> plusIcon
                    else -> {
                      null
                    }
                  }
                  setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                  setText(pdb.app.wording.R.string.common_un_follow)
                }
              }
            }
          }
        }
        // Reached only by the non-chat looks, which all clear chatShown again below.
        invalidate()
        chatShown = false
      }
    }
  }

  /**
   * Half the height gives pill ends; for example, a height of 28 px gives corners of 14 px.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    shapeDrawable.setCornerSize(h / 2f)
  }
}
