/*
 * A rounded card with a purple gradient background, a looping paper-airplane Lottie animation
 * along its bottom edge and a white title in its top-start corner. All children and styling are
 * set up once in the init block, so a new instance is ready to show. setText is the only later
 * change, and it only replaces the title text.
 */
package pdb.app.fundation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import unnamed.RoundedGradientDrawable
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.getColorCompat
import pdb.app.wording.R as WordingR

class PaperAirplaneEntranceView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : RelativeLayout(context, attributeSet, style) {

    val titleView: PBDTextView

    init {
        // The animation loads the airplane JSON from assets and starts at once. RESTART with
        // INFINITE repeat loops it with no end. The strip is full width, 72 dp tall and pinned to
        // the bottom and end.
        addView(LottieAnimationView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_CROP
            setAnimation("airplane/airplane.json")
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            playAnimation()
        }, LayoutParams(
            LayoutParams.MATCH_PARENT, dpToPx(72)
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(ALIGN_PARENT_END)
        })
        // This uses 8, the same radius the background drawable gets in pixels through dpToPxF(8).
        clipToRoundedOutlineDp(8)
        background = RoundedGradientDrawable(
            getColorCompat(context, R.color.bg_04), dpToPxF(8)
        ).apply {
            applyFractionGradient(
                0f, 1f, "#8D90EA".let(Color::parseColor), "#A1A3EF".let(Color::parseColor)
            )
        }
        // The title is added after the animation, so RelativeLayout draws it on top. It must be
        // assigned here because titleView is a non-null val.
        titleView = PBDTextView(context).apply {
            id = R.id.tvTitle
            textSize = 14f
            setTextColor(getColorCompat(context, R.color.white))
            setFontWeight(600)
            text = context.getString(WordingR.string.paper_airplane_entrance_title_new)
        }
        addView(titleView, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = dpToPx(12)
            topMargin = dpToPx(12)
        })
    }

    fun setText(text: CharSequence) {
        titleView.text = text
    }
}
