/*
 * Runs the home discover tab: a view-based header with title, search, inbox, avatar, offer-gift
 * animation and rating toggle, sitting over a Compose pull-to-refresh list. onViewCreated wires
 * the header clicks and starts the observers: the shared flash sale shows or hides the gift, the
 * user's cover URL fills the avatar, coin status updates go to UserCoinObserver, and the view
 * model's bgImageModel is loaded into the backdrop. The list renders viewModel.stateLive; pulling
 * calls viewModel.reset() and ListLoad's callback calls viewModel.refresh(). scrollToTop only
 * raises the loading flag, which the Compose content consumes and clears.
 */
package pdb.app.search.discover

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.pullrefresh.pullRefresh
import androidx.compose.material3.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.billing.FlashSaleManager
import pdb.app.billing.FlashSaleState
import pdb.app.billing.PurchaseManager
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.compose.ListLoad
import pdb.app.search.databinding.FragmentHomeDiscoverBinding
import unnamed.OnItemClickListener
import unnamed.Analytics2
import unnamed.DpConverter
import unnamed.EventBus
import unnamed.FragmentUtils
import unnamed.HomeTabListener
import unnamed.I18nUtil
import unnamed.TranslationStyle
import unnamed.ViewBindingProperty
import unnamed.ViewPadding
import unnamed.clipToCircle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import pdb.app.search.R as SearchR

