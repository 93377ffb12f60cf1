/*
 * Shows a bottom sheet with two tabs of page contributors, votes and saves, over a blurred cover
 * image. show() stores the arguments and opens the sheet. onViewCreated sizes the sheet, stops the
 * pager's inner list from nested scrolling and loads the background. It then binds the tab strip
 * to the pager, creating a VotesPager or SavesPager for each tab id. Each Pager inflates a state
 * layout with a list and gets PDBPageContributorViewModel with this sheet as its parent fragment.
 * Its setupContent then connects a load-more adapter to that view model's load call and result
 * flow.
 */
package pdb.app.user.pdbpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.common.TabPagerAttach
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.user.R
import pdb.app.user.databinding.FragmentPdbPageContributorsBinding
import pdb.app.user.databinding.FragmentPdbPageContributorsPagerBinding
import unnamed.DpConverter
import unnamed.GlideHolder
import unnamed.OnItemClickListener
import unnamed.applyGlideBlur
import unnamed.toLoadStateCallback
import unnamed.clipToRoundedOutlineDp
import unnamed.firstFlow
import unnamed.getColorCompat
import unnamed.launchInLifecycle
import unnamed.logErrors
import unnamed.onCompletionFlow
import unnamed.viewModelOf
import unnamed.withArgs

class PDBPageContributorFragment : BaseBottomSheetDialogFragment() {

    /**
     * Set in onCreateView and never cleared. onViewCreated unwraps it with !!, while setTopPadding
     * uses a safe call because it may run while this is still null.
     */
    private var binding: FragmentPdbPageContributorsBinding? = null

