/*
 * Builds a rounded, padded card that stacks a small avatar, a username beside it, text cut to five
 * lines and a square image grid. All parts sit in one FrameLayout, placed only by fixed margins.
 */
package pdb.app.user.activity.replies

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.billing.UsernameView
import pdb.app.profilebase.widgets.PostGridImagesLayout
import unnamed.clipToRoundedOutlineDp
import unnamed.dp2px

class PostReplySourceView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) :
    FrameLayout(context, attributeSet, style) {
    private val avatarView = PDBImageView(context)
    private val usernameView = UsernameView(context)
    private val contentView = PBDTextView(context)
    private val imagesLayout = PostGridImagesLayout(context)

    init {
        // Rounds the corners to 16dp and clips the child views to that outline.
        clipToRoundedOutlineDp(16)
        setBackgroundResource(R.color.window_bg)
        val padding = 16.dp2px()
        setPadding(padding, padding, padding, padding)
        // The avatar's width and height and the username's height all use this size, so the header
        // row is 20dp tall.
        val iconSize = 20.dp2px()
        addView(
            avatarView,
            LayoutParams(
                iconSize,
                iconSize
            )
        )
        addView(
            usernameView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                iconSize
            ).apply {
                // The 24dp start margin puts the name after the 20dp avatar with a 4dp gap.
                marginStart = 24.dp2px()
            }
        )
        // Scales with screen width; for example, a 1080 px screen gives 1080 * 95 / 375 = 273 px
        // after integer division.
        val maxImagesWidth = resources.displayMetrics.widthPixels * 95 / 375
        imagesLayout.staticWidth = maxImagesWidth
        contentView.maxLines = 5
        contentView.ellipsize = TextUtils.TruncateAt.END
        addView(
            contentView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // The 36dp margin starts the text below the 20dp header plus a 16dp gap.
                topMargin = 36.dp2px()
            }
        )
        addView(
            imagesLayout,
            LayoutParams(
                maxImagesWidth,
                maxImagesWidth
            ).apply {
                topMargin = 36.dp2px()
            }
        )
    }
}
