/*
 * Follows the same steps as LanguagePickerSheet with another Language type and adapter. show()
 * puts the code and a title in the arguments, and onCreateView wraps the inflated list in a
 * vertical layout under a title view. onViewCreated fills LanguageAdapterV2 from
 * userSelectLanguages, preselects the current code and expands the sheet. A tap reports the
 * language and dismisses.
 */
package pdb.app.fundation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.network.bean.Language
import pdb.app.user.databinding.SheetLanguagePickerBinding
import unnamed.OnItemClickListener
import unnamed.dp
import unnamed.getColorCompat

/**
 * Bottom sheet with a title listing the languages a user can add to a profile (from the user
 * config); a tap hands the language to the callback and closes the sheet.
 */
class LanguagePickerSheetV2 : BaseBottomSheetDialogFragment(), OnItemClickListener {

    companion object {
        /**
         * The title goes through the arguments, so it is still there when the view is rebuilt; the
         * onPicked callback is not.
         */
        fun show(fm: FragmentManager, langCode: String?, title: String, onPicked: (Language) -> Unit) {
            val sheet = LanguagePickerSheetV2()
            sheet.arguments = Bundle().apply {
                putString("langCode", langCode)
                putString("title", title)
            }
            sheet.onPicked = onPicked
            sheet.show(fm, LanguagePickerSheetV2::class.java.simpleName)
        }
    }

    private var binding: SheetLanguagePickerBinding? = null
    private val adapter = LanguageAdapterV2()
    private var onPicked: ((Language) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetLanguagePickerBinding.inflate(inflater, container, false)
        this.binding = binding
        // The title sits above the list.
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // A missing title gives an empty text that still takes its padding above the list.
        val titleView = TextView(inflater.context).apply {
            text = arguments?.getString("title").orEmpty()
            textSize = 18f
            setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_01))
            setPadding(16.dp, 20.dp, 16.dp, 12.dp)
        }
        root.addView(titleView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // binding.root is added as a child, so binding still reaches the list's views while the
        // returned view is the wrapper.
        root.addView(binding.root, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.callback = this
        val binding = this.binding!!
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // Unlike the first sheet there is no fallback language, so a config without languages
        // shows an empty list.
        val languages = UserContext.current().userConfigState.value.userSelectLanguages.orEmpty()
        adapter.replaceAll(languages)
        val code = arguments?.getString("langCode")
        // An exact, case-sensitive match on code, where the first sheet matches id ignoring case;
        // a null code matches only a null code.
        val selected = languages.indexOfFirst { it.code == code }
        if (selected >= 0) adapter.toggleSingleSelect(selected)
        // The sheet opens fully expanded and skips the collapsed stop when it is dragged down.
        bottomSheetBehavior?.skipCollapsed = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The item comes from this.adapter; the adapter parameter of the click is not used.
        val language = this.adapter.getItem(position)
        onPicked?.invoke(language)
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Dropping binding keeps the sheet from holding the destroyed views.
        binding = null
        super.onDestroyView()
    }
}
