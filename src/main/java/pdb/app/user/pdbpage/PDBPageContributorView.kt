package pdb.app.user.pdbpage

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager
import unnamed.clipToCircle
import unnamed.dp

/**
 * The overlapping avatars of a page's latest contributors, shown in the profile header; a click
 * opens the contributor list (the caller sets the listener).
 */
class PDBPageContributorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : LinearLayout(context, attributeSet) {

    init {
        orientation = HORIZONTAL
    }

    /** Shows one avatar per cover url, at most [MAX_AVATARS]; "" keeps the position empty. */
    fun bind(covers: List<String>, glide: RequestManager) {
        val shown = covers.take(MAX_AVATARS)
        while (childCount > shown.size) removeViewAt(childCount - 1)
        while (childCount < shown.size) {
            val size = dp(24, context)
            addView(ImageView(context).apply { clipToCircle() }, LayoutParams(size, size).apply {
                if (childCount > 0) marginStart = -dp(8, context)
            })
        }
        shown.forEachIndexed { index, cover ->
            glide.load(cover.ifEmpty { null }).into(getChildAt(index) as ImageView)
        }
    }

    private companion object {
        const val MAX_AVATARS = 3
    }
}
