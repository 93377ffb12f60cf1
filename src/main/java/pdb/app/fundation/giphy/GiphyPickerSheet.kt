/*
 * Hosts a Giphy picker view in a bottom sheet and connects its callbacks to a view model and to
 * the caller's listener. The companion show creates the sheet, stores the listener and shows it.
 * onCreateView returns an empty full-size FrameLayout, and onViewCreated pads it, adds the picker
 * view, and wires query, paging, pick and cancel events. Picker states from the view model are
 * collected in the view lifecycle's scope, so collection stops when the view is destroyed.
 */
package pdb.app.fundation.giphy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.giphy.GiphyItem
import unnamed.PullDimens
import unnamed.dp
import unnamed.firstWithFlow
import unnamed.getViewModel
import unnamed.setSize
import unnamed.setViewPadding

class GiphyPickerSheet : BaseBottomSheetDialogFragment(true) {

    /**
     * Intentionally a no-op. The bottom inset (the navigation bar's height) is applied in
     * onViewCreated instead.
     */
    override fun setBottomPadding(padding: Int) {
        return
    }

    companion object {
        /**
         * The listener is a plain field and is not saved in arguments, so an instance recreated by
         * the FragmentManager starts with a null pickListener; a pick then only dismisses.
         */
        fun show(fm: FragmentManager, onPickListener: (GiphyItem) -> Unit): GiphyPickerSheet {
            val sheet = GiphyPickerSheet()
            sheet.pickListener = onPickListener
            sheet.show(fm, "GiphyPickerSheet")
            return sheet
        }
    }

    /**
     * Resolved on first access, which happens in onViewCreated through observe.
     */
    private val viewModel by lazy {
        getViewModel<GiphyPickerViewModel>()
    }

    var pickListener: ((GiphyItem) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(requireContext())
        view.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun onDestroyView() {
        // Drops the caller's lambda so the sheet stops holding it once its view is gone.
        pickListener = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view as FrameLayout
        // The bottom padding is the navigation bar's height, the inset skipped in setBottomPadding.
        val bottomMargin = (activity as? BaseActivity)?.navBarHeight?.value?.coerceAtLeast(0) ?: 0
        view.setViewPadding(bottom = bottomMargin)

        val contentView = GiphyPickerView(requireContext())
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Leaves the pull offset plus 24 dp of space above the picker.
        layoutParams.topMargin = PullDimens.instance.topOffset() + 24.dp
        view.addView(contentView, layoutParams)

        // The caller is notified before dismissal. dismissAllowingStateLoss does not throw if the
        // fragment state is already saved.
        contentView.onPickListener = {
            pickListener?.invoke(it)
            dismissAllowingStateLoss()
        }
        contentView.onGiphyQueryChanged = {
            viewModel.onQueryChanged(it)
        }
        contentView.onCancel = {
            dismissAllowingStateLoss()
        }
        contentView.onErrorClick = {
        }

        viewModel.observe(viewLifecycleOwner)
        // Each request for more results starts another search with the query last passed to
        // onQueryChanged.
        contentView.onRequestMore = {
            viewModel.search()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emitted picker state replaces the view's giphyState value.
            viewModel.pickerState.firstWithFlow {
                contentView.giphyState.value = it
            }
        }

        bottomSheetBehavior?.let {
            it.skipCollapsed = true
            it.state = 3
        }
    }
}