    companion object {

        fun show(
            fm: FragmentManager,
            userId: String,
            coverUrl: String?,
        ) {
            val fragment: DialogFragment = PDBPageContributorFragment()
            // The keys "uid" and "images" must match the keys read back through
            // requireArguments(); "images" is read in onViewCreated.
            fragment.withArgs {
                putString("uid", userId)
                putString("images", coverUrl)
            }
            // The tag is the class name, so a caller can find a sheet that is already showing
            // under this tag.
            fragment.show(fm, "PDBPageContributorFragment")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentPdbPageContributorsBinding
            .inflate(inflater, container, false)
            .apply {
                // Corners are rounded to 16dp, converted to pixels for this context before
                // clipping.
                root.clipToRoundedOutlineDp(DpConverter.dp(16, context))
                this@PDBPageContributorFragment.binding = this
            }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // the sheet takes the peek height, or the whole screen height when there is none
        view.updateLayoutParams {
            height = getPeekHeight() ?: resources.displayMetrics.heightPixels
        }

        // recyclerview is the actual scrollable view for viewpager2 child
        // disable nested scroll for it, let viewpager controls the gesture, not the dialog
        val binding = this.binding!!
        // The first RecyclerView child found is the one changed; if none exists, the pager is left
        // as is.
        binding.pager.children
            .find { it is RecyclerView }
            ?.let {
                it.isNestedScrollingEnabled = false
                it.overScrollMode = View.OVER_SCROLL_NEVER
            }

        // The cover URL comes from the "images" argument and is blurred with a value of 10 before
        // it is placed into bgImg.
        GlideHolder.with(this)
            .asDrawable()
            .load(requireArguments().getString("images"))
            .applyGlideBlur(binding.bgImg, 10)
            .into(binding.bgImg)
        // The titles array and the ids array are parallel, so the title at index 0 belongs to the
        // id at index 0; changing one array means changing the other in the same order.
        val pagers = TabPagerAttach(
            binding.tabLayout,
            binding.pager,
            arrayOf(
                getString(pdb.app.wording.R.string.pdb_page_contributor_votes),
                getString(pdb.app.wording.R.string.pdb_page_contributor_saves),
            ),
            arrayOf(
                R.id.pdbPageContributorVotes,
                R.id.pdbPageContributorSaves,
            ),
        )

        // The factory turns each tab id into its page fragment; an id without a branch here
        // throws, so a new tab needs a new branch.
        pagers.bind(this, {
            when (it) {
                R.id.pdbPageContributorVotes -> VotesPager()
                R.id.pdbPageContributorSaves -> SavesPager()
                else -> throw RuntimeException("unsupported pager for pdb contributor")
            }
        })
    }

    /**
     * Before the view exists this does nothing, because binding is still null.
     */
    override fun setTopPadding(view: View, padding: Int) {
        binding?.header?.updatePadding(top = padding)
    }

    /**
     * Base page fragment: it builds the shared list UI and leaves filling it to setupContent in a
     * subclass.
     */
    abstract class Pager : Fragment() {

        private var binding: FragmentPdbPageContributorsPagerBinding? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // Inflates with the fragment's own layoutInflater property rather than the inflater
            // parameter.
            this.binding = FragmentPdbPageContributorsPagerBinding.inflate(layoutInflater, container, false)
            return binding!!.root
        }

        /**
         * To set up content lists components
         */
        abstract fun setupContent(
            stateLayout: StateLayout,
            recyclerView: RecyclerView,
            viewModel: PDBPageContributorViewModel
        )

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val binding = this.binding!!
            // The root is the StateLayout later passed to setupContent, so its loading color
            // applies to both tabs.
            binding.root.setDefaultLoadingColor(requireContext().getColorCompat(pdb.app.base.R.color.solid_white_98))
            binding.rvList.layoutManager = LinearLayoutManager(requireContext())
            // Throws IllegalArgumentException if this page is not hosted inside a parent fragment,
            // which the sheet's pager provides.
            val parent = requireNotNull(parentFragment)
            // The view model is requested with the parent sheet, not this page, so both tab pages
            // get it through the same parent.
            val viewModel = viewModelOf(PDBPageContributorViewModel::class.java, parent)
            setupContent(binding.root, binding.rvList, viewModel)
        }
    }

    class VotesPager : Pager(), OnItemClickListener {
        private val adapter = PDBPageVotesAdapter()
        /**
         * Looks the row up in this page's own adapter field rather than the adapter parameter; a
         * row with no userId is ignored and no navigation happens.
         */
        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            val item = this.adapter.getItem(position)
            Router.toUser(item.userId ?: return)
        }

        override fun setupContent(
            stateLayout: StateLayout,
            recyclerView: RecyclerView,
            viewModel: PDBPageContributorViewModel
        ) {
            // Registers this page as the adapter's item click callback, which routes to
            // onItemClick.
            adapter.callback = this@VotesPager
            // From the error state, a retry asks the adapter to load again.
            stateLayout.setOnErrorRetryClick {
                adapter.requestLoad()
            }
            // Load states are reported to the StateLayout, the footer shows load status in
            // near-white text, autoFillResult is off, and each load calls loadVotes.
            recyclerView.adapter = adapter
                .withLoadMore(
                    lifecycle,
                    autoFillResult = false,
                    stateCallback = stateLayout.toLoadStateCallback(),
                    loadStatusView = LoadStatusView(
                        context = requireContext(),
                        footerTextColor = requireContext().getColorCompat(pdb.app.base.R.color.solid_white_100_a90),
                    ),
                    loadMoreLoad = { viewModel.loadVotes() },
                )
            // Collects votesResult while bound to this page's lifecycle. If the page is already
            // DESTROYED when the callback runs, the adapter is left alone; a null result also
            // leaves the list unchanged, otherwise refreshWithDiff applies it.
            launchInLifecycle {
                // Captures the page's lifecycle so the callback can check it instead of the
                // coroutine's receiver.
                val lifecycle = this@VotesPager.lifecycle
                viewModel
                    .votesResult()
                    .onCompletionFlow {
                        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                            return@onCompletionFlow
                        }
                        val result = it.result
                        if (result != null) {
                            this@VotesPager.adapter.refreshWithDiff(result)
                        }
                    }
                    .logErrors()
                    .firstFlow()
            }
        }
    }

    /**
     * Same as VotesPager, but it uses PDBPageSavesAdapter with loadSaves and savesResult.
     */
    class SavesPager : Pager(), OnItemClickListener {
        private val adapter = PDBPageSavesAdapter()
        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            val item = this.adapter.getItem(position)
            Router.toUser(item.userId ?: return)
        }

        override fun setupContent(
            stateLayout: StateLayout,
            recyclerView: RecyclerView,
            viewModel: PDBPageContributorViewModel
        ) {
            adapter.callback = this@SavesPager
            stateLayout.setOnErrorRetryClick {
                adapter.requestLoad()
            }
            // Same load-more wiring as the votes page; each load calls loadSaves.
            recyclerView.adapter = adapter
                .withLoadMore(
                    lifecycle,
                    autoFillResult = false,
                    stateCallback = stateLayout.toLoadStateCallback(),
                    loadStatusView = LoadStatusView(
                        context = requireContext(),
                        footerTextColor = requireContext().getColorCompat(pdb.app.base.R.color.solid_white_100_a90),
                    ),
                    loadMoreLoad = { viewModel.loadSaves() },
                )
            // Like the votes collector, a destroyed page or a null result leaves the saves list
            // untouched.
            launchInLifecycle {
                val lifecycle = this@SavesPager.lifecycle
                viewModel
                    .savesResult()
                    .onCompletionFlow {
                        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                            return@onCompletionFlow
                        }
                        val result = it.result
                        if (result != null) {
                            this@SavesPager.adapter.refreshWithDiff(result)
                        }
                    }
                    .logErrors()
                    .firstFlow()
            }
        }
    }
}
