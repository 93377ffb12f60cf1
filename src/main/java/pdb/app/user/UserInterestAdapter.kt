/*
 * Shows user interests as a list of styled text rows, with a diff callback that lets the async
 * adapter update only changed rows. Each holder wraps one text view styled once at creation and
 * rebound per item with the interest text and a selection-based opacity.
 */
package pdb.app.user

import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import unnamed.UserInterest
import unnamed.dpToPx

class UserInterestAdapter : BaseAsyncAdapter<UserInterest>(
    object : DiffUtil.ItemCallback<UserInterest>() {
        override fun areItemsTheSame(oldItem: UserInterest, newItem: UserInterest): Boolean {
            // Rows are matched by id, so an interest whose text or selection changes keeps its row
            // and is rebound in place.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: UserInterest, newItem: UserInterest): Boolean {
            // Only content and isSelected are compared, so changes to any other field do not
            // trigger a rebind.
            return oldItem.content == newItem.content && oldItem.isSelected == newItem.isSelected
        }
    }
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserInterest> {
        val textView = PBDTextView(parent.context)
        return ViewHolder(textView, this)
    }

    class ViewHolder(
        private val textView: PBDTextView, private val adapter: UserInterestAdapter
    ) : BaseViewHolder<UserInterest>(textView, adapter) {

        /**
         * Styling is set once here because holders are reused; bind changes only text and alpha.
         */
        init {
            textView.textSize = 16f
            textView.gravity = Gravity.CENTER
            textView.compoundDrawablePadding = 2.dpToPx()
            textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_user_interest_dot, 0, 0, 0
            )
            textView.setFontWeight(700)
            textView.setTextColor(0xFFFFFFFF.toInt())
            val horizontal = 4.dpToPx()
            // Replaces only the left and right padding, keeping whatever top and bottom padding
            // the view already has.
            textView.setPadding(horizontal, textView.paddingTop, horizontal, textView.paddingBottom)
        }

        override fun bind(data: UserInterest, position: Int) {
            textView.text = data.content
            // Selected interests are shown almost opaque, the rest faded
            textView.alpha = if (data.isSelected) 0.9f else 0.3f
        }
    }
}
