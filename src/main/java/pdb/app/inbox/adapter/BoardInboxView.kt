/*
 * Shows a board as a compact card: a 30dp rounded cover on the left, with the board name and a
 * formatted member count stacked beside it, on the window background with 4dp rounded corners. The
 * views are built once in init. bind then fills them from a BoardItem using a Glide request
 * builder supplied by the caller, so the same card can be rebound to another board.
 */
package pdb.app.inbox.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.setPadding
import com.bumptech.glide.RequestBuilder
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import unnamed.BoardItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.formatCount
import unnamed.getColorCompat

class BoardInboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : FrameLayout(context, attrs, defStyle) {
    private val iconView = ImageView(context)
    private val titleView = PBDTextView(context)
    private val countView = PBDTextView(context)

    init {
        iconView.setBackgroundResource(R.color.gray_06)
        titleView.let {
            it.setTextSize(12f)
            it.setMaxLines(1)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextColor(context.getColorCompat(R.color.pbdgreen_04))
            it.setFontWeight(500)
        }
        countView.let {
            it.setTextSize(10f)
            it.setTextColor(context.getColorCompat(R.color.gray_04))
        }

        val p = 6.dp(context)
        setPadding(p)
        val iconSize = 30.dp(context)
        iconView.clipToRoundedOutlineDp(4)
        // The title and count start 36dp in, which is the 30dp icon plus a 6dp gap, because
        // FrameLayout stacks its children at the top-left.
        addView(iconView, LayoutParams(iconSize, iconSize))
        addView(titleView, LayoutParams(-2, -2).apply {
            marginStart = 36.dp(context)
        })
        addView(countView, LayoutParams(-2, -2).apply {
            // The 16dp top offset drops the count below the single-line title.
            topMargin = 16.dp(context)
            marginStart = 36.dp(context)
        })
        clipToRoundedOutlineDp(4)
        setBackgroundResource(R.color.window_bg)
    }

    fun bind(
        boardItem: BoardItem,
        glide: RequestBuilder<Drawable>,
    ) {
        glide.load(boardItem.coverUrl())
            .into(iconView)

        titleView.text = boardItem.name()
        val cText = context.getString(pdb.app.wording.R.string.board_member_count,
            boardItem.memberCount().formatCount()
        )
        countView.text = cText
    }

}
