/*
 * Draws a rounded gradient recommendation card with an avatar cluster at the start and, beside it,
 * a title over a boxed online-count caption. The layout is built once in init; bindCard fills it
 * from a Card, hides the whole view for null, and builds the caption as styled text. Taps on the
 * card or on the avatar cluster go through one listener to handleClick, which picks the
 * destination from the current user's membership.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.profilebase.onlines.OnlineUserDetailsActivity
import pdb.app.profilebase.widgets.OnlineUsersView
import pdb.app.repo.typology.Card
import unnamed.Analytics2
import unnamed.CountFormatter
import unnamed.CustomTypefaceSpan
import unnamed.OnlineSource
import unnamed.RoundedGradientDrawable
import unnamed.TypefaceUtils
import unnamed.clipToCircle
import unnamed.dp
import unnamed.dpf
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class RecommendFriendsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style) {
    private val onlineUsersView = OnlineUsersView(context)
    private val titleView = PBDTextView(context)
    private val descriptionView = PBDTextView(context)
    /**
     * Last card passed to bindCard, null included.
     */
    private var card: Card? = null

    init {
        // Rounded 8dp background filled with bg_04, then given a gradient between two fixed
        // colours across its full 0 to 1 span.
        val bg = RoundedGradientDrawable(
            context.getColorCompat(R.color.bg_04),
            8.dpf
        )
        bg.applyFractionGradient(0f, 1f, Color.parseColor("#C4E9AD"), Color.parseColor("#D8EDAC"))
        background = bg
        // Children may draw outside their bounds, and the 8dp translationZ raises the card above
        // its siblings.
        clipChildren = false
        translationZ = 8.dpf

        // Avatar cluster takes a 94dp square at the start, which is why the text column below
        // starts 100dp in.
        addView(
            onlineUsersView,
            LayoutParams(94.dp, 94.dp).apply { gravity = Gravity.CENTER_VERTICAL }
        )

        val textContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            titleView.apply {
                textSize = 16f
                setFontWeight(600)
                setTextColor(context.getColorCompat(R.color.backtrans_90))
            }

            descriptionView.apply {
                // Caption sits in a padded box on a backtrans_80 fill, with its text colour
                // matching the gradient's first stop.
                clipToCircle()
                textSize = 12f
                setPadding(8.dp, 3.dp, 8.dp, 3.dp)
                setBackgroundResource(R.color.backtrans_80)
                setTextColor(Color.parseColor("#C4E9AD"))
            }

            addView(titleView)
            addView(descriptionView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 8.dp
            })
        }

        addView(textContainer,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = 100.dp
                marginEnd = 16.dp
                // Top and bottom margins reuse marginEnd, so all three are 16dp.
                topMargin = marginEnd
                bottomMargin = marginEnd
                gravity = Gravity.CENTER_VERTICAL
            })
        val onclickListener = OnClickListener {
            handleClick(context, it)
        }
        setOnClickListener(onclickListener)
        // Avatar taps are forwarded to the same listener with the avatar view as its argument, and
        // the lambda returns true.
        onlineUsersView.onClick = {
            onclickListener.onClick(onlineUsersView)
            true
        }
    }

    fun bindCard(card: Card?, lifecycle: Lifecycle) {
        this.card = card
        if (card == null) {
            isVisible = false
            return
        }
        isVisible = true
        // The count is reset to 0 on every bind; users are bound with the caller's lifecycle.
        onlineUsersView.setOnlineCount(0)
        onlineUsersView.setUsers(card.users.orEmpty(), lifecycle)
        onlineUsersView.isVisible = true
        // The weight is reapplied on every bind, and the caption spans below derive their
        // typefaces from this title typeface.
        titleView.setFontWeight(600)
        titleView.text = card.title
        val spannableString = PBDTextView.SafeSpannableStringBuilder {}
        // The caption is built only when there is a count or a description, otherwise it stays
        // empty. Each span's start is read before the append in the end argument runs, so the span
        // covers exactly the appended text: if the formatted count is 3 characters, the bold span
        // covers 0 to 3, the space sits at 3 and the description's regular span starts at 4. With
        // no count, the caption begins with the space.
        if (card.onlineUserCount != null || !card.onlineUserDescription.isNullOrEmpty()) {
            card.onlineUserCount?.toInt()?.let { online ->
                spannableString.setSpan(
                    CustomTypefaceSpan(
                        kotlin.runCatching {
                            // If building the weighted typeface throws, the title's typeface is
                            // used unchanged.
                            TypefaceUtils.create(titleView.typeface, 700, titleView.typeface.isItalic)
                        }.getOrNull() ?: titleView.typeface
                    ),
                    spannableString.length,
                    spannableString.append(CountFormatter.format(online)).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            spannableString.append(" ")
            if (!card.onlineUserDescription.isNullOrEmpty()) {
                spannableString.setSpan(
                    CustomTypefaceSpan(
                        kotlin.runCatching {
                            TypefaceUtils.create(titleView.typeface, 400, titleView.typeface.isItalic)
                        }.getOrNull() ?: titleView.typeface
                    ),
                    spannableString.length,
                    spannableString.append(card.onlineUserDescription).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Copied into an immutable SpannedString before it is shown.
        descriptionView.text = SpannedString(spannableString)
    }

    companion object {
        /**
         * Members are sent to the explore screen; others open OnlineUserDetailsActivity with the
         * Potentials source and id "0". runCatching swallows any exception from either branch,
         * including a failing startActivity, so a tap may then do nothing.
         */
        private fun handleClick(context: Context, it: View) {
            runCatching {
                if (PrefKeys.isMemberUser(UserContext.currentUser())) {
                    Analytics2.trackEvent("memesClick")
                    Router.toExplore()
                } else {
                    Analytics2.trackEvent("friendrecommendationClick")
                    context.startActivity(Intent(context, OnlineUserDetailsActivity::class.java).apply {
                        putExtra("sourceType", OnlineSource.Potentials)
                        putExtra("id", "0")
                    })
                }
            }
        }
    }
}
