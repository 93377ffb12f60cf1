/*
 * Inflates a fixed layout with an icon, a title, a description and an action text into this
 * ConstraintLayout; setContent fills all four and wires the tap callback, and getActionView
 * exposes that action view.
 */
package pdb.app.base.wigets.banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.base.R
import pdb.app.base.databinding.ViewTwoLineActionBinding

class TwoLineActionBanner @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : ConstraintLayout(context, attributeSet, style) {

    private val binding: ViewTwoLineActionBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_two_line_action, this, true)
        binding = ViewTwoLineActionBinding.bind(this)
    }

    fun setContent(
        iconRes: Int,
        title: CharSequence,
        desc: CharSequence,
        actionText: CharSequence,
        onAction: () -> Unit
    ) {
        binding.ivIcon.setImageResource(iconRes)
        binding.tvTitle.text = title
        binding.tvDesc.text = desc
        binding.tvNotifyEnable.text = actionText
        // Setting a listener replaces the earlier one, so after repeated setContent calls only the
        // latest onAction runs on a tap.
        binding.tvNotifyEnable.setOnClickListener { onAction() }
    }

    /**
     * Returns the same view that setContent writes the action text and listener to, so callers can
     * change it afterwards.
     */
    fun getActionView(): View = binding.tvNotifyEnable
}
