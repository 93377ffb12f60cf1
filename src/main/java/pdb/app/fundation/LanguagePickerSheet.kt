/*
 * show() creates the sheet, puts the current language code in the arguments and keeps onPicked in
 * a plain field. onViewCreated fills LanguageAdapter from the current user config, preselects the
 * matching code and opens the sheet fully expanded. onItemClick then reports the tapped language
 * and dismisses the sheet.
 */
package pdb.app.fundation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.network.Language
import pdb.app.user.databinding.SheetLanguagePickerBinding
import unnamed.OnItemClickListener

/**
 * Bottom sheet listing the languages an AI friend can speak (from the AI config); a tap hands the
 * language to the callback and closes the sheet.
 */
class LanguagePickerSheet : BaseBottomSheetDialogFragment(), OnItemClickListener {

    companion object {
        fun show(fm: FragmentManager, langCode: String?, onPicked: (Language) -> Unit) {
            val sheet = LanguagePickerSheet()
            sheet.arguments = Bundle().apply { putString("langCode", langCode) }
            // onPicked lives only in this field, not in the arguments, so a sheet recreated by the
            // system has no callback and a tap on it only closes it.
            sheet.onPicked = onPicked
            sheet.show(fm, LanguagePickerSheet::class.java.simpleName)
        }
    }

    private var binding: SheetLanguagePickerBinding? = null
    private val adapter = LanguageAdapter()
    private var onPicked: ((Language) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetLanguagePickerBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.callback = this
        // Set in onCreateView, which runs before this, and cleared in onDestroyView.
        val binding = this.binding!!
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // English is offered alone when the config lists no languages.
        val languages = UserContext.current().userConfigState.value.communityAIConfig?.languages
            ?.takeIf { it.isNotEmpty() }
            ?: listOf(Language("en", "English"))
        adapter.replaceAll(languages)
        val code = arguments?.getString("langCode")
        // The match ignores case, so "EN" selects "en"; a null or unknown code selects nothing.
        val selected = languages.indexOfFirst { it.id.equals(code, ignoreCase = true) }
        if (selected >= 0) adapter.toggleSingleSelect(selected)
        // skipCollapsed together with STATE_EXPANDED opens the sheet at full height and skips the
        // collapsed stop when it is dragged down.
        bottomSheetBehavior?.skipCollapsed = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // this.adapter is the sheet's LanguageAdapter; the parameter of the same name is not used.
        val language = this.adapter.getItem(position)
        onPicked?.invoke(language)
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
