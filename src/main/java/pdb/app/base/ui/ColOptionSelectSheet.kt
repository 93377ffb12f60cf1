/*
 * Shows an Option's sub options in a two-column grid where the user picks one item, or up to
 * maxSelected items, and can narrow the grid by typing search text. Launcher.show dismisses any
 * sheet under the same tag, puts the title, option and limit in the arguments and keeps the
 * callback on the new instance. onViewCreated fills the adapter and seeds selectedOptions from
 * pickedOption. onItemClick updates both the adapter highlight and selectedOptions, then
 * dismisses. onDestroyView and onDismiss each pass selectedOptions to the callback only if a tap
 * changed the selection, then clear it, so whichever runs first delivers the result.
 */
package pdb.app.base.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import pdb.app.base.R
import pdb.app.base.databinding.FragmentSheetColOptionSelectBinding
import pdb.app.base.wigets.OptionPickerListView.Option

import unnamed.AppLogger
import unnamed.OnItemClickListener
import unnamed.PullDimens
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.dpToPxRounded
import unnamed.getColorCompat
import unnamed.setContentPadding
import unnamed.withArgs

@StabilityInferred(parameters = 0)
class ColOptionSelectSheet : BaseBottomSheetDialogFragment(), OnItemClickListener,
    View.OnClickListener {

    private var binding: FragmentSheetColOptionSelectBinding? = null
    /**
     * Set only in onItemClick, so opening and closing the sheet without a tap reports nothing.
     */
    private var selectionChanged = false
    /**
     * show passes a (List<Option>?) -> Unit, which Kotlin accepts here because a function type's
     * parameter is contravariant.
     */
    var resultCallback: ((ArrayList<Option>?) -> Unit)? = null
    /**
     * Null means nothing picked; a single-select deselect resets it to null, so the callback can
     * receive null.
     */
    private var selectedOptions: ArrayList<Option>? = null

    private val adapter by lazy {
        OptionAdapter()
    }

    /**
     * Read on the first tap. A missing argument gives 0, which, like 1, takes the single-select
     * branch.
     */
    private val maxSelected by lazy {
        requireArguments().getInt("maxSelected")
    }

    companion object Launcher {
        fun show(
            fm: FragmentManager, option: Option,
            title: CharSequence? = null, maxSelected: Int = 1, callback: ((List<Option>?) -> Unit)? = null
        ) {
            (fm.findFragmentByTag("ColOptionSelectSheet") as? BottomSheetDialogFragment)?.dismissAllowingStateLoss()
            // The callback lives only on this instance, unlike the values written to the arguments
            // below.
            val fragment = ColOptionSelectSheet().apply { resultCallback = callback }
            fragment.withArgs {
                putCharSequence("title", title)
                putParcelable("option", option)
                putInt("maxSelected", maxSelected)
            }
            fragment.show(fm, "ColOptionSelectSheet")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSheetColOptionSelectBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Does nothing, so any offset passed in is ignored.
     */
    override fun setBottomPadding(offsetPx: Int) = Unit

    override fun onDestroyView() {
        // Runs before super and before the callback is cleared, so the result goes out while the
        // callback is still set.
        if (selectionChanged) resultCallback?.invoke(selectedOptions)
        super.onDestroyView()
        resultCallback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        release()
    }

    /**
     * Called from onDismiss; if onDestroyView already ran, resultCallback is null and nothing is
     * sent twice.
     */
    override fun release() {
        if (selectionChanged) resultCallback?.invoke(selectedOptions)
        resultCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        binding.recyclerView.adapter = adapter
        // Two columns, matching the two-up OptionView rows.
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        // Throws if the sheet was created without an "option" argument.
        val option = requireNotNull(requireArguments().getParcelable<Option>("option"))
        // An explicit title wins; otherwise the parent option's own name is shown.
        binding.tvTitle.text = requireArguments().getCharSequence("title") ?: option.name()
        adapter.apply {
            callback = this@ColOptionSelectSheet
            replaceAll(option.subOptions() ?: emptyList())
            // Indexes come from the unfiltered subOptions just set on the adapter, so they match
            // adapter positions. The early return triggers when subOptions is null or the pick is absent.
            option.pickedOption()?.forEach { pick ->
                val index = option.subOptions()?.indexOfFirst { it.id() == pick.id() }
                    ?.takeIf { it >= 0 } ?: return@forEach
                addSelected(index)
                if (selectedOptions == null) selectedOptions = arrayListOf()
                selectedOptions?.add(getItem(index) as Option)
            }
        }
        binding.root.setContentPadding(dpToPx(16, requireContext()))
        binding.etSearch.apply {
            clipToRoundedOutlineDp(18)
        }
        // Latest search text, filtered against the sub options below
        val q = MutableSharedFlow<CharSequence?>(1, 1, BufferOverflow.DROP_OLDEST)
        // With replay 1, one extra buffer slot and DROP_OLDEST, tryEmit never fails and only the
        // latest text matters; replay also delivers text typed before the collector below starts.
        binding.etSearch.doAfterTextChanged { q.tryEmit(it) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Empty text restores every sub option; otherwise names are matched
            // case-insensitively, so "an" keeps "Banana". A thrown error is logged by catch, which
            // also ends this collection.
            q.map {
                if (it.isNullOrEmpty()) {
                    option.subOptions()
                } else {
                    option.subOptions()?.filter { item ->
                        item.name().contains(it, true)
                    }
                }
            }.catch { e ->
                AppLogger.logError("ColOptionSelectSheet", e)
            }.collect { data ->
                adapter.replaceAll(data ?: emptyList())
            }
        }
        (requireActivity() as BaseActivity).imeHeight.observe(viewLifecycleOwner) { height ->
            if (height > 0) {
                // When the keyboard is up, the sheet is fully expanded and cannot be dragged; when
                // it goes away, dragging returns and the sheet drops to half expanded. The cast
                // throws if the host activity is not a BaseActivity.
                bottomSheetBehavior?.isDraggable = false
                bottomSheetBehavior?.peekHeight = PullDimens.peekHeight()
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior?.isDraggable = true
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }
    }

    /**
     * Clicks on the sheet's own views are ignored; item taps arrive through onItemClick.
     */
    override fun onClick(v: View?) = Unit

    /**
     * The adapter parameter holds selection state, while this.adapter is used to read the tapped
     * row's Option.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, v: View, pos: Int) {
        if (maxSelected > 1) {
            val currentItem = this.adapter.getItem(pos) as Option
            selectionChanged = true
            if (adapter.isSelected(pos)) {
                adapter.deselect(pos)
                // Matches by id, since a position may have changed after filtering.
                selectedOptions?.removeIf { it.id() == currentItem.id() }
            } else {
                adapter.addSelected(pos)
                if (selectedOptions == null) selectedOptions = arrayListOf()
                selectedOptions?.add(currentItem)
                // Going over the limit unhighlights the earliest pick in the adapter. For example,
                // with maxSelected 3 and A, B, C picked, tapping D deselects A. The lookup is by
                // id over the current rows because filtering changes positions. If A is filtered
                // out of view, nothing is unhighlighted, but it still leaves the selection.
                if ((selectedOptions?.size ?: 0) > maxSelected) {
                    val first: Option? = selectedOptions?.firstOrNull()
                    if (first != null) {
                        selectedOptions?.removeAt(0)
                        val suspicious = adapter.snapshotItems().indexOfFirst {
                            (it as? Option)?.id() == first.id()
                        }.takeIf { it >= 0 }
                        suspicious?.let {
                            adapter.deselect(it)
                        }
                    }
                }
            }
        } else {
            // If toggleSingleSelect returns true, the result becomes exactly the tapped item.
            // Otherwise, if deselect returns true, the result becomes null.
            if (adapter.toggleSingleSelect(pos)) {
                selectionChanged = true
                if (selectedOptions == null) selectedOptions = arrayListOf()
                selectedOptions?.clear()
                selectedOptions?.add(this.adapter.getItem(pos) as Option)
            } else if (adapter.deselect(pos)) {
                selectedOptions = null
                selectionChanged = true
            }
        }
        // Runs after either branch, so every tap closes the sheet and the result is delivered by
        // onDestroyView or onDismiss.
        dismiss()
    }

    class OptionViewHolder(
        private val optionView: OptionView,
        private val optionAdapter: OptionAdapter
    ) : BaseViewHolder<Option>(optionView, optionAdapter) {

        /**
         * Each row is full cell width with 6dp on both sides and 8dp below, so neighbouring cells
         * sit 12dp apart.
         */
        init {
            bindClick(optionView)
            optionView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.marginStart = dpToPxRounded(6, itemContext)
                it.marginEnd = it.marginStart
                it.bottomMargin = dpToPxRounded(8, itemContext)
            }
        }

        /**
         * Delegates to bind so both entry points render the same way.
         */
        override fun bindData(data: Option, position: Int) {
            bind(data, position)
        }

        /**
         * Highlight comes from the adapter's selection at this position. Setting checked also
         * decides whether OptionView draws the check icon.
         */
        override fun bind(item: Option, pos: Int) {
            val textView = optionView.textView
            textView.text = item.name()
            if (optionAdapter.isSelected(pos)) {
                optionView.checked = true
                optionView.setBackgroundResource(R.color.pbdgreen_04)
                textView.setTextColor(itemContext.getColorCompat(R.color.solid_white_98))
            } else {
                optionView.checked = false
                optionView.setBackgroundResource(R.color.bg_03)
                textView.setTextColor(itemContext.getColorCompat(R.color.gray_03))
            }
        }
    }

    class OptionAdapter : BaseAdapter<Option>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Option> {
            return OptionViewHolder(OptionView(parent.context), this)
        }

        /**
         * Rows are keyed by Option id rather than by position.
         */
        override fun keyOf(position: Int): String {
            return (getItem(position) as Option).id()
        }
    }

    /**
     * A FrameLayout around the inflated option text that paints a check icon beside the text when
     * checked.
     */
    class OptionView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = -1
    ) : FrameLayout(context, attrs, defStyle) {

        val textView: AppCompatTextView
        private var checkIcon: Drawable? = null
        private val iconMargin = dpToPxRounded(4, context)

        init {
            val padding = dpToPxRounded(10, context)
            textView = (LayoutInflater.from(context).inflate(R.layout.view_vote_option, this, true)
                .findViewById<View>(R.id.tvOption) as AppCompatTextView)
                .also {
                    it.textSize = 16f
                }
            // Adds 10dp top and bottom but keeps the existing left and right padding.
            setPadding(paddingLeft, padding, paddingRight, padding)
            clipToRoundedOutlineDp(4)
        }

        /**
         * The icon is loaded on the first real change, and a redraw is requested only when the
         * value actually changes, so repeated binds with the same state cost nothing.
         */
        var checked: Boolean = false
            set(value) {
                val changed = field != value
                field = value
                if (changed) {
                    if (checkIcon == null) {
                        checkIcon = AppCompatResources.getDrawable(context, R.drawable.ic_chekced)
                    }
                    invalidate()
                }
            }

        /**
         * Drawn after the children so the icon sits on top. It ends iconMargin left of the text
         * and is centred vertically; for example, a 48px-tall view with a 24px icon gives t = 12.
         */
        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            if (checked) {
                val icon = checkIcon ?: return
                val l = textView.left - icon.intrinsicWidth - iconMargin
                val t = (height - icon.intrinsicHeight) / 2
                icon.bounds.set(l, t, l + icon.intrinsicWidth, t + icon.intrinsicHeight)
                icon.draw(canvas)
            }
        }
    }
}
