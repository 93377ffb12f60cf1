package pdb.app.fundation.ai

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import pdb.app.base.router.Router
import pdb.app.fundation.R
import pdb.app.fundation.databinding.ViewMentionAiBinding
import unnamed.GlideHolder
import unnamed.clipToCircle

/**
 * Shows the chosen mention, or a default prompt when none is bound.
 */
class AIMentionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : ConstraintLayout(context, attributeSet, style) {
    val binding = ViewMentionAiBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.view_mention_ai, this, true)
    ).also { binding ->
        binding.ivAvatar.clipToCircle()
        // While a result is bound, a click on the action icon hides this view and clears the result. With no
        // result, the click is forwarded to the root.
        binding.ivAction.setOnClickListener {
            if (searchResult != null) {
                isVisible = false
                searchResult = null
            } else
            binding.root.performClick()
        }
    }

    /**
     * Changed only by bindResult and by the click on the action icon.
     */
    var searchResult: Router.SearchResult? = null

    /**
     * Null restores the default text in gray with the arrow icon. Otherwise this shows the name,
     * loads url into the avatar and switches to green with the close icon.
     */
    fun setSearchResult(result: Router.SearchResult?, url: String?) {
        this.searchResult = result
        if (result == null) {
            binding.tvName.setText(pdb.app.wording.R.string.ai_mention_default_text)
            binding.ivAction.setImageResource(pdb.app.base.R.drawable.ic_arrow_16)
            setBackgroundResource(pdb.app.base.R.color.bg_03)
            binding.tvName.setTextColor(context.getColor(pdb.app.base.R.color.gray_05))
            binding.ivAction.imageTintList = ColorStateList.valueOf(context.getColor(pdb.app.base.R.color.gray_05))
            binding.ivAction.setImageResource(pdb.app.base.R.drawable.ic_arrow_16)
        } else {
            binding.tvName.text = result.name
            GlideHolder.with(this).load(url).into(binding.ivAvatar)

            setBackgroundResource(pdb.app.base.R.color.pbdgreen_01)
            binding.tvName.setTextColor(context.getColor(pdb.app.base.R.color.pbdgreen_04))
            binding.ivAction.imageTintList = ColorStateList.valueOf(context.getColor(pdb.app.base.R.color.pbdgreen_04))
            binding.ivAction.setImageResource(pdb.app.base.R.drawable.ic_close)
        }
    }

}
