/*
 * Shows report rules as rounded, clickable rows, each with the rule name and a trailing arrow. The
 * adapter loads the rules when it is constructed and creates one holder per row. Each holder asks
 * the adapter whether its position is selected. A selected row gets a green background with a
 * white arrow and text, and any other row gets gray.
 */
package pdb.app.common.report

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.databinding.ItemReportRuleCellBinding
import pdb.app.repo.report.Rule
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.lazyNone

class ReportRulesAdapter(rules: List<Rule>) : BaseAdapter<Rule>() {

  init {
    replaceAll(rules)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Rule> {
    return ReportRuleViewHolder(ItemReportRuleCellBinding.inflate(requireLayoutInflater(), parent, false), this)
  }

  class ReportRuleViewHolder(
    val binding: ItemReportRuleCellBinding,
    val adapter: ReportRulesAdapter
  ) : BaseViewHolder<Rule>(binding.root, adapter) {

    val arrowDrawable: Drawable = AppCompatResources.getDrawable(itemContext, R.drawable.ic_arrow_24)!!.apply {
      setTint(itemContext.getColorCompat(R.color.gray_03))
    }
    /**
     * This is created lazily, so rows that are never selected do not load it. mutate() gives it
     * its own drawable state, so its white tint stays apart from other copies of the icon.
     */
    val tintedArrow: Drawable by lazyNone {
      AppCompatResources.getDrawable(itemContext, R.drawable.ic_arrow_24)!!.mutate().apply {
        setTint(itemContext.getColorCompat(R.color.solid_white_100))
      }
    }

    init {
      binding.root.clipToRoundedOutlineDp(8)
      // Clicks on the whole row go through the base holder, and bindRule reads the selection from
      // the adapter.
      bindClick(binding.root)
    }

    fun bindRule(data: Rule, position: Int) = binding.tvRuleName.run {
      text = data.ruleName
      val foregroundColor: Int
      // Both branches set the background, arrow and colour, because a recycled holder otherwise
      // keeps what its previous position set.
      if (adapter.isSelected(position)) {
        setBackgroundResource(R.color.pbdgreen_04)
        setCompoundDrawablesWithIntrinsicBounds(null, null, tintedArrow, null)
        foregroundColor = itemContext.getColorCompat(R.color.solid_white_100)
      } else {
        setBackgroundResource(R.color.bg_03)
        setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
        foregroundColor = itemContext.getColorCompat(R.color.gray_03)
      }
      setTextColor(foregroundColor)
    }

    override fun bindData(data: Rule, position: Int) {
      bindRule(data, position)
    }
  }
}
