/*
 * Shows a vote breakdown as a list of cards, one per BreakdownGroup. Each card holds its own
 * nested RecyclerView listing the group's title and progress rows. Tapping a card toggles that
 * group's expanded flag and copies it to the group's first child when that child is a TitleItem.
 * It then rebinds only that position, and the rebind replaces the nested list with whatever
 * children() returns.
 */
package pdb.app.profilebase.breakdown

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R.color
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.BlockTouchRecyclerView
import pdb.app.profilebase.databinding.ItemVoteBreakDownInfoBinding
import pdb.app.profilebase.databinding.ItemVoteBreakDownTitleBinding
import pdb.app.wording.R.string
import unnamed.BreakdownItem
import unnamed.OnItemClickListener
import unnamed.ProgressItem
import unnamed.TitleItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpFloat
import unnamed.lazyNone

class BreakdownAdapter : BaseAdapter<BreakdownGroup>() {

    /**
     * The card container is a FrameLayout with one nested list, clipped to an 8dp rounded outline,
     * full width and wrapping its content height.
     */
    class BlockClickFrameLayout(context: Context) : FrameLayout(context) {

        val recyclerView = BlockTouchRecyclerView(context).apply {
            id = View.generateViewId()
            // Item animations are off, so replaceAll swaps the nested rows without animation.
            itemAnimator = null
            clipToRoundedOutlineDp(8)
            setBackgroundResource(color.bg_03)
            layoutManager = LinearLayoutManager(context)
            this@BlockClickFrameLayout.addView(this, FrameLayout.LayoutParams(-1, -2))
            clipToPadding = false
            val paddingY = 12.dp(context)
            // Only the bottom padding changes, to 12dp; the other sides keep their current values.
            // clipToPadding=false lets rows draw into that padding.
            setPadding(paddingLeft, paddingTop, paddingRight, paddingY)
        }
    }

