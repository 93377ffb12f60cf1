/*
 * Shows a full-height bottom sheet whose Compose content renders profile search and trending lists
 * from SelectProfileViewModel's state. It forwards searches, filter changes and paging requests to
 * that model. What a profile tap does depends on the "tag" argument set by newInstance: post a
 * selection event and close, route into chemistry with analytics, or open the profile page. After
 * the view is created, the dialog's navigation bar color is set to the content background.
 */
package pdb.app.search.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.Analytics2
import unnamed.AppUtils
import unnamed.EventBus
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.wigets.filter.MultiFiltersView
import pdb.app.search.bean.SearchProfileV2
import pdb.app.base.router.Router

/**
 * Bottom sheet for selecting a profile.
 */
class SelectProfileSheet : BaseBottomSheetDialogFragment() {

    /**
     * The model is fetched only on first use and is scoped to this fragment, so it survives
     * configuration changes of the sheet.
     */
    private val viewModel: SelectProfileViewModel by lazy {
        ViewModelProvider(this)[SelectProfileViewModel::class.java]
    }

    companion object {
        /**
         * The stored tag selects the tap behavior in onCreateView. There, requireArguments throws
         * if the sheet was created without this factory.
         */
        fun newInstance(tag: String): SelectProfileSheet {
            val sheet = SelectProfileSheet()
            sheet.arguments = Bundle().apply {
                putString("tag", tag)
            }
            return sheet
        }
    }

    override fun setBottomPadding(padding: Int) {
        // do nothing
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, so it follows
            // the fragment's view rather than the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val uiState by viewModel.uiState.collectAsStateWithLifecycle()

                SelectProfileScreen(uiState, onProfileClick = { profile ->
                    when (requireArguments().getString("tag")) {
                        "/profile/selector" -> {
                            EventBus.post(ProfileSelectedEvent(profile))
                            dismissAllowingStateLoss()
                        }

                        "chemistry" -> {
                            // Handle chemistry route
                            if (profile is SearchProfileV2) {
                                // A null or empty current query means the pick came from the
                                // default list rather than from search results. This decides which
                                // analytics event is logged.
                                if ((viewModel.currentSearch()?.query()).isNullOrEmpty()) {
                                    Analytics2.logEvent("chemistryDefaultProfileSelect")
                                } else {
                                    Analytics2.logEvent("chemistrySearchProfileSelect")
                                }
                                // When the profile has no chemistry link, nothing is routed and
                                // the sheet stays open.
                                profile.chemistryLink?.let { Router.tryRoute(it) }
                            } else {
                                Router.toProfile(profile.id())
                            }
                        }

                        else -> {
                            Router.toProfile(profile.id())
                        }
                    }
                }, onSearch = { query, isUser ->
                    viewModel.search(query, isUser)
                }, onLoadMoreSearch = {
                    viewModel.loadMore()
                }, onTabChanged = { selectedFilters: List<MultiFiltersView.FilterItem> ->
                    viewModel.applyFilters(
                        selectedFilters.firstOrNull()?.id, selectedFilters.lastOrNull()?.id
                    )
                }, onLoadTrendingMore = {
                    viewModel.loadMore()
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (dialog as? BottomSheetDialog)?.behavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Set navigation bar color to match content background
        dialog?.window?.let { window ->
            AppUtils.setWindowNavBarColor(window, ContextCompat.getColor(requireContext(), R.color.content_bg))
        }
    }
}
