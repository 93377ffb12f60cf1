/*
 * Opened through show, with the group's current language id in its arguments. When its view is
 * created, it fills the list from the shared view model's languages and checks the row whose id
 * matches. A tap hands that language to the same view model and dismisses the sheet, so the screen
 * sees the change through the view model rather than through a returned result.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.user.databinding.SheetLanguagePickerBinding
import unnamed.OnItemClickListener

/**
 * Bottom sheet listing the group languages of the create-group config; the current one is checked,
 * and a tap sets the group's language on the screen's [ManageGroupInfoViewModel] and closes it.
 */
class GroupLanguageSheet : BaseBottomSheetDialogFragment(), OnItemClickListener {

    companion object {
        fun show(fm: FragmentManager, languageId: String?) {
            GroupLanguageSheet().apply {
                // Keeping the id in the arguments lets it survive recreation of the sheet.
                arguments = Bundle().apply { putString("languageId", languageId) }
            }.show(fm, GroupLanguageSheet::class.java.simpleName)
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only valid while the view exists.
     */
    private var binding: SheetLanguagePickerBinding? = null
    private val adapter = LanguageAdapter()

    // The manage-group screen keeps its view model in the activity, so the sheet reaches the same one.
    private val viewModel by lazy { ViewModelProvider(requireActivity())[ManageGroupInfoViewModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetLanguagePickerBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.callback = this
        val binding = this.binding!!
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        val languages = viewModel.getLanguages()
        adapter.replaceAll(languages)
        // indexOfFirst gives -1 when no language matches, and then no row is checked.
        val selected = languages.indexOfFirst { it.id == arguments?.getString("languageId") }
        if (selected >= 0) adapter.toggleSingleSelect(selected)
        bottomSheetBehavior?.skipCollapsed = true
        // skipCollapsed together with the expanded state opens the sheet at full height and closes
        // it without a half-open stop.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        viewModel.updateLanguage(this.adapter.getItem(position))
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the binding is dropped here to avoid holding on to
        // the old view.
        binding = null
        super.onDestroyView()
    }
}