    init {
        // The holder binds clicks on the whole card frame, so any tap on a card arrives here with
        // the group's position.
        callback = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseAdapter<*>, view: View, pos: Int) {
                if (adapter is BreakdownAdapter) {
                    if (getItem(pos).isExpanded) collapse(pos) else expand(pos)
                }
            }
        }
    }

    /**
     * Does nothing if the group is already expanded, so calling it twice is harmless. The group
     * must have at least one child, because first() throws on an empty list.
     */
    fun expand(pos: Int) {
        if (getItem(pos).isExpanded) return
        getItem(pos).isExpanded = true
        (getItem(pos).children().first() as? TitleItem)?.isExpanded = true
        notifyItemChanged(pos)
    }

    /**
     * This mirrors expand: it does nothing when already collapsed and also requires a non-empty
     * children list.
     */
    fun collapse(pos: Int) {
        if (!getItem(pos).isExpanded) return
        getItem(pos).isExpanded = false
        (getItem(pos).children().first() as? TitleItem)?.isExpanded = false
        notifyItemChanged(pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BreakdownGroup> {
        return GroupHolder(
            BlockClickFrameLayout(parent.context),
            this
        )
    }

    class GroupHolder(
        private val frame: BlockClickFrameLayout,
        private val parentAdapter: BreakdownAdapter
    ) : BaseViewHolder<BreakdownGroup>(frame, parentAdapter) {

        init {
            val recyclerView: BlockTouchRecyclerView = frame.recyclerView
            RecyclerView.LayoutParams(-1, -2).run {
                // The same 12dp value becomes the top, start and end margins; there is no bottom
                // margin, so the spacing between cards comes from the top margin alone.
                topMargin = 12.dp(itemContext)
                marginStart = topMargin
                marginEnd = topMargin
                frame.layoutParams = this
            }
            bindClick(frame)
            // Each holder creates one GroupAdapter and reuses it for every group bound to it
            // later.
            recyclerView.adapter = GroupAdapter()
        }

        /**
         * Each rebind, including the one triggered by notifyItemChanged in expand or collapse,
         * replaces the nested rows with the group's current children.
         */
        override fun bindData(data: BreakdownGroup, pos: Int) {
            (frame.recyclerView.adapter as GroupAdapter).replaceAll(data.children())
        }
    }

    class GroupAdapter : BaseAdapter<BreakdownItem>() {

        /**
         * TitleItem maps to view type 0 and ProgressItem to 1. Any other BreakdownItem throws
         * here, before a holder is created.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            return when (item) {
                is TitleItem -> 0
                is ProgressItem -> 1
                else -> throw RuntimeException("unsupported viewType")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BreakdownItem> {
            return when (viewType) {
                0 -> VoteTitleViewHolder(
                    ItemVoteBreakDownTitleBinding.inflate(requireLayoutInflater(), parent, false),
                    this
                )
                1 -> VoteProgressViewHolder(
                    ItemVoteBreakDownInfoBinding.inflate(requireLayoutInflater(), parent, false),
                    this
                )
                else -> throw RuntimeException("unsupported viewType $viewType")
            }
        }
    }

    class VoteProgressViewHolder(
        private val binding: ItemVoteBreakDownInfoBinding,
        parentAdapter: GroupAdapter
    ) : BaseViewHolder<BreakdownItem>(binding.root, parentAdapter) {

        override fun bindData(data: BreakdownItem, pos: Int) {
            data as ProgressItem
            // The text is the item name followed by its count, formatted through the x_with_brace
            // string resource.
            binding.tvTitle.text = buildString {
                append(data.name).append(itemContext.getString(string.x_with_brace, data.count.toString()))
            }
            binding.progressBar.progress = data.progress
        }
    }

    class VoteTitleViewHolder(
        private val binding: ItemVoteBreakDownTitleBinding,
        parentAdapter: GroupAdapter
    ) : BaseViewHolder<BreakdownItem>(binding.root, parentAdapter) {

        /**
         * The root's background is captured at construction, so a recycled holder that showed the
         * divider can restore it for non-header rows.
         */
        private val defaultBackground: Drawable? = binding.root.background

        // Draws a one-pixel divider line 12dp from the top of the header row
        private val dividerDrawable by lazyNone {
            // The divider is created on first use and then shared by every bind of this holder.
            object : Drawable() {

                private val dividerY = 12.dpFloat(itemContext)

                private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.color = getColorCompat(color.divider_color)
                }

                override fun draw(canvas: Canvas) {
                    canvas.drawLine(0f, dividerY, bounds.right.toFloat(), dividerY + 1, paint)
                }

                /**
                 * The divider ignores alpha and color filters and always reports itself as
                 * transparent.
                 */
                override fun getOpacity() = PixelFormat.TRANSPARENT

                override fun setAlpha(alpha: Int) {}

                override fun setColorFilter(colorFilter: ColorFilter?) {}
            }
        }

        override fun bindData(data: BreakdownItem, pos: Int) {
            data as TitleItem
            binding.root.run {
                // Both branches set the background and the top padding, because recycled holders
                // carry over the previous row's values. For header rows the 12dp top padding
                // matches the divider's 12dp offset, so the text starts at the line.
                if (data.isGroupHeader()) {
                    background = dividerDrawable
                    setPadding(paddingLeft, 12.dp(itemContext), paddingRight, paddingBottom)
                } else {
                    background = defaultBackground
                    setPadding(paddingLeft, 0, paddingRight, paddingBottom)
                }
            }
            binding.ivExpend.visibility = if (data.showExpandIcon()) View.VISIBLE else View.GONE
            // The expand icon is rotated 180 degrees while the group is expanded.
            binding.ivExpend.rotation = if (data.isExpanded) 180f else 0f
            binding.tvTitle.text = data.name
            binding.tvCount.run {
                text = data.count.toString()
                // Setting text above resets the field on every bind, so the icon suffix is
                // appended at most once per bind and does not pile up.
                if (!data.showsIcon()) return@run
                append(" ${itemContext.getString(string.common_hor_icon)}")
            }
        }
    }
}
