/*
 * Shows a profile as a compact card: a 30dp cover on the left, the title on the first line beside
 * it, and a second line with a small tinted category icon followed by a description. Everything is
 * laid out in init inside a padded FrameLayout using fixed start and top margins. bind loads both
 * images through the caller's Glide builder and sets the texts from a ProfileItem.
 */
package pdb.app.inbox.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import com.bumptech.glide.RequestBuilder
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.repo.profile.ProfileItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat

class ProfileInboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : FrameLayout(context, attrs, defStyle) {
    private val catIconView = ImageView(context)
    private val coverView = ImageView(context)
    private val titleView = PBDTextView(context)
    private val descView = PBDTextView(context)

    init {
        titleView.let {
            it.setTextSize(12f)
            it.setMaxLines(1)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextColor(context.getColorCompat(R.color.gray_02))
            it.setFontWeight(500)
        }
        descView.let {
            it.setTextSize(10f)
            it.setTextColor(context.getColorCompat(R.color.gray_04))
        }

        val p = 6.dp(context)
        setPadding(p)
        val iconSize = 30.dp(context)
        coverView.clipToRoundedOutlineDp(-1)
        catIconView.let {
            it.adjustViewBounds = true
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Tinting the icon gray_04 matches the description text colour, whatever colours the
            // loaded image has.
            it.imageTintList =
                ColorStateList.valueOf(context.getColorCompat(R.color.gray_04))
        }
        // Text starts 36dp in, which is the 30dp cover plus a 6dp gap. The 12dp category icon sits
        // at 36dp on the second row, and the description at 48dp, just after it.
        addView(coverView, LayoutParams(iconSize, iconSize))
        addView(titleView, LayoutParams(-2, -2).apply {
            marginStart = 36.dp(context)
        })
        addView(catIconView, LayoutParams(12.dp(context), 12.dp(context)).apply {
            topMargin = 16.dp(context)
            marginStart = 36.dp(context)
        })
        addView(descView, LayoutParams(-2, -2).apply {
            topMargin = 16.dp(context)
            marginStart = 48.dp(context)
        })
        clipToRoundedOutlineDp(4)
        setBackgroundResource(R.color.window_bg)
    }

    fun bind(
        profileItem: ProfileItem,
        glide: RequestBuilder<Drawable>,
    ) {
        glide.load(profileItem.coverUrl())
            .into(coverView)

        glide.load(profileItem.catIconUrl())
            .into(catIconView)
        // The icon is shown only when catIconUrl is neither null nor empty.
        catIconView.isVisible = profileItem.catIconUrl().isNullOrEmpty().not()

        titleView.text = profileItem.title()
        descView.text = profileItem.desc(context)
    }

}
