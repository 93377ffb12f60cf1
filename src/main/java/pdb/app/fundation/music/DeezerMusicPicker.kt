/*
 * A full-height bottom sheet lets the user pick a Deezer track, either from a preloaded list or
 * from a paged search. show() puts the tag flag into the arguments and keeps the callback in a
 * field. onViewCreated reads the flag, starts the first load and binds both lists to fields of the
 * view model's uiState. A click on an item stops all playback, then either passes the item to the
 * callback and dismisses, or opens the story editor. Because the callback lives only in a field, a
 * fragment the framework rebuilds from its arguments has none.
 */
package pdb.app.fundation.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseActivity
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.LoadStatusView
import pdb.app.fundation.R
import pdb.app.fundation.databinding.FragmentDeezerMusicPickerBinding
import pdb.app.repo.deezer.DeezerHeader
import pdb.app.repo.deezer.DeezerItem
import pdb.app.repo.irl.toIRLTrack
import pdb.app.wording.R as WordingR
import unnamed.Analytics3
import unnamed.CloseEvent
import unnamed.DensityUtils
import unnamed.EventBus
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PlayerManager
import unnamed.SearchRequest
import unnamed.firstWithFlow
import unnamed.hideKeyboard
import unnamed.obtainViewModel
import unnamed.onChanged
import unnamed.resColor
import unnamed.viewBinds

/**
 * Bottom sheet for picking music from Deezer or searching for it.
 */
class DeezerMusicPicker : BaseBottomSheetDialogFragment(skipCollapsed = true), OnItemClickListener {

    companion object {
        /**
         * The callback is set on the new instance before show(), because a Bundle can only carry
         * the plain id and tag values.
         */
        fun show(
            fm: FragmentManager,
            id: String? = null,
            tag: Boolean = false,
            onPicked: ((DeezerItem) -> Unit)? = null
        ) {
            val picker = DeezerMusicPicker()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putBoolean("tag", tag)
            picker.arguments = bundle
            picker.setOnPicked(onPicked)
            picker.show(fm, "DeezerMusicPicker")
        }
    }

    /**
     * Set in onCreateView; onViewCreated dereferences it with !!, so it relies on that order.
     */
    private var binding: FragmentDeezerMusicPickerBinding? = null
    /**
     * Cleared in onDestroyView, so a sheet whose view is gone no longer reports picks.
     */
    private var onPicked: ((DeezerItem) -> Unit)? = null

    fun setOnPicked(onPicked: ((DeezerItem) -> Unit)?) {
        this.onPicked = onPicked
    }

    /**
     * When true, every picked item goes back through onPicked; when false, only headers do and
     * other tracks open the story editor.
     */
    private var tagged: Boolean = false

    /**
     * Lazy, so the view model is first obtained when onViewCreated uses it, not at construction.
     */
    private val viewModel by lazy { obtainViewModel(DeezerMusicPickerViewModel::class.java) }
    /**
     * There are two adapters, and onItemClick tells them apart by identity.
     */
    private val trackAdapter = MusicPickerAdapter()
    private val searchAdapter = MusicPickerAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val viewBinding = FragmentDeezerMusicPickerBinding.inflate(inflater, container, false)
        binding = viewBinding
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onPicked = null
        // Any preview still playing stops when the sheet's view is torn down.
        PlayerManager.getInstance().stopAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding!!

