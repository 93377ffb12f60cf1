/*
 * Shows a profile's vote picker above a paged list of written analyses, with a header row for
 * adding a new one, and opens the add-or-edit screen from that header or from an item's edit icon.
 * Arguments built by newInstance drive the setup in onViewCreated: "allowVote" decides whether a
 * PersonalityOptionPicker is made, and "paPopup" decides whether adding a new analysis first
 * passes through a full-screen confirm popup. The popupWindow field is shared by showConfirmPopup,
 * onBackPressed and onDestroyView, so back closes an open popup before leaving. On teardown, the
 * picked typings are handed back to the view model through syncOptions.
 */
package pdb.app.profilebase.analysis

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.track.Track
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.FragmentAnalysisVoteEditMainBinding
import pdb.app.profilebase.databinding.ViewAddNewAnalysisBinding
import pdb.app.repo.Personality
import unnamed.AnalysisItem
import unnamed.BaseVoteController
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PeekBarView
import unnamed.PersonalityOptionPicker
import unnamed.PullDimens
import unnamed.ViewBindingProperty
import unnamed.clipToRoundedOutlineDp
import unnamed.dimBackground
import unnamed.getScreenHeight
import unnamed.getScreenWidth
import unnamed.isDarkMode
import unnamed.lazyNone
import unnamed.addFragment
import unnamed.openUrl

