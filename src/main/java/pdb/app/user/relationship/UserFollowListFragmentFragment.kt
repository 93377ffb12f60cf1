/*
 * Shows a user's following, follower and AI-friend lists as ViewPager2 pages built by
 * FragmentFollowList, either as three tabs or, when a "scene" argument is given, as one tab with
 * the tab bar hidden, where a tap posts a UserSelectedEvent and closes the screen. onViewCreated
 * reads the arguments, fills selectedTabIds, attaches the pages, jumps to the requested tab and
 * fills the top bar. Only for the current user does it then call setupTabsAndSearch, which sends
 * the search text and the current tab's type to viewModel.submitSearch and shows uiStateFlow
 * results in rvSearchResult through usersAdapter.
 */
package pdb.app.user.relationship

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R as BaseR
import pdb.app.base.common.TabPagerAttach
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.fundation.ai.AIFriendFollowAdapter
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.UsersAdapter
import pdb.app.repo.user.UserItem
import pdb.app.user.R
import pdb.app.user.databinding.FragmentUserFollowListBinding
import pdb.app.wording.R as WordingR
import unnamed.EventBus
import unnamed.LoadingView
import unnamed.OnItemClickListener
import unnamed.SearchQuery
import unnamed.TopBarContent
import unnamed.UserSelectedEvent
import unnamed.ViewBindingProperty
import unnamed.enableAfterDelay
import unnamed.followOrChat
import unnamed.getCompatColor
import unnamed.hideKeyboard