        tagged = requireArguments().getBoolean("tag")
        // Fixing the root to the screen height lets the expanded sheet fill the screen.
        binding.root.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = resources.displayMetrics.heightPixels
        }

        // The mask is visible only while Deezer is disabled, and consuming its clicks keeps the
        // list below from being touched.
        binding.tvMask.setOnClickListener(::ignoreLocateClick)
        binding.searchInput.editText.setHint(WordingR.string.search_music)

        binding.stateLayout.addStateViews(binding.rvMusic)

        binding.rvMusic.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMusic.adapter = trackAdapter
        // The first load and the retry both pass the inverse of tagged, e.g. tagged false gives
        // loadMusicPicker(true).
        val needMusicOff = !tagged
        binding.stateLayout.setOnErrorRetryClick { viewModel.loadMusicPicker(needMusicOff) }
        trackAdapter.callback = this

        viewModel.loadMusicPicker(needMusicOff)

        // Applied only when a behavior exists; it is null-safe.
        bottomSheetBehavior?.apply { // Always show max size
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        setupViews(binding)
    }

    override fun setTopPadding(view: View, top: Int) {
        // The header takes the top inset plus 4dp.
        binding?.header?.updatePadding(top = top.plus(DensityUtils.dp(4)))
    }

    /**
     * The bottom inset is dropped here; the mask pads itself by the nav bar height instead.
     */
    override fun setBottomPadding(bottom: Int) {
        /* ignore */
    }

    private fun setupViews(binding: FragmentDeezerMusicPickerBinding) {
        // Cancel stays hidden until a non-empty query is typed.
        val ensureCancelView = binding.searchInput.ensureCancelView(getString(WordingR.string.common_cancel)).apply {
            isVisible = false
            setOnClickListener { onCancelClicked(binding, this, it) }
        }

        binding.searchInput.apply {
            setBackgroundColor(resColor(BaseR.color.bg_03))
            // Every change submits a request, even a blank one such as "  ", which trims to "" but
            // does not reveal the results list.
            textWatcher = { s ->
                val query = s?.toString()?.trim()
                if (!query.isNullOrEmpty()) {
                    binding.rvSearchMusic.isVisible = true
                    ensureCancelView.isVisible = true
                }
                viewModel.submitRequest(SearchRequest(query ?: ""))
            }
            onClearClick = { binding.searchInput.editText.hideKeyboard() }
            // Unlike typing, the key listener sends the trimmed text with the request's flag set
            // to true.
            setupKeyListener { s -> viewModel.submitRequest(SearchRequest(s.trim(), true)) }
        }

        binding.rvSearchMusic.layoutManager = LinearLayoutManager(requireContext())
        // The empty view joins three strings with line breaks.
        val loadStatusView = LoadStatusView(
            requireContext(),
            mimHeightDP = 100,
            enableEmptyView = true,
            providerEmptyView = EmptyView(requireContext()).apply {
                setText(
                    "${getString(WordingR.string.common_empty_desc)}\n${getString(WordingR.string.common_or)}\n${getString(WordingR.string.deezer_not_available_hint)}"
                )
            }
        ).apply {
            onErrorRetryClick = { searchAdapter.requestLoad() }
        }
        binding.rvSearchMusic.apply {
            // With startRequestRightNow false, no page loads until requested; each later page
            // comes from viewModel.trackFlow().
            adapter = searchAdapter.withLoadMore(
                lifecycle = lifecycle,
                startRequestRightNow = false,
                showNoMoreFooter = false,
                loadStatusView = loadStatusView,
                loadMoreLoad = { viewModel.trackFlow() }
            )
        }
        searchAdapter.callback = this

        viewBinds {
            viewModel.uiState.firstWithFlow {
                it.searchMusicList.onChanged {
                    searchAdapter.refreshWithDiff(this)
                    // The list is only shown here, never hidden; hiding is done by
                    // onCancelClicked.
                    if (isNotEmpty()) binding.rvSearchMusic.isVisible = true
                }
                it.musics.onChanged {
                    trackAdapter.refreshWithDiff(this)
                    // Each refresh of the main list scrolls it back to the top.
                    binding.rvMusic.scrollToPosition(0)
                }
                it.searchState.onChanged {
                    loadStatusView.showState(this)
                    // A RESET state means a fresh result set, so the search list jumps back to the
                    // top.
                    if (this == LoadState.RESET) binding.rvSearchMusic.scrollToPosition(0)
                }
                it.loadState.onChanged {
                    binding.stateLayout.setState(this)
                }
                it.deezerEnable.onChanged {
                    // The bottom padding is the activity's nav bar height, or 0 when the host is
                    // not a BaseActivity.
                    binding.tvMask.isVisible = !this
                    binding.tvMask.updatePadding(bottom = (activity as? BaseActivity)?.navBarHeight?.value ?: 0)
                }
            }
        }
        viewBinds {
            // Dismissing with state loss allowed lets a CloseEvent close the sheet even after
            // state has been saved.
            EventBus.subscribe { event ->
                if (event is CloseEvent) dismissAllowingStateLoss()
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Clicks on the play toggle fall through, so starting a preview does not count as a pick.
        if (view.id == R.id.playState) return
        // Items from either adapter are cast to DeezerItem, so any other type throws.
        val item = when (adapter) {
            trackAdapter -> trackAdapter.getItem(position)
            searchAdapter -> searchAdapter.getItem(position)
            else -> return
        } as DeezerItem

        // Playback stops before every branch below.
        PlayerManager.getInstance().stopAll()
        when (item) {
            is DeezerHeader -> {
                onPicked?.invoke(item)
                dismissAllowingStateLoss()
            }
            else -> when {
                tagged -> {
                    onPicked?.invoke(item)
                    dismissAllowingStateLoss()
                }
                else -> {
                    // Here the sheet stays open; the track is handed to the story editor and the
                    // click is tracked.
                    Router.toStoryEditor(null, null, false, true, null, item.toIRLTrack())
                    Analytics3.track("musicClick")
                }
            }
        }
    }

    private fun ignoreLocateClick(view: View) {
        // no-op: consumes clicks on the mask
    }

    private fun onCancelClicked(binding: FragmentDeezerMusicPickerBinding, tvCancel: TextView, view: View) {
        // Resets the search UI: it empties the text, hides the results and the cancel view, and
        // closes the keyboard.
        binding.searchInput.setText("")
        binding.rvSearchMusic.isVisible = false
        tvCancel.isVisible = false
        binding.searchInput.editText.hideKeyboard()
    }
}
