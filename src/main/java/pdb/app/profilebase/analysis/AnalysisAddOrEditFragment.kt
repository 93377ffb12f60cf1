/*
 * Provides a screen for writing a new analysis for a profile or editing an existing one, prefilled
 * from arguments. newInstance packs those values into a Bundle, and onViewCreated reads them back
 * to set up the top bar, hint, character counter and starting text. Tapping confirm calls
 * submitAnalysis. The view model's detailFlow then reports the outcome: its state drives the
 * loading flag and a blocking alert, and on SUCCESS shows a toast and leaves the screen. Leaving
 * either finishes EditAnalysisActivity or pops the back stack, depending on the host.
 */
package pdb.app.profilebase.analysis

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.LoadingTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.AbsEditFragment
import pdb.app.common.track.Track
import pdb.app.profilebase.ProfileShareState
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.databinding.FragmentAddOrEditAnalysisBinding
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.wording.R as WordingR
import unnamed.ContentItem
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.buildContent
import unnamed.handleBackPressed
import unnamed.setTextKeepCursor
import unnamed.showImeDelayed

/**
 * The fragment may be hosted directly by EditAnalysisActivity or pushed onto a fragment back
 * stack, and every exit path checks which.
 */
class AnalysisAddOrEditFragment : AbsEditFragment<AnalysisVoteEditMainViewModel>(ProfileR.layout.fragment_add_or_edit_analysis, AnalysisVoteEditMainViewModel::class.java, true), OnItemClickListener {

    // Binds against the StateLayout's content view when the root view is wrapped in one
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentAddOrEditAnalysisBinding.bind(root.findContentView())
        } else {
            FragmentAddOrEditAnalysisBinding.bind(fragment.requireView())
        }
    }
    private var loadingView: LoadingTextView? = null


    /**
     * requireNotNull throws on first access if the argument is missing. Being lazy, the arguments
     * are only read after the fragment is attached.
     */
    private val profileId: String by lazy { requireNotNull(requireArguments().getString("profileId")) }
    /**
     * A null or empty id means creating a new analysis. A non-empty id means editing, which also
     * changes the toast text and skips sharing the result.
     */
    private val id: String? by lazy { requireArguments().getString("id") }


    override fun onBackPressed() {
        // This compares exact classes, so a subclass of EditAnalysisActivity pops the back stack
        // here, while onClick uses is and finishes it.
        if (activity != null && activity!!.javaClass == EditAnalysisActivity::class.java)
            requireActivity().finish()
        else
            parentFragmentManager.popBackStack()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> {
                if (activity is EditAnalysisActivity)
                    activity?.finish()
                else
                    handleBackPressed()
            }
            // The id is passed through so the view model can tell create from edit. The result
            // arrives through detailFlow, not as a return value.
            R.id.appTopBarConfirm -> viewModel.submitAnalysis(profileId, id, binding.c.text.toString())

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view model's detail state when the view is torn down.
        viewModel.resetDetailState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Confirm is enabled unconditionally, even while the text is empty.
        confirmView?.isEnabled = true

        binding.b.setClickListener(this@AnalysisAddOrEditFragment)
        loadingView =
            setupAppTopBar(binding.b, binding.c, getString(WordingR.string.common_ok))
        val pdbPageName: String? = requireArguments().getString("pdbPageName")
        // With no page name, the default hint is shown. Otherwise both the title and the hint
        // refer to the named page.
        if (pdbPageName.isNullOrEmpty()) {
            binding.c.setHint(WordingR.string.user_add_new_analysis_hint)
        } else {
            binding.b.setTitle(getString(WordingR.string.pdb_page_leave_a_message))
            binding.c.setHint(
                getString(
                    WordingR.string.user_add_new_pdb_page_analysis_hint,
                    pdbPageName
                )
            )
        }
        // Missing content becomes an empty string before being combined with the optional function
        // items.
        binding.c.setTextKeepCursor(
            ContentItem.buildContent(
                requireArguments().getString("content") ?: "",
                requireArguments().getParcelableArrayList("functions"),
                isNewLine = true
            )
        )

        // The counter in binding.e tracks binding.c against a limit of 5000.
        setupCounter(binding.e, binding.c, 5000)
        binding.c.showImeDelayed(viewLifecycleOwner.lifecycleScope)

        launch {
            viewModel.detailFlow.collect {
                // The loading flag is updated before branching, so it is true only for LOADING.
                loadingView?.loading = it.state == LoadState.LOADING
                when (it.state) {
                    LoadState.SUCCESS -> {
                        resetLoadingDialog()

                        val toast = AppToast.newBuilder()
                        val msg =
                            if (id.isNullOrEmpty()) {
                                (it.result as AnalysisDetailData?)?.let { data ->
                                    (getViewModel(ProfileShareState::class.java, true) as ProfileShareState)
                                        .setAnalysis(data)
                                }
                                Track.profileAnalysis(
                                    profileId,
                                    arguments?.getString("name") ?: "",
                                    binding.c.length()
                                )
                                WordingR.string.common_sent
                            } else
                                WordingR.string.common_succes
                        toast
                            .setText(msg)
                            .setStyle(R.drawable.ic_done)
                            .showIfAllowed()
                        // Uses the same host check as onBackPressed to decide between finishing
                        // the activity and popping the back stack.
                        if (activity?.javaClass == EditAnalysisActivity::class.java)
                            requireActivity().finish()
                        else
                            parentFragmentManager.popBackStack()

                    }
                    LoadState.ERROR -> {
                        resetLoadingDialog()
                    }
                    LoadState.LOADING -> {
                        // The blocking alert stays up until a later SUCCESS, ERROR or other state
                        // calls resetLoadingDialog.
                        showBlockAlert(getString(WordingR.string.common_sending))
                    }
                    else -> {
                        resetLoadingDialog()
                    }
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The when has no branches, so item clicks do nothing.
        when (view.id) {
        }
    }

    companion object Factory {
        fun newInstance(
            profileId: String,
            id: String?,
            content: String?,
            name: String?,
            pdbPageName: String? = null,
            contentFunctions: ArrayList<out Parcelable>? = null
        ): AnalysisAddOrEditFragment {
            // Null values are stored as null entries. For example, a null content is later read
            // back as "", and a null pdbPageName selects the default hint.
            val args = Bundle().apply {
                putString("profileId", profileId)
                putString("id", id)
                putString("content", content)
                putString("pdbPageName", pdbPageName)
                putString("name", name)
                putParcelableArrayList("functions", contentFunctions)
            }
            val fragment = AnalysisAddOrEditFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
