/*
 * Builds the styled name line for a user in a comment or reply by appending text and spans to a
 * SpannableStringBuilder. The public appendUserName writes the clickable, colored name, then calls
 * the private helpers in a fixed order for the AI label, the OP badge, an optional sticker and
 * role badges. For the reply target it adds an arrow icon and repeats the name, AI label, OP badge
 * and role badges. Image badges are drawn over placeholder space characters padded by extra
 * spaces, so each helper advances the builder's length and later spans always start after earlier
 * ones.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.spans.UserRouterSpan
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.common.UserContext
import pdb.app.profilebase.widgets.SummaryReplyView
import pdb.app.repo.user.UserItem

/**
 * Appends a space, then one space that the AI icon replaces, then a trailing space. The span
 * covers only the middle character, from end to end plus one.
 */
private fun SpannableStringBuilder.appendAiLabel(context: Context) {
    append(" ")
    val end = length
    append(" ")
    val aiLabelId = R.drawable.ic_ai_label
    setSpan(
      IconSpan(
        context, aiLabelId,
        drawable = AppCompatResources.getDrawable(context, aiLabelId)?.apply {
          // Bounds are 16 by 12 through DensityUtils.toPx. If the drawable cannot be loaded, null
          // is passed on to IconSpan.
          setBounds(0, 0, DensityUtils.toPx(16), DensityUtils.toPx(12))
        }
      ),
      end, length,
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    append(" ")
  }

private fun SpannableStringBuilder.appendBadges(
  targetView: TextView,
  context: Context,
  user: UserItem
) {
  // Roles come from roleBadges. A null list or one with no matching type adds no badge, and a type
  // that repeats still adds its badge only once.
  val margin = DensityUtils.dpToPx(16, context)
  val badgeMargin = ValuePair(margin, margin)
  var pro = false
  var mod = false
  user.roleBadges()?.forEach {
    when (it.type) {
      "proUser" -> {
        pro = true
      }

      "mod" -> {
        mod = true
      }
    }
  }
  if (pro) {
    append(" ")
    val start = length
    append(" ")
    setSpan(
      GlideImageSpan(
        targetView,
        runCatching {
          UserContext.get()
            .userConfigState.value
            ?.urlConfig
            ?.premiumBadgeActive
        }.getOrNull()
          ?: R.drawable.ic_flag_wings_with_bg,
        DensityUtils.toPx(16),
        DensityUtils.toPx(16)
      ),
      start, length,
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    // Tapping the wing shows a success toast for premium users. Other users are routed to the
    // premium page, and a getPremiumShow event with from=wing_icon is logged.
    setSpan(
      RouterURLSpan("", {
        if (UserContext.isPremium()) {
          AppToast.showSuccessMessage(context.getString(pdb.app.wording.R.string.premium_wing_unlocked))
        } else {
          Router.tryRoute("pdb:///get_premium/0")
          Firebase.analytics.logEvent("getPremiumShow", Bundle().apply {
            putString("from", "wing_icon")
          })
        }
      }),
      start, length,
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    setSpan(
      badgeMargin,
      start, length,
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
  }
  if (mod) {
    append(" ")
    val start = length
    append(" ")
    // A fresh margin pair is made here because a Spannable holds each span object at only one
    // range. Reusing badgeMargin would move it off the pro badge.
    listOf(
      IconSpan(context, R.drawable.ic_flag_captain_with_bg),
      ValuePair(margin, margin)
    ).forEach {
      setSpan(
        it,
        start, length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
      )
    }
  }
}

/**
 * Appends an "OP" badge when [opUserId] is known and equals [userId].
 */
private fun SpannableStringBuilder.appendOpBadge(
  context: Context,
  userId: String,
  opUserId: String?
) {
  if (!opUserId.isNullOrEmpty() && opUserId == userId) {
    append(" ")
    val start = length
    append("OP")
    setSpan(
      SummaryReplyView.RoundedBackgroundSpan(
        context.getColorCompat(R.color.gray_06),
        context.getColorCompat(R.color.gray_02),
        DensityUtils.dpToPxInt(3, context),
        DensityUtils.dpToPxInt(1, context),
        DensityUtils.spToPx(8f, context),
        DensityUtils.dpToPx(24, context),
      ),
      start,
      length,
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    append(" ")
  }
}

@Suppress("LongParameterList")
fun SpannableStringBuilder.appendUserName(
  context: Context,
  userId: String,
  username: String,
  opUserId: String?,
  replyTo: String?,
  replyToName: String?,
  user: UserItem?,
  replyUser: UserItem?,
  showAiLabel: Boolean?,
  stickerUrl: String?,
  targetView: TextView,
) {
  // The AI check comes first, so an AI user is green even if it is also pro. A null user gets gray
  // and is not treated as AI.
  fun getUserColor(user: UserItem?): Pair<Int, Boolean> {
    val isAi = user is AIFriendItem
    val userNameColor = when {
      isAi -> R.color.pbdgreen_05
      user?.isProUser() == true -> R.color.orange_premium
      else -> R.color.gray_02
    }
    return userNameColor to isAi
  }
  val (userNameColor, isAi) = getUserColor(user)
  UserRouterSpan(
    userId,
    context.getColorCompat(userNameColor),
    isAi
  ).also {
    val start = length
    append(username)
    setSpan(it, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
  }
  // Only an explicit true shows the label for the main user. The reply target's label follows from
  // its type alone.
  if (showAiLabel == true) {
    appendAiLabel(context)
  }

  appendOpBadge(context, userId, opUserId)
  // The sticker image sits on one space between two padding spaces, in the same layout as the AI
  // label.
  stickerUrl?.let { url ->
    append(" ")
    val end = length
    append(" ")
    setSpan(
      GlideImageSpan(
        targetView,
        url,
        DensityUtils.toPx(16),
        DensityUtils.toPx(16)
      ),
      end, length,
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    append(" ")
  }
  if (user != null) {
    appendBadges(targetView, context, user)
  }

  // Without both a reply id and a reply name, nothing more is appended. Example: user Ann with no
  // badges replying to Bob gives Ann, a space, the arrow placeholder, a space, then Bob as its own
  // clickable span.
  if (replyTo.isNullOrEmpty() || replyToName.isNullOrEmpty()) return
  append(" ")
  val start = length
  append(" ")
  setSpan(
    IconSpan(context, R.drawable.ic_indicator_arrow_right),
    start, length,
    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
  )
  append(" ")
  val (replyUserNameColor, replyIsAi) = getUserColor(replyUser)
  UserRouterSpan(
    replyTo,
    context.getColorCompat(replyUserNameColor),
    replyIsAi
  ).also {
    val replyToStart = length
    append(replyToName)
    setSpan(it, replyToStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
  }
  if (replyIsAi) {
    appendAiLabel(context)
  }

  appendOpBadge(context, replyTo, opUserId)
  // Badges for the reply target are appended only when replyUser is not null.
  appendBadges(targetView, context, replyUser ?: return)
}