class HomeDiscoverFragment : BaseUserFragment<DiscoverViewModel>(
    SearchR.layout.fragment_home_discover,
    DiscoverViewModel::class.java,
    true
), View.OnClickListener, HomeTabListener, OnItemClickListener {
    /**
     * Replays the gift animation from frame 0 whenever the tab is shown; the view check skips this
     * before the view exists or after it is destroyed, when binding cannot be read.
     */
    override fun onPageShown() {
        if (view != null) {
            binding.lavOfferGift.setProgress(0f)
            binding.lavOfferGift.playAnimation()
        }
    }

    /**
     * Resolved through ViewBindingProperty and cast to the layout's binding type, so it is only
     * usable while the fragment has a view.
     */
    private val binding by ViewBindingProperty { fragment: HomeDiscoverFragment ->
        BindingFactory()(fragment) as FragmentHomeDiscoverBinding
    }

    fun bindingOf(): FragmentHomeDiscoverBinding = binding

    fun requireViewModel(): DiscoverViewModel = viewModel

    /**
     * sizeMultiplier(0.3f) makes Glide decode at 30% of the target size; for example, a 1080 px
     * wide backdrop is requested at about 324 px.
     */
    fun loadCover(cover: Any) {
        Glide.with(this).asDrawable().load(cover).sizeMultiplier(0.3f).into(binding.ivBackground)
    }

    /**
     * Created on the first gift click, not when the fragment is built.
     */
    private val saleHandler by lazy {
        FlashSaleManager(userContext, PurchaseManager.instance())
    }

    // true asks the list to scroll back towards the top
    private val loading = MutableLiveData<Boolean>(false)

    /**
     * Sets a flag instead of scrolling directly; the scroll happens in composition, and only once
     * stateLive has data.
     */
    override fun scrollToTop() {
        loading.value = true
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Pushes the title below the top system inset plus 6 dp.
        binding.tvTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = ViewPadding.topInset() + DpConverter.dpToPx(6)
        }

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume with
        // the next view.
        FlashSaleManager.sharedSale.observe(viewLifecycleOwner) {
            onFlashSaleChanged(it)
        }
        binding.lavOfferGift.setOnClickListener(this)

        // The NotifyCountLoader block restarts on every resume and is cancelled on pause,
        // following the view lifecycle.
        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                NotifyCountLoader(this@HomeDiscoverFragment)(this)
            }
        }
        binding.ivSearch.setOnClickListener(this)
        binding.ivInbox.setOnClickListener(this)

        binding.ratingView.apply {
            style.value = TranslationStyle(
                Color(FragmentUtils.getColor(this@HomeDiscoverFragment, R.color.gray_01)),
                Color.Unspecified,
                Color(FragmentUtils.getColor(this@HomeDiscoverFragment, R.color.pbdgreen_04))
            )
            setOnClickListener(::onRateClick)
            // The initial visibility comes from the stored i18n flag, which onRateClick writes
            // back.
            visible.value = I18nUtil.isLocalI18nEnabled()
        }

        binding.ivUserCover.run {
            clipToCircle()
            setOnClickListener(::onUserCoverClick)
        }
        launch {
            // filterNotNull skips emissions with no user, and distinctUntilChanged stops an
            // unchanged cover URL from reloading the avatar.
            val flow = (userContext.ensureUserInfo().filterNotNull()
                    .map {
                        it.coverUrl()
                    }).distinctUntilChanged()

            flow.collect {
                // A null portrait leaves the current avatar in place.
                if (it != null) {
                    Glide.with(this@HomeDiscoverFragment).load(it).into(binding.ivUserCover)
                }
            }
        }

        // Sends each change that DiscoverUserStats::isUserCoinStatus selects from the status tree
        // to UserCoinObserver.
        launch {
            UserContext.instance()
                .getStatusTree()
                .collectUpdates(DiscoverUserStats::isUserCoinStatus, UserCoinObserver(this@HomeDiscoverFragment))
        }

        // Every emission of stateLive passes its bgImageModel to loadCover.
        viewModel.stateLive
            .map { data -> data.bgImageModel }
            .observe(viewLifecycleOwner) {
                onUserDataChanged(it)
            }

        // Checked once per view creation; if it is false now, no rate-event watcher is started for
        // this view.
        if (InAppRateSheet.shouldShowRateSheet()) {
            // launchWhenResumed suspends the watcher while the view is not resumed rather than
            // cancelling it.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                EventBus.watch {
                    when (it) {
                        is InAppRateSheet.ShowInAppRateEvent -> {
                            InAppRateSheet.showIfNeeded(parentFragmentManager, it.fromScene)
                        }

                    }
                }
            }
        }

        binding.composeView.setContent {
            val isRefresh = viewModel.refreshingLive.observeAsState().value
            // A null refreshing value counts as not refreshing; pulling calls viewModel.reset().
            val pullState = rememberPullRefreshState(isRefresh == true, {
                viewModel.reset()
            })
            val density = LocalDensity.current
            Box(modifier = Modifier.fillMaxSize()) {
                val data = viewModel.stateLive.observeAsState().value
                // Until the first state arrives, only the refresh indicator is drawn.
                when (data) {
                    null -> {}
                    else -> {
                        val state = rememberLazyListState()

                        LazyColumn(modifier = Modifier
                            .fillMaxSize()
                            .pullRefresh(pullState),
                            state = state) {

                            LazyColumnContent(
                                data,
                                this@HomeDiscoverFragment,
                                density = density
                            )
                        }
                        ListLoad(listState = state, onRequestLoadMore = {
                            viewModel.refresh()
                        })
                        val refreshing = loading.observeAsState()
                        // A raised flag launches a single scroll: from item 40 the list jumps
                        // straight to item 10 without animation, while from item 5 it animates to
                        // item 0.
                        if (refreshing.value == true) {
                            val scope = rememberCoroutineScope()
                            scope.launch {
                                if (state.firstVisibleItemIndex > 10) {
                                    state.scrollToItem(10)
                                } else {
                                    state.animateScrollToItem(0)
                                }
                            }
                            // Clearing the flag inside the same composition keeps the next
                            // recomposition from launching the scroll again.
                            loading.value = false
                        }
                    }
                }
                // Placed after the list in the Box, so it draws on top at the top centre.
                PullRefreshIndicator(
                    refreshing = isRefresh == true,
                    state = pullState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = colorResource(id = R.color.pbdgreen_04)
                )
            }
        }
    }

    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int
    ) {
        view.id
    }

    /**
     * Logs the search-bar event before routing, and passes the optional text on to the search
     * screen.
     */
    fun openSearch(text: String? = null) {
        Analytics2.track("globalSearchBarClick")
        Router.toSearch(requireContext(), text, null)
    }

    override fun onClick(view: View?) {
        // A null view matches no branch, and both inbox ids open the same inbox screen.
        when (view?.id) {
            SearchR.id.ivSearch -> {
                openSearch()
            }

            R.id.appTopBaInboxAction -> {
                Router.toInbox()
            }

            SearchR.id.ivInbox -> {
                Router.toInbox()
            }

            // Does nothing when no sale is current; otherwise the pair's state and list go to
            // showAlert.
            SearchR.id.lavOfferGift -> {
                FlashSaleManager.sharedSale
                    .value?.let {
                        Analytics2.track("personalityOfferClick")
                        saleHandler.showAlert(requireActivity(), it.first, it.second)
                    }
            }
        }
    }

    /**
     * A null sale hides the gift, and the animation restarts in both cases.
     */
    private fun onFlashSaleChanged(flashSale: Pair<FlashSaleState, List<*>>?) {
        binding.lavOfferGift.isVisible = flashSale != null
        binding.lavOfferGift.setProgress(0f)
        binding.lavOfferGift.playAnimation()
    }

    /**
     * Persists the newly toggled visibility, so the next onViewCreated restores it.
     */
    private fun onRateClick(view: View) {
        binding.ratingView.toggleVisible()
        I18nUtil.setLocalI18nEnabled(binding.ratingView.visible.value)
    }

    private fun onUserCoverClick(view: View) {
        Router.toUserCenter()
    }

    /**
     * Accepts any model Glide can load and forwards it unchanged to loadCover.
     */
    private fun onUserDataChanged(view: Any) {
        loadCover(view)
    }
}
