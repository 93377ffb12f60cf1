/*
 * Inflates the emoji action banner layout into this ConstraintLayout and exposes its binding and
 * its two action views to EmojiActionBannerHolder.
 */
package pdb.app.chat.message.holder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.chat.R
import pdb.app.chat.databinding.ViewEmojiActionBannerBinding

class EmojiActionBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    internal val binding: ViewEmojiActionBannerBinding

    init {
        // Inflates with attachToRoot true, so the layout's children become children of this view.
        // The binding is then bound to this view itself.
        LayoutInflater.from(context).inflate(R.layout.view_emoji_action_banner, this, true)
        binding = ViewEmojiActionBannerBinding.bind(this)
    }

    /**
     * Returns tvAction as a plain View, so callers can register clicks without knowing the binding
     * type.
     */
    val actionView: View
        get() = binding.tvAction

    val negativeActionView: View
        get() = binding.tvNegetiveAction
}
