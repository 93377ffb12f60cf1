/*
 * Stacks a share layout in one frame: the InstagramShareBG background fills the frame, a sticker
 * ComposeView sits centered horizontally near the top, and a full-size content ComposeView, added
 * last, is drawn over both.
 */
package pdb.app.profilebase.shareV2

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import unnamed.DensityUtils

class ShareContainer @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, i: Int = 0
) : FrameLayout(context, attributeSet, i) {
    val bg = InstagramShareBG(context)
    val stickerView = ComposeView(context)
    val content = ComposeView(context)

    init {
        addView(bg, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(stickerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // DensityUtils.dp(54) sets the offset below the top edge, while the sticker keeps its
            // wrapped size.
            topMargin = DensityUtils.dp(54)
        })
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.BOTTOM
        })
    }
}
