/*
 * A RecyclerView that creates its own ReactionPickerAdapter and serves as that adapter's click
 * callback. setReactions replaces the adapter's list, and a tap is turned back into the option at
 * the tapped position and passed to the listener. Padding is 6dp with clipToPadding off, so items
 * scroll into the padding.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import unnamed.OnItemClickListener
import unnamed.ReactionOption
import unnamed.clipToCircle
import unnamed.dpToPx

/**
 * Horizontal, padded reaction picker that reports the tapped ReactionOption through onReactionClick.
 */
class ReactionPickerListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : RecyclerView(context, attrs, defStyleAttr), OnItemClickListener {
    private var reactionClickListener: ((ReactionOption) -> Unit)? = null
    var onReactionClick: ((ReactionOption) -> Unit)?
        get() {
            return reactionClickListener
        }
        set(value) {
            reactionClickListener = value
        }

    init {
        val padding = 6.dpToPx(context)
        clipToPadding = false
        clipToCircle()
        setBackgroundResource(R.color.bg_03)
        setPadding(padding, padding, padding, padding)
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = ReactionPickerAdapter().apply {
            callback = this@ReactionPickerListView
        }
    }

    /**
     * Requires the adapter set in init to still be in place; any other adapter type makes the cast
     * throw.
     */
    fun setReactions(reactions: List<ReactionOption>) {
        (adapter as ReactionPickerAdapter).replaceAll(reactions)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The position is resolved against the current list at tap time; with no listener set the
        // tap is dropped.
        reactionClickListener?.invoke((adapter as ReactionPickerAdapter).getItem(position))
    }
}
