/*
 * Shows one user's database screen. The top bar shows that user's cover and a back button, and a
 * two-tab pager lists the user's profiles and profile lists. The host reads a BasicCoverNameInfo
 * from the "id_cover_name" argument and hands its id to each page as "uid". Each page wires a
 * RecyclerView to a load-more adapter whose flow comes from the view model, then collects the view
 * model's item flow and total flow to refresh the rows and the total label. Tapping a row routes
 * by the item's id, and in the profile page picking a sort updates the view model's filter and
 * reloads.
 */
package pdb.app.user.database

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.R as BaseR
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.common.TabPagerAttach
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseStateFragment
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.ProfileListsAdapter
import pdb.app.repo.profile.ProfileItem
import pdb.app.user.R
import pdb.app.user.databinding.FragmentUesrDatabaseInfoBinding
import pdb.app.user.databinding.LayoutTotalSortAndListBinding
import pdb.app.wording.R as WordingR
import unnamed.PeekBarView
import unnamed.ProfileListItem
import unnamed.OnItemClickListener
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.lazyNone
import unnamed.toLoadStateCallback
import unnamed.viewBinding
import unnamed.withArgs

class UserDatabaseInfoFragment :
    BaseStateFragment<UserDatabaseInfoViewModel>(
        R.layout.fragment_uesr_database_info,
        UserDatabaseInfoViewModel::class.java,
        true
    ),
    View.OnClickListener {

    /**
     * The binding is built from the state layout's content view, not from the root view passed to
     * onViewCreated.
     */
    private val binding by viewBinding { FragmentUesrDatabaseInfoBinding.bind(stateLayout.findContentView()) }

    /**
     * Only the back control is handled; a null view or any other id falls through the when and
     * does nothing. Finishing the activity closes the whole host screen, not just this fragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> {
                requireActivity().finish()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val async = PeekBarView(binding.appTopBar, true, getString(WordingR.string.database))

        // requireNotNull throws if the "id_cover_name" argument is absent, and the cast throws
        // ClassCastException if some other Parcelable was stored under that key.
        val coverNameInfo =
            requireNotNull(requireArguments().getParcelable<Parcelable>("id_cover_name")) as BasicCoverNameInfo
        async.cover.clipToRoundedOutlineDp(-1)
        // The cover is clipped before the image request targets it, so the loaded picture is shown
        // inside the rounded outline.
        placeholderRequest.load(coverNameInfo.coverUrl).into(async.cover)

        // Registering this fragment as the top bar's listener is what routes nav_back taps into
        // onClick above.
        binding.appTopBar.setClickListener(this)

        val titles = arrayOf(
            getString(WordingR.string.common_profiles),
            getString(WordingR.string.common_profile_lists)
        )
        // Ids pair with titles by index: index 0 is the profiles tab and index 1 is the profile
        // lists tab, so both arrays must change together.
        val tabIds = arrayOf<Int?>(
            R.id.tab_database_profile,
            R.id.tab_database_profile_list
        )

        val tl = binding.tabLayout

        val view2Pager = binding.viewPager
        // The lambda builds a fresh page for a tab id, and both pages receive the same "uid",
        // coverNameInfo.id. Any id not listed here throws, so a new tab needs its own branch as
        // well as entries in titles and tabIds.
        TabPagerAttach(tl, view2Pager, titles, tabIds, true)
            .bind(this, { tabId ->
                when (tabId) {
                    R.id.tab_database_profile -> {
                        ProfilePager().withArgs {
                            putString("uid", coverNameInfo.id)
                        }
                    }

                    R.id.tab_database_profile_list -> {
                        ProfileListPage().withArgs {
                            putString("uid", coverNameInfo.id)
                        }
                    }

                    else -> throw RuntimeException(
                        "unsupported tab id[$tabId] for ${UserDatabaseInfoFragment::class.java.name}",
                    )
                }
            })
    }

    /**
     * Lists the profile lists of the user given by "uid". Unlike ProfilePager, it has no sort menu
     * and no scroll reset.
     */
    class ProfileListPage :
        BaseStateFragment<UserDatabaseInfoViewModel>(
            R.layout.layout_total_sort_and_list,
            UserDatabaseInfoViewModel::class.java,
            true
        ),
        OnItemClickListener {

        private val binding by viewBinding(LayoutTotalSortAndListBinding::bind)

        /**
         * A field of the fragment, created once per instance, so it outlives a rebuilt view while
         * the fragment stays alive.
         */
        val adapter = ProfileListsAdapter()

        /**
         * requireNotNull throws here if the host did not put "uid" in the arguments; the first
         * read is inside createFlow.
         */
        private val userId by lazyNone {
            requireNotNull(requireArguments().getString("uid"))
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
            // Loading and empty states are not drawn by the adapter (showLoading and showEmpty are
            // false); load state goes to the state layout callback instead. Each load asks the
            // view model for this userId's lists.
            binding.rvResults.adapter =
                adapter.withLoadMore(
                    lifecycle,
                    showLoading = false,
                    showEmpty = false,
                    autoFillResult = false,
                    stateLayout = stateLayout.toLoadStateCallback(),
                    createFlow = { viewModel.loadProfileLists(userId) },
                )

            // An error retry goes through the adapter's reset rather than calling the view model
            // directly, so loading restarts through createFlow.
            stateLayout.onErrorRetryClick = {
                adapter.reset(true)
            }

            // Profile lists offer no sort options
            binding.searchFilterView.isVisible = false

            adapter.callback = this

            // Rows and the total are collected in separate coroutines, so the list and its count
            // update independently of each other.
            launch {
                viewModel
                    .profileLists()
                    .collect {
                        adapter.refreshWithDiff(it)
                    }
            }

            launch {
                viewModel
                    .profileListsTotal()
                    .collect {
                        // The emitted total fills the x_total format; for example, 12 yields that
                        // wording with 12 in it.
                        binding.tvTotal.text = getString(WordingR.string.x_total, it)
                    }
            }
        }

        override fun onItemClick(
            adapter: BaseAdapter<*>,
            view: View,
            position: Int
        ) {
            // this.adapter means the field, because the parameter of the same name shadows it. The
            // cast assumes every row in this adapter is a ProfileListItem.
            val item = this.adapter.getItem(position) as ProfileListItem
            // The row's id is passed to Router.toSubcategory.
            Router.toSubcategory(item.id())
        }
    }

    /**
     * Lists the user's profiles with a sort menu. Whenever a load state reports a reset, the list
     * scrolls back to the top.
     */
    class ProfilePager :
        BaseStateFragment<UserDatabaseInfoViewModel>(
            R.layout.layout_total_sort_and_list,
            UserDatabaseInfoViewModel::class.java,
            true
        ),
        OnItemClickListener {

        private val binding by viewBinding(LayoutTotalSortAndListBinding::bind)

        val adapter = ProfileAdapter()

        private val userId by lazyNone {
            requireNotNull(requireArguments().getString("uid"))
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
            // With no item animator, the diff updates from refreshWithDiff are shown without
            // change animations.
            binding.rvResults.itemAnimator = null
            binding.rvResults.adapter =
                adapter.withLoadMore(
                    lifecycle,
                    showLoading = false,
                    showEmpty = false,
                    autoFillResult = false,
                    stateLayout = stateLayout.toLoadStateCallback {
                            // Jump back to the top once the list has been reset
                            if (it.reset) {
                                binding.rvResults.scrollToPosition(0)
                            }
                        },
                    createFlow = { viewModel.loadProfiles(userId) },
                )

            // As in ProfileListPage, retry resets the adapter so paging restarts through
            // createFlow.
            stateLayout.onErrorRetryClick = {
                adapter.reset(true)
            }

            adapter.callback = this

            launch {
                viewModel
                    .profiles()
                    .collect {
                        adapter.refreshWithDiff(it)
                    }
            }

            launch {
                viewModel
                    .profilesTotal()
                    .collect {
                        // Same formatting as the profile lists total: the collected count is the
                        // argument to x_total.
                        binding.tvTotal.text = getString(WordingR.string.x_total, it)
                    }
            }

            // A single sort menu; the numbers are the sort codes handed to the view model
            binding.searchFilterView.setFilters(
                listOf(
                    SortFilterInfo(
                        text = getString(WordingR.string.common_most_saved),
                        type = 230,
                        subFilters = listOf(
                            SortFilterInfo(
                                text = getString(WordingR.string.common_just_added),
                                type = 234,
                            ),
                            SortFilterInfo(
                                text = getString(WordingR.string.common_most_4_letter_votes),
                                type = 231,
                            ),
                            SortFilterInfo(
                                text = getString(WordingR.string.common_most_enneatype_votes),
                                type = 232,
                            ),
                            SortFilterInfo(
                                text = getString(WordingR.string.common_most_analyses),
                                type = 235,
                            ),
                            SortFilterInfo(
                                text = getString(WordingR.string.common_most_saved),
                                type = 236,
                            ),
                        ),
                        lastSelectedPos = 0,
                        drawableId = BaseR.drawable.ic_sort_filter,
                        activeColor = requireContext().getColorCompat(BaseR.color.gray_03),
                        activeBgColor = requireContext().getColorCompat(BaseR.color.bg_03),
                    ),
                ),
            )

            // updateFilter runs before retryLoad, so any load that retryLoad starts happens after
            // the view model already holds the chosen filter.
            binding.searchFilterView.onSortFilterClick = {
                viewModel.updateFilter(it)
                adapter.retryLoad()
            }
        }

        override fun onItemClick(
            adapter: BaseAdapter<*>,
            view: View,
            position: Int
        ) {
            // The cast assumes every row is a ProfileItem, and a row of any other type throws
            // ClassCastException here.
            val item = this.adapter.getItem(position) as ProfileItem
            Router.toProfile(item.id())
        }
    }
}
