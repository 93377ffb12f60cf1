/*
 * Builds a rounded card with an orange gradient, a title, a pill subtitle below the title and a
 * bottom action label with a right arrow, and handles taps anywhere on the card. setCard stores a
 * Card whose text fills the views and whose needSubscribe flag decides what a tap does. When the
 * flag is true, a tap opens the subscription sheet with PremiumBubbles on the top activity;
 * otherwise it navigates to the chat screen through Router. An optional onClick hook runs first
 * and can consume the tap by returning true, which also skips the analytics event. setSubTitle
 * hides the pill for null or empty text and otherwise bolds the first run of digits.
 */
package pdb.app.fundation

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumBubbles
import pdb.app.repo.typology.Card
import pdb.app.wording.R as WordingR
import unnamed.Analytics3
import unnamed.ContextHolder2
import unnamed.CustomTypefaceSpan
import unnamed.RoundedGradientDrawable
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpF
import unnamed.getColorCompat
import unnamed.setTextAndVisibility
import unnamed.withWeight

class InstantChatEntranceView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : RelativeLayout(context, attributeSet, style) {

    private val title: PBDTextView = PBDTextView(context)
    private val subTitle: PBDTextView = PBDTextView(context)
    private val action: PBDTextView = PBDTextView(context)

    init {
        // Clips children to an 8dp rounded outline to match the background's corner radius.
        clipToRoundedOutlineDp(8)
        background = RoundedGradientDrawable(
            Color.WHITE,
            8.dpF
        ).apply {
            applyFractionGradient(
                0.25F, 0.6f,
                Color.parseColor("#FB9A71"),
                Color.parseColor("#FBBF72")
            )
        }

        // title
        title.id = R.id.tvTitle
        title.textSize = 14f
        title.setTextColor(context.getColorCompat(R.color.white))
        title.setFontWeight(600)
        title.text = context.getString(WordingR.string.wonder_chat)
        addView(title, LayoutParams(-2, -2).also {
            it.marginStart = 12.dp
            it.marginEnd = 12.dp
            it.topMargin = 12.dp
        })
        // Keeps the card at least 153dp tall even when the subtitle is gone, which leaves room
        // between the top text and the bottom-aligned action.
        minimumHeight = 153.dp

        // subtitle
        subTitle.run {
            clipToCircle()
            textSize = 12f
            setPadding(8.dp, 3.dp, 8.dp, 3.dp)
            setBackgroundResource(R.color.solid_white_100_a95)
            setTextColor(Color.parseColor("#FB9B71"))
            // Starts gone, so it takes no space until setSubTitle gets non-empty text.
            isGone = true
            addView(this, LayoutParams(-2, -2).also {
                it.addRule(BELOW, title.id)
                it.topMargin = 8.dp
                it.marginStart = 12.dp
                it.marginEnd = it.marginStart
                it.bottomMargin = 14.dp
            })
        }

        // action
        action.run {
            textSize = 14f
            setFontWeight(600)
            gravity = Gravity.CENTER
            // Only the bottom padding changes to 12dp; the other sides keep their current padding.
            setPadding(paddingLeft, paddingTop, paddingRight, 12.dp)
            // The drawable is mutated so the white tint does not change shared drawable state.
            // setBounds is required because setCompoundDrawables uses the drawable's own bounds,
            // which here are a 20dp square in the end position.
            setCompoundDrawables(null, null, ContextCompat.getDrawable(
                context, R.drawable.ic_arrow_right
            )?.mutate()?.also {
                it.setTint(context.getColorCompat(R.color.white))
                it.setBounds(0, 0, 20.dp, 20.dp)
            }, null)
            setTextColor(context.getColorCompat(R.color.white))
            setText(WordingR.string.wonder_chat_start)
            addView(this, LayoutParams(-2, -2).also {
                it.addRule(ALIGN_PARENT_BOTTOM)
                it.topMargin = 2.dp
                it.marginStart = 12.dp
            })
        }

        // Both onClick and card are read only when a tap happens, so they can be set after
        // construction.
        setOnClickListener {
            // A null hook or a false result falls through to analytics and navigation.
            if (onClick?.invoke() == true) return@setOnClickListener
            Analytics3.track("wonderchatClick") {
                // When no card has been set, needSubscribe is recorded as false.
                putBoolean("needSubscribe", card?.needSubscribe == true)
            }
            // A null card counts as not needing a subscription and goes to the chat screen. If the
            // top activity is not a FragmentActivity, the tap does nothing.
            if (card?.needSubscribe == true) {
                (ContextHolder2.topActivity() as? FragmentActivity)?.run {
                    BillingSubscriberFragment.launcher.show(
                        supportFragmentManager, PremiumBubbles()
                    )
                }
            } else {
                Router.toWonderChat()
            }
        }
    }

    var onClick: (() -> Boolean)? = null
    private var card: Card? = null

    fun setCard(card: Card) {
        this.card = card
        // setTitle returns this, which lets setSubTitle be chained on the same view.
        setTitle(card.title).setSubTitle(card.chanceDescription)
        action.setTextAndVisibility(card.startMatchingDescription)
    }

    fun setTitle(another: CharSequence): InstantChatEntranceView {
        title.text = another
        return this
    }

    fun setSubTitle(content: CharSequence?) {
        if (content.isNullOrEmpty()) {
            subTitle.isGone = true
            return
        }
        // The builder receives InstantChatEmptyAction as its rangeInvalidAction, a callback that
        // does nothing.
        val safeSb = PBDTextView.SafeSpannableStringBuilder(
            rangeInvalidAction = InstantChatEmptyAction
        )
        safeSb.append(content)
        // Any throwable from matching or from setting the span is swallowed, and the text is then
        // shown without bolding.
        try {
            val regex = Regex("\\d+")
            // Only the first digit run is bolded. For example, in "2 chances", "2" spans 0 until
            // 1, because first plus length is the exclusive end.
            val matchResult = regex.find(safeSb)
            if (matchResult != null) {
                val boldTypeface = subTitle.typeface.withWeight(700, false)
                safeSb.setSpan(
                    CustomTypefaceSpan(boldTypeface),
                    matchResult.range.first,
                    matchResult.range.first + matchResult.value.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        } catch (t: Throwable) {
        }
        // Copies the builder's text and spans into an immutable SpannedString before showing it.
        subTitle.text = SpannedString(safeSb)
        subTitle.isVisible = true
    }
}
