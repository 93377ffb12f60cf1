/*
 * Shows a list of rules as expandable rows, where a tapped row shows its content and rotates its
 * arrow. The list can also be hidden as a whole: while isCollapsed is true, getItemCount reports
 * zero rows. A row click goes back to the adapter's selection toggle with the value 0. bind treats
 * a first payload of 0 as an arrow-only update; any other bind sets the title and rebuilds the
 * bulleted content text.
 */
package pdb.app.profilebase.board

import android.animation.Animator
import android.animation.ObjectAnimator
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import pdb.app.base.R
import pdb.app.base.span.BulletSpan
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.profilebase.databinding.ItemCollapseRuleBinding
import unnamed.CollapseRuleItem
import unnamed.Interpolators
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpf
import unnamed.getColorCompat

class CollapseRuleAdapter(
    data: List<CollapseRuleItem>,
    private val initialCollapse: Boolean = false,
    val isCollapsible: Boolean = false,
) : BaseAdapter<CollapseRuleItem>() {

    companion object

    /**
     * The setter refreshes the whole list only when the value really changes; setting the same
     * value does nothing.
     */
    var isCollapsed: Boolean = false
        set(value) {
            val changed = field != value
            field = value
            if (changed) {
                notifyDataSetChanged()
            }
        }

    init {
        // Set before the data is appended, so the first item count already respects
        // initialCollapse.
        isCollapsed = initialCollapse
        appendDatas(data)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<CollapseRuleItem>) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Holds the adapter so it can check and toggle that adapter's selection for its position.
     */
    class CollapseRuleViewHolder(val binding: ItemCollapseRuleBinding, val ruleAdapter: CollapseRuleAdapter) :
        BaseViewHolder<CollapseRuleItem>(binding.root, ruleAdapter) {

        init {
            binding.root.clipToRoundedOutlineDp(8)
            bindClick(binding.root)
        }

        /**
         * Arrow rotation in progress, kept so a new bind can cancel it.
         */
        private var animator: Animator? = null

        override fun bindDataWithPayloads(data: CollapseRuleItem, position: Int, payloads: List<Any>?) {
            bind(data, position, payloads)
        }

        /**
         * The 0 passed here is the same value bind checks for in the first payload.
         */
        override fun onItemClick(v: View, position: Int) {
            ruleAdapter.toggleSelect(position, 0)
        }

        fun bind(data: CollapseRuleItem, position: Int, payloads: List<Any>?) {
            // Stops a running rotation so it cannot overwrite the rotation set below, e.g. when
            // the holder is rebound to another row.
            animator?.cancel()
            val target =
                if (ruleAdapter.isSelected(position)) 90f else 0f
            if (ruleAdapter.isSelected(position)) {
                binding.tvTitle.setFontWeight(700)
                binding.tvContent.visibility = android.view.View.VISIBLE
            } else {
                binding.tvTitle.setFontWeight(400)
                binding.tvContent.visibility = View.GONE
            }
            // Payload 0 marks a selection toggle: only animate the arrow
            if (payloads?.firstOrNull() == 0) {
                // Starts from the arrow's current angle, so a toggle during a running rotation
                // turns back from where it stopped.
                animator = ObjectAnimator.ofFloat(
                    binding.arrow,
                    View.ROTATION,
                    binding.arrow.rotation,
                    target
                )
                    .setDuration(150)
                    .apply {
                        interpolator = Interpolators.standard
                    }
                animator?.start()
            } else {
                // A full bind, with no payload or any other first payload, snaps the arrow and
                // rebuilds the text.
                binding.arrow.rotation = target
                binding.tvTitle.setText(data.title)
                val builder = PBDTextView.SafeSpannableStringBuilder { }
                builder.append(data.content)
                // For empty content and cases ["a", "b"], the text becomes "a", "\n", a spacer "
                // \n", then "b"; a separator comes before a case only if text already precedes it.
                data.cases.forEachIndexed { index, item ->
                    if (index > 0 || data.content.isNotEmpty()) {
                        builder.append("\n")
                        // small spacer line between entries
                        val span = AbsoluteSizeSpan(4.dp(itemContext))
                        // The spacer line's text is drawn at 4dp, so the gap between entries is
                        // smaller than a full line.
                        val start = builder.length
                        builder.append(" \n")
                        builder.setSpan(
                            span,
                            start,
                            builder.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // The same gray is used for the bullet and the text.
                    val color = itemContext.getColorCompat(R.color.gray_03)
                    val spans = arrayOf(
                        BulletSpan(8.dp(itemContext), color, 1.5.dpf(itemContext).toInt()),
                        ForegroundColorSpan(color)
                    )
                    val start = builder.length
                    builder.append(item)
                    // Both spans cover only the case text just appended, not the separators before
                    // it.
                    spans.forEach {
                        builder.setSpan(
                            it,
                            start,
                            builder.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // Passes an immutable copy of the built text to the view.
                binding.tvContent.setText(SpannedString(builder))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CollapseRuleItem> {
        return CollapseRuleViewHolder(
            ItemCollapseRuleBinding.inflate(requireLayoutInflater(), parent, false),
            this
        )
    }

    /**
     * Zero rows hides every item while the adapter keeps its data; expanding again shows them all.
     */
    override fun getItemCount(): Int {
        if (isCollapsed) {
            return 0
        }
        return super.getItemCount()
    }
}
