/*
 * Shows a bottom sheet of language options in a two-column grid and preselects the option whose
 * code matches the current app or system locale, recording that code in selectedCode. A tap only
 * marks the row and dismisses the sheet. onDismiss then compares the adapter's selected item with
 * selectedCode and, when they differ, applies the new language and enqueues an update request for
 * the user. The adapter holds the selection state, and its view holders restyle each row from it.
 */
package pdb.app.user.appsetting

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Locale
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.UserContext
import pdb.app.fundation.language.LanguagePickerViewModel
import pdb.app.user.databinding.ItemLanguagePickerBinding
import pdb.app.user.databinding.SheetLanguagePickerBinding
import unnamed.Appearance
import unnamed.LanguageOption
import unnamed.OnItemClickListener
import unnamed.UpdateLanguageRequest
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat

class LanguagePickerSheet : BaseBottomSheetDialogFragment(skipCollapsed = true), OnItemClickListener {

    companion object {
        fun show(fm: FragmentManager, langCode: String? = null) {
            val sheet = LanguagePickerSheet()
            val args = Bundle()
            args.putString("langCode", langCode)
            sheet.arguments = args
            sheet.show(fm, LanguagePickerSheet::class.java.simpleName)
        }
    }

    /**
     * Assigned in onCreateView and dereferenced with !! in onViewCreated, so the view must be
     * created first.
     */
    private var binding: SheetLanguagePickerBinding? = null

    private val viewModel by viewModels<LanguagePickerViewModel>()

    private val adapter = LanguageAdapter()

    /**
     * Holds the code preselected when the sheet opened. It stays null when the locale matched no
     * option, so any pick then counts as a change in onDismiss.
     */
    private var selectedCode: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        val binding = SheetLanguagePickerBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.callback = this
        val binding = this.binding!!
        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(this@LanguagePickerSheet.context, 2)
            adapter = this@LanguagePickerSheet.adapter
        }
        val languages = Appearance.languages
        adapter.replaceAll(languages)
        // Set the initial selected language based on the current app locale or system locale
        val appLocaleList = AppCompatDelegate.getApplicationLocales()
        // An empty app locale list yields null here, which falls back to the first locale of the
        // system configuration.
        val appLanguageTag = appLocaleList[0] ?: resources.configuration.locales[0]
        // Only the language part is kept, lowercased with the root locale, so a locale zh_TW
        // becomes "zh" and matches only an option whose code is exactly "zh".
        val languageCode = appLanguageTag?.language?.lowercase(Locale.ROOT)
        if (languageCode != null) {
            val selectedIndex = languages.indexOfFirst {
                it.code == languageCode
            }
            // indexOfFirst returns -1 when no option matches, and then nothing is preselected.
            if (selectedIndex > -1) {
                selectedCode = languageCode
                adapter.toggleSingleSelect(selectedIndex)
            }
        }
        // Opens fully expanded and skips the collapsed peek state.
        bottomSheetBehavior?.setSkipCollapsed(true)
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The selection is only marked here and is applied in onDismiss, which also runs when the
        // sheet is closed without a tap.
        adapter.toggleSingleSelect(position)
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        val code = adapter.findSelectedItem()?.code
        // Reselecting the preselected language, or closing without a pick, changes nothing and
        // sends no request.
        if (selectedCode != code && code != null) {
            Appearance.applyLanguage(code)
            val userContext = UserContext.current()
            // Only the request is narrowed: applyLanguage above still receives the full code, so
            // "zh-TW" is applied as is but reported as "zh".
            val languageCode = if (code.startsWith("zh", ignoreCase = true))
                // every Chinese variant is sent as plain "zh"
                "zh" else code
            userContext.tracker.enqueue(UpdateLanguageRequest(userContext.userId, languageCode))
        }
        super.onDismiss(dialog)
    }

    class LanguageAdapter : BaseAdapter<LanguageOption>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<LanguageOption> =
            ViewHolder(ItemLanguagePickerBinding.inflate(requireLayoutInflater(), parent, false), this)

        /**
         * Styles one row from the adapter's selection state. Because rows are recycled, both
         * branches set the background and text color explicitly.
         */
        class ViewHolder(
            private val binding: ItemLanguagePickerBinding,
            private val listAdapter: LanguageAdapter
        ) : BaseViewHolder<LanguageOption>(binding.root, listAdapter) {
            init {
                binding.root.clipToRoundedOutlineDp(8)
                bindClick(binding.root)
            }

            override fun bindDataWithPayloads(
                data: LanguageOption,
                position: Int,
                payloads: List<Any>?
            ) {
                binding.languageName.text = data.displayName
                // Tracks whether this row is selected so the check icon shows only on that row.
                // The tint is set only in the selected branch, which does no harm because the icon
                // is hidden otherwise.
                var selected = false
                binding.ivSelected.apply {
                    if (listAdapter.isSelected(position)) {
                        selected = true
                        binding.root.setBackgroundResource(R.color.pbdgreen_04)
                        binding.languageName.setTextColor(
                            getColorCompat(itemContext, R.color.solid_white_100)
                        )
                        imageTintList = ColorStateList.valueOf(
                            getColorCompat(itemContext, R.color.solid_white_100)
                        )
                    } else {
                        binding.root.setBackgroundResource(R.color.bg_03)
                        binding.languageName.setTextColor(
                            getColorCompat(itemContext, R.color.gray_03)
                        )
                    }
                }
                binding.ivSelected.isVisible = selected
            }
        }
    }
}