class AnalysisVoteEditMainFragment : BaseUserFragment<AnalysisVoteEditMainViewModel>(
    R.layout.fragment_analysis_vote_edit_main,
    AnalysisVoteEditMainViewModel::class.java,
    true
), View.OnClickListener , OnItemClickListener {
    private val binding: FragmentAnalysisVoteEditMainBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // Inside a StateLayout the binding belongs to its content view
        if (root is StateLayout) {
            FragmentAnalysisVoteEditMainBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentAnalysisVoteEditMainBinding.bind(fragment.requireView())
        }
    }
    /**
     * Throws if "profileId" is missing; newInstance always puts it, so only instances made without
     * it fail, and only on first read.
     */
    private val profileId: String by lazyNone {
        requireNotNull(requireArguments().getString("profileId"))
    }
    private val analysisAdapter = MyAnalysisAdapter()
    /**
     * Set only when voting is allowed; otherwise stays null, so the error-retry on stateLayout
     * then does nothing.
     */
    private var voteController: BaseVoteController? = null
    /**
     * Holds the confirm popup while it exists so back presses and onDestroyView can dismiss it;
     * cleared in onDestroyView.
     */
    private var popupWindow: PopupWindow? = null
    private var coverUsername: String? = null

    override fun onBackPressed() {
        // Copied to a local so the null-safe isShowing check reads one value of the mutable field.
        val popupWindow = popupWindow
        when {
            popupWindow?.isShowing == true -> {
                this.popupWindow?.dismiss()
            }

            else -> {
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Only the visible transition matters: it refreshes PullDimens for the activity's current
     * dark-mode setting, and hiding does nothing.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            return
        }
        activity?.let {
            PullDimens.update(it, it.isDarkMode())
        }
    }

    private fun showConfirmPopup() {
        // A missing key, or missing arguments altogether, counts as true, so the popup is skipped
        // only when false is passed explicitly.
        val paPopup = arguments?.getBoolean("paPopup", true) ?: true
        if (!paPopup) {
            // With the popup turned off, this goes straight to the same editor that
            // onNextActionClick opens, with no id or content, so it creates a new analysis.
            requireActivity().addFragment(
                AnalysisAddOrEditFragment.newInstance(
                    profileId,
                    null,
                    null,
                    name = coverUsername,
                    pdbPageName = requireArguments().getString("pdbPageName")
                ),
            )
            return
        }
        val popupView = layoutInflater.inflate(
            R.layout.dialog_pa_confirm,
            requireActivity().window.decorView as ViewGroup,
            false
        )
        // Sized to the full screen so the popup covers everything; dimBackground is applied after
        // showAtLocation, once the window is attached.
        PopupWindow(
            popupView,
            getScreenWidth(),
            getScreenHeight()
        ).also {
            // Stored before showing so onBackPressed can find and close this popup.
            popupWindow = it
            it.animationStyle = pdb.app.base.R.style.ActionSheetDialogDialogAnimation
            popupView.findViewById<View>(R.id.tvBackProfile).setOnClickListener { view ->
                onBackProfileClick(it, view)
            }
            popupView.findViewById<View>(R.id.tvNextAction).setOnClickListener { view ->
                onNextActionClick(it, view)
            }
            popupView.findViewById<View>(R.id.tvLink).setOnClickListener { view ->
                onLinkClick(view)
            }
            it.showAtLocation(view, Gravity.CENTER, 0, 0)
            it.dimBackground()
        }
    }

    private fun onBackProfileClick(popupWindow: PopupWindow, view: View) {
        popupWindow.dismiss()
    }

    /**
     * Resets the save state and refreshes PullDimens before the popup closes and the editor is
     * added, so the editor starts from a clean save state.
     */
    private fun onNextActionClick(popupWindow: PopupWindow, view: View) {
        viewModel.resetSaveState()
        onVisibilityChanged(true)
        popupWindow.dismiss()
        requireActivity().addFragment(
            AnalysisAddOrEditFragment.newInstance(
                profileId,
                null,
                null,
                name = coverUsername,
                pdbPageName = requireArguments().getString("pdbPageName")
            ),
        )
    }

    private fun onLinkClick(view: View) {
        view.context.let {
            openUrl(it, "https://wiki.typology-hub.example/shelves/typology")
        }
    }

    /**
     * Both the nav-back and top-bar confirm buttons only pop this fragment; any vote submission
     * happens outside this handler.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> {
                parentFragmentManager.popBackStack()
            }

            pdb.app.base.R.id.appTopBarConfirm -> {
                parentFragmentManager.popBackStack()
            }

            R.id.layoutNewAnalysis -> {
                showConfirmPopup()
            }
        }
    }

    /**
     * Example: options with picks [p1, p2], an empty list and null give typings [p1], because only
     * the first Personality of each non-empty pick is kept.
     */
    override fun onDestroyView() {
        // Hand the first picked typing of every voted option back to the view model
        val typings = binding.rvVotes.getOptions()
            .asSequence()
            .filter {
                it.pickedOption()?.isNotEmpty() == true
            }.mapNotNull {
                it.pickedOption()?.filterIsInstance<Personality>()
            }.mapNotNull { list ->
                list.firstOrNull()
            }.toList()
        // The view model gets the picks before the popup is dismissed and before super tears the
        // view down, since the binding is read here.
        viewModel.syncOptions(typings, true)
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(this)
        binding.appTopBar.setClickListener(this)
        // The confirm button is added before the picker exists; its enabled state later follows
        // confirmEnabled, and it is hidden when voting is off.
        val confirmButton = binding.appTopBar.addLoadingText(
            pdb.app.base.R.id.appTopBarConfirm,
            getString(pdb.app.wording.R.string.common_submit)
        )
        // Absent when newInstance got a null coverName; the peek bar then shows an empty name and
        // no cover image is loaded.
        val coverInfo = requireArguments().getParcelable<BasicCoverNameInfo>("coverName")
        val peekBar = PeekBarView(binding.appTopBar, true, coverInfo?.username.orEmpty())
        peekBar.cover.clipToRoundedOutlineDp(-1)
        if (coverInfo != null) {
            Glide.with(this).load(coverInfo.coverUrl).into(peekBar.cover)
        }
        coverUsername = coverInfo?.username

        binding.rvAnalysis.clipToRoundedOutlineDp(8)
        binding.rvAnalysis.setLayoutManager(
            LinearLayoutManager(
                requireContext()
            )
        )
        // Reads false when the key is missing, although newInstance writes true by default.
        if (requireArguments().getBoolean("allowVote")) {
            binding.rvVotes.clipToRoundedOutlineDp(8)
            // Typings are optional; a null array passes null on to syncOptions.
            val typings = requireArguments()
                .getParcelableArray("typings")
                ?.map { it as Personality }
            voteController = PersonalityOptionPicker(
                profileId,
                binding.rvVotes,
                this,
                viewModel.syncOptions(typings, true),
                onVoteSuccess = {
                    Track.profileVote(
                        profileId,
                        coverInfo?.username.orEmpty(),
                        it.system(),
                        it.name()
                    )
                }
            ).also {
                // Both collectors run only while the fragment is started; the first follows the
                // picker's confirm state, the second maps its systems load state onto stateLayout.
                launchWhenStarted {
                    it.confirmEnabled.collect { enabled ->
                        confirmButton.isEnabled = enabled
                    }
                }
                launchWhenStarted {
                    it.systems.collect { v ->
                        binding.stateLayout.setState(v.state)
                    }
                }
            }
        } else {
            binding.rvVotes.visibility = View.GONE
            confirmButton.visibility = View.GONE
        }
        binding.stateLayout.addStateViews(binding.rvVotes, binding.listStateLayout)
        analysisAdapter.callback = this
        val adapter = analysisAdapter.withLoadMore(
            lifecycle,
            autoFillResult = false,
            stateCallback = { position, loadState ->
                if (loadState.loadState != LoadState.ERROR) {
                    binding.rvAnalysis.isEnabled = true
                    binding.rvAnalysis.alpha = 1.0f
                } else {
                    binding.rvAnalysis.isEnabled = false
                    binding.rvAnalysis.alpha = 0.0f
                }
                if (position <= 0) {
                    binding.listStateLayout.setState(loadState.loadState)
                } else {
                    binding.listStateLayout.setState(LoadState.NONE)
                }
            }
        ) {
            // Called each time the adapter asks for more items; results arrive through listFlow
            // below, not as a return value.
            viewModel.fetchAnalyses(profileId)
        }
        // Inserted at index 0 so the add-new header sits above all analyses; its click reaches
        // onClick through the layoutNewAnalysis id.
        adapter.addAdapter(0, CustomViewAdapter {
            val addView = ViewAddNewAnalysisBinding.inflate(layoutInflater).apply {
                layoutNewAnalysis.setOnClickListener(this@AnalysisVoteEditMainFragment)
                val pdbPageName = requireArguments().getString("pdbPageName")
                // A non-empty pdbPageName swaps the header texts for the leave-a-message wording;
                // null or empty keeps the layout's own texts.
                if (!pdbPageName.isNullOrEmpty()) {
                    tvAddTitle.setText(pdb.app.wording.R.string.pdb_page_leave_a_message)
                    tvAddContent.setText(pdb.app.wording.R.string.pdb_page_leave_a_message_desc)
                }
            }
            addView.root
        })
        binding.rvAnalysis.setAdapter(adapter)
        binding.stateLayout.setOnErrorRetryClick {
            voteController?.loadSystems()
        }
        binding.listStateLayout.setOnErrorRetryClick {
            analysisAdapter.retryLoad()
        }
        launchWhenStarted {
            viewModel.listFlow.collect {
                // A null result leaves the current items as they are; a non-null one replaces the
                // whole list.
                it.result?.let(analysisAdapter::replaceAll)
            }
        }
        launchWhenStarted {
            viewModel.detailFlow.collect {
                val data = it.result
                // Only successful loads with data update the matching item; loading and error
                // states are ignored here.
                if (it.state == LoadState.SUCCESS && data != null) {
                    analysisAdapter.updateAnalysis(data)
                }
            }
        }
        // Enabled so back presses reach onBackPressed and can close the popup first.
        backCallback.isEnabled = true
    }

    override fun onItemClick(adapter: BaseAdapter<*>, v: View, position: Int) {
        when (v.id) {
            R.id.ivEdit -> {
                // The item's own profileId is used, shadowing the field; an item without one opens
                // nothing.
                val item = analysisAdapter.getItem(position) as AnalysisItem
                val profileId = item.profileId() ?: return
                addFragment(
                    AnalysisAddOrEditFragment.newInstance(
                        profileId,
                        item.id(),
                        item.content(),
                        name = coverUsername,
                        pdbPageName = requireArguments().getString("pdbPageName")
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Null coverName and typings are left out of the bundle, while pdbPageName is always
         * written and may be null; each flag is stored as passed.
         */
        fun newInstance(
            profileId: String,
            coverName: BasicCoverNameInfo?,
            typings: Array<Personality>? = null,
            fromChoose: Boolean = false,
            allowVote: Boolean = true,
            pdbPageName: String? = null,
            paPopup: Boolean = true
        ): AnalysisVoteEditMainFragment {
            val bundle = Bundle()
            bundle.putString("profileId", profileId)
            if (coverName != null) {
                bundle.putParcelable("coverName", coverName)
            }
            if (typings != null) {
                bundle.putParcelableArray("typings", typings)
            }
            bundle.putBoolean("allowVote", allowVote)
            bundle.putBoolean("fromChoose", fromChoose)
            bundle.putString("pdbPageName", pdbPageName)
            bundle.putBoolean("paPopup", paPopup)
            val fragment = AnalysisVoteEditMainFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
