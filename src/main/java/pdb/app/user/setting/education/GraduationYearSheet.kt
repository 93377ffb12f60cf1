/*
 * A bottom sheet picks a graduation year from a wheel of 21 years around the current year and
 * reports the choice through a callback. The host registers the callback with setOnYearSelected
 * before showing the sheet. A confirm button is added to the top bar and starts with
 * setDimmedEnabled(false); the first wheel change enables it. Tapping it passes the selected year
 * to the callback and dismisses the sheet.
 */
package pdb.app.user.setting.education

import unnamed.colorOf
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Calendar
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.wigets.wheelview.WheelView
import pdb.app.user.databinding.SheetGraduationYearBinding
import unnamed.OnWheelChangedListener
import unnamed.dp
import unnamed.dpToPx
import unnamed.setDimmedEnabled

class GraduationYearSheet : BaseBottomSheetDialogFragment() {
    /**
     * Wraps a year so the wheel can show it; its text is just the number.
     */
    data class YearItem(val year: Int) : WheelView.WheelItem {
        override fun toString(): String = year.toString()

        override fun getText(): CharSequence = toString()
    }

    var binding: SheetGraduationYearBinding? = null
    private var onYearSelected: ((Int) -> Unit)? = null

    fun setOnYearSelected(callback: (Int) -> Unit) {
        onYearSelected = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetGraduationYearBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Applies the inset as the top bar's top margin; nothing happens while binding is null.
     */
    override fun setTopPadding(view: View, top: Int) {
        binding?.appTopBar?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = top
            it.layoutParams = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        val confirmButton = binding.appTopBar.prependTextButton(
            R.id.appTopBarConfirm,
            getString(pdb.app.wording.R.string.common_confirm),
        ).apply {
            setPadding(
                paddingLeft,
                paddingTop,
                12.dp,
                paddingBottom
            )

            background = null
            setTextColor(colorOf(R.color.pbdgreen_04))

            setDimmedEnabled(false)
        }

        // behavior may be null, in which case the draggable flag is left alone.
        behavior?.isDraggable = false

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // With current year Y the list runs from Y-10 to Y+10, 21 entries, and entry i holds
        // Y-10+i.
        val years = (currentYear - 10..currentYear + 10).map { YearItem(it) }

        binding.wheelView.apply {
            setEntries(years)
            // By the mapping above, index 9 shows Y-1.
            currentIndex = 9
            onWheelChangedListener = object : OnWheelChangedListener {
                override fun onWheelChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int) {
                    // Any change enables confirm, and nothing dims it again.
                    confirmButton.setDimmedEnabled(true)
                }
            }
        }

        confirmButton.setOnClickListener {
            // Reads the year by the wheel's current index; the string round-trip gives back the
            // same Int.
            val selectedYear = years[binding.wheelView.currentIndex].year.toString().toInt()
            onYearSelected?.invoke(selectedYear)
            // Dismisses even if state is already saved, so the sheet closes after the callback in
            // either case.
            dismissAllowingStateLoss()
        }
    }
}