class UserFollowListFragmentFragment : BaseUserNoStateFragment<UserFollowListViewModel>(
  R.layout.fragment_user_follow_list,
  UserFollowListViewModel::class.java,
  true,
), View.OnClickListener, OnItemClickListener {

  // 根布局为 StateLayout 时绑定其内容视图
  private val binding by ViewBindingProperty { fragment: Fragment ->
    val view = fragment.requireView()
    if (view is StateLayout) {
      // Falls back to binding the root itself when the StateLayout reports no content view.
      FragmentUserFollowListBinding.bind(view.findContentView() ?: fragment.requireView())
    } else {
      FragmentUserFollowListBinding.bind(fragment.requireView())
    }
  }

  /**
   * Int.MIN_VALUE marks the three-tab browsing mode; any other value is picker mode, where 0 means
   * following, 1 means follower and anything else means AI friends.
   */
  private val scene by lazy { requireArguments().getInt("scene", Int.MIN_VALUE) }

  /**
   * Created in onViewCreated before setupTabsAndSearch runs, so the search list adapter and its
   * callback exist by then.
   */
  private var usersAdapter: UsersAdapter? = null
  /**
   * Maps a pager position to its tab id; the search type is chosen from it, so it must be filled
   * before any page change or typing.
   */
  private val selectedTabIds = ArrayList<Int?>()

  /**
   * Finishes the host when it is UserFollowListActivity, otherwise hands off to a back press so
   * another host can pop this screen.
   */
  fun dismiss() {
    if (activity is UserFollowListActivity) {
      activity?.finish()
      return
    }
    activity?.onBackPressed()
  }


  private fun setupTabsAndSearch() {
    binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val searchText = binding.searchInput.editText.text?.toString()?.trim().orEmpty()
        // Following maps to 0, follower to 1 and AI friends to 2; an unknown id or a missing
        // position falls back to 0. In the three-tab mode, position 0 is AI friends, so the type
        // is 2.
        val searchType = when(selectedTabIds.getOrNull(position)) {
            BaseR.id.tab_user_following -> 0
            BaseR.id.tab_user_follower -> 1
            BaseR.id.tab_user_ai_friends -> 2
            else -> 0
        }
        // Switching pages resends the current text with the new type, so the results follow the
        // visible tab.
        viewModel.submitSearch(SearchQuery(searchText, searchType))
      }
    })

    // The cancel view starts hidden; clicking it clears the text, hides the results and itself,
    // and closes the keyboard.
    val cancel = binding.searchInput.ensureCancelView(getString(WordingR.string.common_cancel)).apply {
      visibility = View.GONE
      setOnClickListener {
        binding.searchInput.setText("")
        binding.rvSearchResult.visibility = View.GONE
        visibility = View.GONE
        binding.searchInput.editText.hideKeyboard()
      }
    }
    binding.searchInput.setBackgroundColor(getCompatColor(BaseR.color.bg_03))
    // Only non-empty text reveals the results and cancel; empty text is still submitted but does
    // not hide the list.
    binding.searchInput.textWatcher = { editable ->
      val searchText = editable?.toString()?.trim().orEmpty()
      if (searchText.isNotEmpty()) {
        binding.rvSearchResult.visibility = View.VISIBLE
        cancel.visibility = View.VISIBLE
      }
      // 搜索内容变化时重新触发请求
      val currentPosition = binding.pager.currentItem
      val searchType = when(selectedTabIds.getOrNull(currentPosition)) {
        BaseR.id.tab_user_following -> 0
        BaseR.id.tab_user_follower -> 1
        BaseR.id.tab_user_ai_friends -> 2
        else -> 0
      }
      viewModel.submitSearch(SearchQuery(searchText, searchType))
    }
    binding.searchInput.onClearClick = {
      binding.searchInput.editText.hideKeyboard()
    }
    // A key action submits the same query as typing does, using the tab under the pager's current
    // item.
    binding.searchInput.setupKeyListener { keyword ->
      val searchText = keyword.trim().toString()
      val currentPosition = binding.pager.currentItem
      val searchType = when(selectedTabIds.getOrNull(currentPosition)) {
        BaseR.id.tab_user_following -> 0
        BaseR.id.tab_user_follower -> 1
        BaseR.id.tab_user_ai_friends -> 2
        else -> 0
      }
      viewModel.submitSearch(SearchQuery(searchText, searchType))
    }
    binding.rvSearchResult.layoutManager = LinearLayoutManager(requireContext())
    // Retry asks usersAdapter to load again, which goes back through loadMoreLoad.
    val loadStatusView = LoadStatusView(requireContext(), null, 0, 100).apply {
      onErrorRetryClick = {
        usersAdapter?.requestLoad()
      }
    }
    // Wraps usersAdapter so further pages come from viewModel.loadFollowListFlow; the built-in
    // footer, empty and error views are off, and status is shown through loadStatusView instead.
    val adapter = usersAdapter?.withLoadMore(
      lifecycle,
      autoFillResult = false,
      showLoadingFooter = false,
      showEmptyView = false,
      showErrorView = false,
      loadStatusView = loadStatusView,
      loadMoreLoad = {
      viewModel.loadFollowListFlow()
    })
    binding.rvSearchResult.adapter = adapter
    // Routes search result clicks to onItemClick.
    usersAdapter?.callback = this
    launch {
      // collectLatest drops a pending update when a newer state arrives; a null searchResults
      // leaves the list as it is, and an empty list does not hide it.
      viewModel.uiStateFlow.collectLatest { state ->
        state.searchResults?.let { list ->
          usersAdapter?.refreshWithDiff(list)
          if(list.isNotEmpty()) binding.rvSearchResult.visibility = View.VISIBLE
        }
        state.searchState?.let { status ->
          loadStatusView.showState(status)
        }
      }
    }
  }


  override fun onClick(v: View?) {
    when(v?.id) {
      BaseR.id.nav_back -> dismiss()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // requireNotNull throws if no "uid" argument is present.
    val userId = requireNotNull(requireArguments().getString("uid"))
    binding.appTopBar.setClickListener(this)

    val title = requireArguments().getString("title")
    val barContent = TopBarContent(binding.appTopBar, true, "")

    // The following badge is shown only in picker mode.
    usersAdapter = UsersAdapter(
      needShowAvatarRing = true,
      needShowFollowing = scene != Int.MIN_VALUE,
    )


    val tabLayout = binding.tabLayout
    val viewPager = binding.pager

    val labels: Array<String>
    val tabIds: Array<Int?>
    // Picker mode hides the tab bar and builds a single page.
    if(scene != Int.MIN_VALUE){
      binding.tabLayout.visibility = View.GONE
      if(scene == 0){
        labels = arrayOf(getString(WordingR.string.common_following))
        tabIds = arrayOf<Int?>(BaseR.id.tab_user_following)
      }else if(scene == 1){
        labels = arrayOf(getString(WordingR.string.common_follower))
        tabIds = arrayOf<Int?>(BaseR.id.tab_user_follower)
      }else{
        labels = arrayOf(getString(WordingR.string.ai_friends))
        tabIds = arrayOf<Int?>(BaseR.id.tab_user_ai_friends)
      }
    }else{
      // Browsing mode order is AI friends, following, follower, so their positions are 0, 1 and 2.
      labels = arrayOf(
        getString(WordingR.string.ai_friends),
        getString(WordingR.string.common_following),
        getString(WordingR.string.common_follower)
      )
      tabIds = arrayOf<Int?>(
        BaseR.id.tab_user_ai_friends,
        BaseR.id.tab_user_following,
        BaseR.id.tab_user_follower
      )
    }
    selectedTabIds.addAll(tabIds)
    TabPagerAttach(
      tabLayout = tabLayout,
      viewPager = viewPager,
      tabNames = labels,
      tabIds = tabIds
    ).bind(
      this,
      creator = { tabId ->
        when(tabId) {
          // Each page gets the same type number the search uses, plus the picker-mode flag.
          BaseR.id.tab_user_following -> FragmentFollowList.createFragment(userId, 0, scene != Int.MIN_VALUE)
          BaseR.id.tab_user_follower -> FragmentFollowList.createFragment(userId, 1, scene != Int.MIN_VALUE)
          BaseR.id.tab_user_ai_friends -> FragmentFollowList.createFragment(userId, 2, scene != Int.MIN_VALUE)
          else -> throw RuntimeException("unknown tab")
        }
      }
    )

    // A missing tabId or Int.MAX_VALUE both mean following. If the id is not among the built tabs,
    // for example following while scene is 1, the pager stays on its first page.
    val requestedTabId = requireArguments().getInt("tabId", BaseR.id.tab_user_following)
      .let { if (it == Int.MAX_VALUE) BaseR.id.tab_user_following else it }
    val index = selectedTabIds.indexOf(requestedTabId)
    if (index >= 0) {
      binding.pager.setCurrentItem(index, false)
    }

    // Without a title, the bar first shows the parcelled cover and name, then replaces them from
    // statusFlow; emissions with a null result are skipped.
    if (title.isNullOrEmpty()) {
      requireArguments().getParcelable<BasicCoverNameInfo>("id_cover_name")?.let{
        placeholderRequest.load(it.coverUrl).into(barContent.cover)
        barContent.name.text = it.username
      }
      viewModel.onUserIdChanged(userId)
      launch {
        viewModel.statusFlow.collect {
          val userInfo = it.result ?: return@collect
          placeholderRequest.load(userInfo.image?.picURL).into(barContent.cover)
          barContent.name.text = userInfo.username
        }
      }
    }else{
      // A given title replaces the user header, so the cover is hidden.
      barContent.cover.visibility = View.GONE
      barContent.name.text = title
    }

    // Search is offered only on the current user's own lists.
    if (UserContext.isCurrentUser(userId)) {
      setupTabsAndSearch()
    } else {
      // 如果不是本人，隐藏搜索栏
      binding.searchInput.visibility = View.GONE
    }

  }

  override fun onItemClick(adapter: BaseAdapter<*>, v: View, position: Int) {
    if(adapter is UsersAdapter){
      // In picker mode a tap anywhere on the row posts the user and goes back instead of following
      // or chatting.
      if(scene != Int.MIN_VALUE){
        adapter.getItemAt(position)?.let {
          EventBus.post(UserSelectedEvent(it as UserItem))
        }
        activity?.onBackPressedDispatcher?.onBackPressed()
        return
      }
      // Outside picker mode only the follow/chat state view acts. It is disabled for a while, and
      // shows loading while followOrChat runs.
      if (v.id == ProfileR.id.ivFollowChatState) {
        val item = usersAdapter?.getItemAt(position)?.let { it as UserItem } ?: return
        val view = v.let { it as? LoadingView }
        v.enableAfterDelay(lifecycle)
        launch {
          view?.setLoading(true)
          followOrChat(
            userId = item.id,
            trace_id = usersAdapter?.chatSource,
          )
        }.invokeOnCompletion {
          // invokeOnCompletion clears the loading state whether the call finished, failed or was
          // cancelled.
          view?.setLoading(false)
        }
      }
    }else if(adapter is AIFriendFollowAdapter){
      if(scene != Int.MIN_VALUE){
        (adapter.getItemAt(position) as? UserItem)?.let {
          EventBus.post(UserSelectedEvent(it))
        }
        activity?.onBackPressedDispatcher?.onBackPressed()
        return
      }
    }
  }
}
