/*
 * Builds a rounded card with a purple gradient, a looping Lottie animation pinned to its bottom, a
 * white title, and a pill-shaped subtitle below the title. The constructor picks the animation
 * assets by comparing the current time with a fixed epoch-millisecond threshold. It then adds the
 * animation, title and subtitle in that order, so the text draws over the animation. Callers
 * change the text through setTitle, which returns the view for chaining, and setSubTitle, which
 * hides the pill on null or empty input and otherwise bolds the first run of digits.
 */
package pdb.app.fundation

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.wording.R as WordingR
import unnamed.CustomTypefaceSpan
import unnamed.RoundedGradientDrawable
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpF
import unnamed.getColorCompat
import unnamed.withWeight

class BubbleEntranceView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : RelativeLayout(context, attributeSet, style) {

    private val title: PBDTextView = PBDTextView(context)
    private val subTitle: PBDTextView = PBDTextView(context)

    /**
     * Starts false because the subtitle is created invisible, and becomes true only after
     * setSubTitle receives non-empty text.
     */
    val isSubTitleVisible get() = subTitle.isVisible

    data class Resource(
        val title: CharSequence,
        val animPath: String,
        val animImgFolder: String
    )

    init {
        val animBg = LottieAnimationView(context)
        /**
         * Both branches use the same title string, so only the animation JSON and its image folder
         * depend on whether the current time has reached the threshold.
         */
        val res = if (System.currentTimeMillis() - 1673280000000 >= 0) Resource(
            "${context.getString(WordingR.string.bubble_entrance_title_new)}",
            "bubble/bubbles_banner.json",
            "bubble/images",
        ) else Resource(
            "${context.getString(WordingR.string.bubble_entrance_title_new)}",
            "bubble/christmas/christmas.json",
            "bubble/christmas/images",
        )
        animBg.adjustViewBounds = true
        animBg.scaleType = ImageView.ScaleType.CENTER_CROP
        /**
         * The image folder is set with the JSON so that images the animation references load from
         * the folder that matches it.
         */
        animBg.imageAssetsFolder = res.animImgFolder
        animBg.setAnimation(res.animPath)
        animBg.repeatMode = LottieDrawable.RESTART
        animBg.repeatCount = LottieDrawable.INFINITE
        animBg.playAnimation()
        /**
         * -1 is MATCH_PARENT width and the height is fixed at 72dp, aligned to the bottom. Because
         * it is added first, the views added later draw on top of it.
         */
        addView(animBg, LayoutParams(-1, 72.dp).also {
            it.addRule(ALIGN_PARENT_BOTTOM)
        })

        /**
         * Clips children to an 8dp rounded outline, matching the background radius so the
         * animation's corners do not stick out.
         */
        clipToRoundedOutlineDp(8)
        background = RoundedGradientDrawable(
            context.getColorCompat(R.color.bg_04),
            8.dpF
        ).apply {
            applyFractionGradient(
                0F, 1F,
                Color.parseColor("#B383E4"),
                Color.parseColor("#C4A1E8")
            )
        }
        // title
        title.id = R.id.tvTitle
        title.textSize = 14f
        title.setTextColor(context.getColorCompat(R.color.white))
        title.setFontWeight(600)
        title.text = res.title
        addView(title, LayoutParams(-2, -2).also {
            it.marginStart = 12.dp
            it.marginEnd = 12.dp
            it.topMargin = 12.dp
        })

        // subtitle
        subTitle.run {
            clipToCircle()
            textSize = 12f
            setPadding(8.dp, 3.dp, 8.dp, 3.dp)
            setBackgroundResource(R.color.solid_white_100_a95)
            setTextColor(Color.parseColor("#B383E4"))
            // Invisible rather than gone, so the pill keeps its space and the card height does not
            // jump when text arrives.
            isInvisible = true
            addView(this, LayoutParams(-2, -2).also {
                it.addRule(BELOW, title.id)
                it.topMargin = 8.dp
                it.marginStart = 12.dp
                it.marginEnd = it.marginStart
                it.bottomMargin = 12.dp
            })
        }
    }

    fun setTitle(another: CharSequence): BubbleEntranceView {
        title.text = another
        return this
    }

    fun setSubTitle(content: CharSequence?) {
        if (content.isNullOrEmpty()) {
            subTitle.isInvisible = true
            return
        }
        // The builder receives BubbleEntranceEmptyAction as its rangeInvalidAction, a callback
        // that does nothing.
        val safeSb = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = BubbleEntranceEmptyAction)
        safeSb.append(content)
        // Any throwable from matching or from setting the span is swallowed, and the text is then
        // shown without bolding.
        try {
            val regex = Regex("\\d+")
            // Only the first digit run is bolded. For example, "3 of 10 left" matches "3" at 0, so
            // the span covers 0 until 1. first plus length is the exclusive end.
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
        // Copies the builder's text and spans into an immutable SpannedString before handing it to
        // the view.
        subTitle.text = SpannedString(safeSb)
        subTitle.isVisible = true
    }
}
