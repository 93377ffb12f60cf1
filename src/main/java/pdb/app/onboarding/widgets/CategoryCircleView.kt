/*
 * Draws one onboarding category as a vertical, circle-clipped tile with a large emoji above a name
 * of up to two lines. bindCategory fills both texts and keeps the category so a listener can read
 * it back later. setSelected swaps the background and name colours and then fires onSelected, so
 * whoever owns the tile reacts to every change in selection state.
 */
package pdb.app.onboarding.widgets

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.onboarding.api.OnboardingCategory
import unnamed.FontWeight2
import unnamed.clipToCircle
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColorCompat

class CategoryCircleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style) {

    private val emojiView = PBDTextView(context)
    private val nameView = PBDTextView(context)

    var category: OnboardingCategory? = null
        private set
    var onSelected: (() -> Unit)? = null

    init {
        clipToCircle()
        setBackgroundColor(context.getColorCompat(R.color.bg_02))
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER

        addView(emojiView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        nameView.textSize = 12f
        nameView.setPadding(12.dp, nameView.paddingTop, 12.dp, nameView.paddingBottom)
        nameView.setTextColor(context.getColorCompat(R.color.gray_01))
        nameView.setFontWeight(500)
        nameView.maxLines = 2
        nameView.gravity = Gravity.CENTER
        nameView.ellipsize = TextUtils.TruncateAt.END

        emojiView.textSize = 28f
        emojiView.setFontWeight(FontWeight2.SemiBold)
        emojiView.setTextColor(Color.BLACK)

        // The name is centred inside its own box and sits 6dp below the emoji, converted using
        // this view's context.
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER
            topMargin = 6.dpToPx(context)
        })
    }

    /**
     * Keeps the category so the owner can read it through the read-only property, then shows its
     * emoji and name.
     */
    fun bindCategory(category: OnboardingCategory) {
        this.category = category
        emojiView.text = category.emoji
        nameView.text = category.name
    }

    /**
     * The selected tile gets a green background with bg_01 text, and an unselected tile gets
     * blacktrans_50 with gray_01 text, which differs from the bg_02 set in init.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setBackgroundColor(context.getColorCompat(R.color.pbdgreen_04))
            nameView.setTextColor(context.getColorCompat(R.color.bg_01))
        } else {
            setBackgroundColor(context.getColorCompat(R.color.blacktrans_50))
            nameView.setTextColor(context.getColorCompat(R.color.gray_01))
        }
        // Fires on both selecting and deselecting and passes no argument, so the listener has to
        // check isSelected and category itself.
        onSelected?.invoke()
    }
}
