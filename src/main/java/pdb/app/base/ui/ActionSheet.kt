/*
 * Shows a bottom sheet built from a parcelable array of cell descriptions stored under "arg_items"
 * in the fragment arguments. onCreateView turns each item, in array order, into a full-width
 * TextView, Button or inflated layout inside the base LinearLayout, then hands that layout to
 * groupCustomizer. Buttons report clicks to this fragment, which passes them on to clickListener
 * and then dismisses the sheet. Both callbacks live only in fields, so they must be set on each
 * instance, and they are cleared when the view is destroyed.
 */
package pdb.app.base.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.parcelize.Parcelize
import pdb.app.base.R
import unnamed.dpToPx
import unnamed.setViewPadding

class ActionSheet : BottomSheetDialogFragment(), OnClickListener {

    /**
     * Marker for sheet items; extending Parcelable lets them be read back with getParcelableArray
     * from the arguments.
     */
    interface CellItem : Parcelable

    /**
     * Called once per view creation with the root layout, after every cell has been added.
     */
    var groupCustomizer: ((ViewGroup) -> Unit)? = null

    var clickListener: OnClickListener? = null

    interface PaddingCell : CellItem {

        val topPaddingDp: Int
        val bottomPaddingDp: Int
        val endPaddingDp: Int
        val startPaddingDp: Int

        /**
         * Each dp value is converted to pixels and truncated by toInt, then passed in setPadding
         * order: left, top, right, bottom.
         */
        fun applyPadding(view: View) = view.setPadding(
            dpToPx(startPaddingDp, view.context).toInt(),
            dpToPx(topPaddingDp, view.context).toInt(),
            dpToPx(endPaddingDp, view.context).toInt(),
            dpToPx(bottomPaddingDp, view.context).toInt()
        )
    }

    @Parcelize
    data class TextCell(
        val id: Int,
        val text: String,
        val textSize: Float,
        val textColor: Int,
        override val topPaddingDp: Int,
        override val bottomPaddingDp: Int,
        override val startPaddingDp: Int,
        override val endPaddingDp: Int
    ) : PaddingCell

    @Parcelize
    data class ButtonCell(
        val id: Int,
        val text: String,
        val textSize: Float,
        val textColor: Int,
        override val topPaddingDp: Int,
        override val bottomPaddingDp: Int,
        override val startPaddingDp: Int,
        override val endPaddingDp: Int,
    ) : PaddingCell

    @Parcelize
    data class CustomContent(
        val layoutResId: Int,
    ) : CellItem

    /**
     * Null views are ignored. The listener runs before dismissal, and dismissAllowingStateLoss
     * avoids an exception when the click arrives after state was saved.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            clickListener?.onClick(view)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        (layoutInflater.inflate(R.layout.action_sheet_base, container, false) as LinearLayout).also { layout ->
            requireArguments().getParcelableArray("arg_items")?.forEach {
                // Items that match none of the three types are skipped, and a missing array adds
                // no cells.
                when (it) {
                    is TextCell -> layout.addView(
                        TextView(requireContext()).also { textView ->
                            textView.id = it.id
                            textView.text = it.text
                            textView.textSize = it.textSize
                            textView.setTextColor(it.textColor)
                            it.applyPadding(textView)
                        },
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                    is ButtonCell -> layout.addView(
                        Button(requireContext()).also { button ->
                            button.id = it.id
                            button.text = it.text
                            button.textSize = it.textSize
                            button.setTextColor(it.textColor)
                            // Routes the click through onClick, so the listener receives this
                            // button, whose id is the cell's id.
                            button.setOnClickListener(this)
                            button.background = null
                            button.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            it.applyPadding(button)
                        },
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                    is CustomContent -> layout.addView(
                        layoutInflater.inflate(it.layoutResId, layout, false),
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                }
            }
            // Runs last so the customizer sees the finished list of cells.
            groupCustomizer?.invoke(layout)
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the callbacks releases whatever they capture once the view is gone; a new view
        // gets none unless they are set again.
        groupCustomizer = null
        clickListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setViewPadding(dpToPx(16, requireContext()))
    }

    companion object
}
