/*
 * Shows one AI friend's profile. The fragment reads the friend id from its arguments, asks
 * AIFriendDetailViewModel to load the detail, and renders whatever the view model's uiState flow
 * emits. The aiFriend field rebinds the header through bindFriend, moments fill the FeedsAdapter
 * list (paged through observeReplies), and loadState, initState and preCheckFailed drive dialogs,
 * the StateLayout and the refresh indicator. User taps come back through one onClick, which reads
 * the latest aiFriend from uiState and either routes elsewhere or calls the view model
 * (toggleFollow, preCheckAndLoad). Header sizing waits for the top bar's first measurement; after
 * that, scrolling fades the header views out.
 */
package pdb.app.profilebase.ai.detail

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.inSpans
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R
import pdb.app.base.router.Mention
import pdb.app.base.router.Router
import pdb.app.base.ui.BottomAction
import app.base.ui.popup.MenuPopup
import pdb.app.base.ui.spans.SizeColorSpan
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.blur.FastBlurEffect
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.fundation.ai.ManageAIFriendsActivity
import pdb.app.fundation.databinding.FragmentAiFriendDetailBinding
import pdb.app.profilebase.FeedsAdapter
import pdb.app.repo.ai.AIFriendBean
import pdb.app.fundation.R as FundationR
import pdb.app.wording.R as WordingR
import unnamed.AIFriendDeletedEvent
import unnamed.AppAlertDialog
import unnamed.AppUtils
import unnamed.CacheType
import unnamed.cacheType
import unnamed.launchInLifecycle
import unnamed.CircularProgressDrawable
import unnamed.DateFormatter
import unnamed.EventBusPoster
import unnamed.GlideHolder
import unnamed.IconSpan
import unnamed.LoadState
import unnamed.PullDimens
import unnamed.RoundedGradientDrawable
import unnamed.StateBackgroundDrawable
import unnamed.UserSettingPage
import unnamed.ViewBindingProperty
import unnamed.animateOnce
import unnamed.applyGlideBlur
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpF
import unnamed.dpToPx
import unnamed.formatCount
import unnamed.getColorCompat
import unnamed.handleBackPressed
import unnamed.lazyNone
import unnamed.onChanged
import unnamed.orIfEmpty
import unnamed.setTextAndVisibility
import unnamed.sp

/**
 * Registered as the OnClickListener of eight header views in onViewCreated. A view added to the
 * layout gets no click handling unless it is registered there and given a branch in onClick.
 */
class FragmentAIFriendDetail : BaseUserNoStateFragment<AIFriendDetailViewModel>
    (FundationR.layout.fragment_ai_friend_detail, AIFriendDetailViewModel::class.java,true),
    View.OnClickListener {

    // The root may be wrapped in a StateLayout, so bind against its content view when present
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentAiFriendDetailBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentAiFriendDetailBinding.bind(fragment.requireView())
        }
    }
    /**
     * Read lazily from the "id" argument; requireArguments throws if the fragment was created
     * without arguments. A null or empty value makes onViewCreated back out before any view is
     * wired, so later code can treat the id as present.
     */
    private val friendId: String? by lazyNone {
        requireArguments().getString("id")
    }

    /**
     * One adapter instance lives as long as the fragment, not its view. onViewCreated attaches it
     * to rvFeeds wrapped by withLoadMore, and refreshWithDiff hands it each new moments value.
     */
    private val feedsAdapter = FeedsAdapter(
        true,
        24,
        needMoreIcon = false,
        showQuoteBoard = false,
        dividerColorRes = null
    )

    /**
     * Rebinds the whole header from one AIFriendBean each time uiState emits a new aiFriend.
     * Visibility of every optional view is recomputed on each call, so a reload that drops a field
     * hides the matching view again.
     */
    private fun bindFriend(bean: AIFriendBean) = with(binding) {
        // The avatar goes through GlideHolder with the default cache type. The default-avatar
        // drawable covers both loading and a null or failed URL.
        GlideHolder.with(this@FragmentAIFriendDetail).asDrawable().cacheType(CacheType.Default)
            .placeholder(R.drawable.ic_default_avatar_none)
            .error(R.drawable.ic_default_avatar_none)
            .load(bean.avatar?.picURL)
            .into(ivAvatar)
        // The cover is blurred into ivCoverBg through applyGlideBlur with an argument of 8. The
        // gradient drawable stands in while loading or on error.
        Glide.with(this@FragmentAIFriendDetail).asDrawable().load(bean.coverUrl())
            .placeholder(R.drawable.bg_defaul_gradient)
            .error(R.drawable.bg_defaul_gradient)
            .applyGlideBlur(ivCoverBg, 8)
            .into(ivCoverBg)
        // An empty bio falls back to the default bio string. bioBg and bioBlur then copy tvBio's
        // visibility, so the blurred backing never shows without text.
        tvBio.setTextAndVisibility(bean.bio().orIfEmpty { getString(WordingR.string.ai_friend_default_bio) })
        bioBg.isVisible = tvBio.isVisible
        bioBlur.isVisible = tvBio.isVisible
        tvFriends.text = buildStatsText(bean.followCount, WordingR.string.common_friend)
        // Labels are the personalities followed by the language, each preceded by an invisible
        // dash spacer. With neither present, setTextAndVisibility receives an empty text.
        tvLabels.setTextAndVisibility(
            tvLabels.buildLabelsText(bean)
        )
        // Shows the whole days since dateJoined, as computed by DateFormatter.daysSince, inserted
        // into the x_days string.
        tvDays.text = getString(
            WordingR.string.x_days,
            DateFormatter.daysSince(bean.dateJoined).toString()
        )
        bean.profile?.let { profile ->
            Glide.with(this@FragmentAIFriendDetail).load(profile.coverUrl()).into(ivRelated)
            tvRelatedName.text = profile.name
        }
        // isInvisible rather than isGone keeps the related-profile row's space reserved when the
        // friend has no linked profile, so the views around it keep their positions.
        bgRelated.isInvisible = bean.profile == null
        ivRelated.isInvisible = bean.profile == null
        tvRelatedName.isInvisible = bean.profile == null
        ivRelatedArrow.isInvisible = bean.profile == null
        val isAdopt = bean.adoptable
        val joined = UserContext.isCurrentUser(bean.creator?.id)
        // Adoptable shows the adopt button and hides edit. Created-by hides when the friend is not
        // adoptable and the current user is its creator, or when there is no creator. Edit shows
        // only for the creator of a non-adoptable friend. Example: adoptable=false with the
        // current user as creator gives adopt gone, created-by gone, edit visible; adoptable=true
        // with another creator gives adopt and created-by visible, edit gone.
        tvAdoptAI.isGone = !isAdopt
        tvCreatedBy.isGone = (!isAdopt && joined) || bean.creator == null
        tvEditProfile.isGone = isAdopt || !joined
        tvCreatedBy.text = getString(WordingR.string.created_by_x, "@${bean.creator?.username}")

        // The follow view gets the state "friends" when the bean reports isFollowed and "none"
        // otherwise; the second argument is always "none".
        followView.updateFollowState(
            if (bean.isFollowed()) "friends" else "none",
            "none"
        )

        // AI 标签
        val nameInfo = bean.name()
        // The name is built as name, space, an IconSpan over a one-space placeholder, then a
        // trailing space. The span is given the AI label drawable with bounds of 21.33dp by 16dp,
        // and SpannedString freezes the result.
        val nameBuilder = PBDTextView.SafeSpannableStringBuilder {}
        nameBuilder.append(nameInfo)
        nameBuilder.append(" ")
        val context = requireContext()
        val labelDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_ai_label_for_user)?.apply {
            setBounds(0, 0, 21.33.dp, 16.dp)
        }
        val iconSpan = IconSpan(
            context, R.drawable.ic_ai_label_for_user,
            drawable = labelDrawable
        )
        nameBuilder.inSpans(iconSpan) { append(" ") }
        nameBuilder.append(" ")
        tvName.text = SpannedString(nameBuilder)
    }

    /**
     * Produces a two-line stat: the count shortened by formatCount at 16sp, over the label at
     * 12sp, each colored through its own SizeColorSpan. The optional block can append more to the
     * builder before it is frozen; bindFriend passes none.
     */
    private fun buildStatsText(
        count: Int,
        labelRes: Int,
        block: ((SpannableStringBuilder) -> Unit)? = null
    ): SpannedString {
        val builder = PBDTextView.SafeSpannableStringBuilder {}
        builder.inSpans(
            SizeColorSpan(
                16.sp(requireContext()), dpToPx(R.color.solid_white_100_a95)
            )
        ) {
            append(count.formatCount())
        }
        builder.append("\n")
        builder.inSpans(
            SizeColorSpan(
                12.sp(requireContext()), dpToPx(R.color.solid_whitetrans_50)
            )
        ) {
            append(getString(labelRes))
        }
        block?.invoke(builder)
        return SpannedString(builder)
    }


    /**
     * Each personality, then the language name, is prefixed by appendBullet. So personalities A
     * and B plus language L give "-A-B-L" with every dash transparent. A null personalities list
     * or language is skipped.
     */
    private fun TextView.buildLabelsText(bean: AIFriendBean): SpannedString {
        val builder = PBDTextView.SafeSpannableStringBuilder {}
        bean.personalities?.forEach {
            builder.appendBullet()
            builder.append(it.personality)
        }
        bean.language?.let {
            builder.appendBullet()
            builder.append(it.name)
        }
        return SpannedString(builder)
    }

    /**
     * The dash is drawn at 16dip in a transparent color, so it reserves a fixed gap between labels
     * without a visible glyph.
     */
    private fun SpannableStringBuilder.appendBullet() {
        inSpans(AbsoluteSizeSpan(16, true), ForegroundColorSpan(Color.TRANSPARENT)) {
            append("-")
        }
    }

    /**
     * The id check comes first so nothing binds for a missing id. Listeners and styling are set
     * before loadDetail, and the uiState collector is started last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or empty id leaves through handleBackPressed before any binding, so the screen
        // never renders without an id.
        if (friendId.isNullOrEmpty()) {
            handleBackPressed()
            return
        }
        with(binding) {
            ivBack.setOnClickListener(this@FragmentAIFriendDetail)
            ivMore.setOnClickListener(this@FragmentAIFriendDetail)
            tvAdoptAI.setOnClickListener(this@FragmentAIFriendDetail)
            bgRelated.setOnClickListener(this@FragmentAIFriendDetail)
            tvBio.setOnClickListener(this@FragmentAIFriendDetail)
            tvEditProfile.setOnClickListener(this@FragmentAIFriendDetail)
            tvHi.setOnClickListener(this@FragmentAIFriendDetail)
            followView.setOnClickListener(this@FragmentAIFriendDetail)
            // Circular and rounded outlines are applied once here. bindFriend only swaps content,
            // so the clipping holds across every rebind.
            ivBack.clipToCircle()
            bgBack.clipToCircle()
            ivMore.clipToCircle()
            bgMore.clipToCircle()
            tvAdoptAI.clipToCircle()
            ivRelated.clipToCircle()
            ivAvatar.clipToCircle()
            avatarRing.clipToCircle()
            tvEditProfile.clipToCircle()
            // bioBlur gets a FastBlurEffect at sample size 16 and the same 8dp rounded outline as
            // tvBio, so the blur and the text share one shape.
            bioBlur.setVisualEffect(FastBlurEffect())
            bioBlur.setSampleSize(16f)
            bioBlur.clipToRoundedOutlineDp(8)
            tvBio.clipToRoundedOutlineDp(8)
            // The empty state is reused as the deleted-friend view: it recolors the EmptyView text
            // and sets the deleted hint. Any other view type is left untouched through the safe
            // cast.
            stateLayout.emptyBinding = {
                (it as? EmptyView)?.run {
                    textView.setTextColor(dpToPx(R.color.solid_whitetrans_60))
                    setText(getString(WordingR.string.ai_Friend_deleted_hint))
                }
            }
            // UI
            topBar.updatePadding(top = 8.dp + PullDimens.getFullStatusBarHeight())
            topGradient.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = PullDimens.getFullStatusBarHeight()
            }
            // BOTTOM_TOP puts the first color at the bottom, so the gradient runs from the
            // solid_white_26 value at the bottom to solid_white_35 at the top.
            topGradient.background = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(
                    dpToPx(R.color.solid_white_26),
                    dpToPx(R.color.solid_white_35),
                )
            )

            statusBarSpace.updateLayoutParams {
                height = PullDimens.getFullStatusBarHeight()
            }
            // Waits for the top bar's measured height. The avatar's top margin becomes that height
            // plus 12dp, and updateHeaderLayout reads sizes that are only valid after measurement.
            topBar.doOnPreDraw {
                ivAvatar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = it.measuredHeight + 12.dp
                }
                updateHeaderLayout()
            }
            styleHiAndFollow()
            // feeds=========================
            rvFeeds.layoutManager = LinearLayoutManager(requireContext())
            // Feeds page through withLoadMore with startRequestRightNow and showNoMore both false.
            // Each load-more calls observeReplies for the friend id, and the footer's retry resets
            // the view model before retrying the adapter.
            rvFeeds.adapter = feedsAdapter.withLoadMore(
                lifecycle = viewLifecycleOwner.lifecycle,
                showNoMore = false,
                startRequestRightNow = false,
                autoFillResult = false,
                loadStatusView = LoadStatusView(requireContext(), mimHeightDP = 100)
                    .apply {
                        onErrorRetryClick = {
                            viewModel.reset()
                            feedsAdapter.retryLoad()
                        }
                    },
                loadMore = {
                    viewModel.observeReplies(requireNotNull(friendId))
                }
            )
        }
        val id = friendId
        if (id == null) {
            activity?.finish()
            return
        }
        // 下拉刷新
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reset()
            feedsAdapter.retryLoad()
            viewModel.loadDetail(id)
        }
        // Initial load; its progress and result come back through uiState rather than a return
        // value.
        viewModel.loadDetail(id)
        // 监听
        launchInLifecycle {
            // collectLatest cancels a still-running block when a newer state arrives. Each
            // onChanged block receives its field as this.
            viewModel.uiState.collectLatest { state ->
                state.loadState.onChanged {
                    // LOADING shows a blocking alert and any other value dismisses it. RESET
                    // additionally finishes the host activity.
                    if (this == LoadState.LOADING) {
                        showBlockAlert()
                    } else {
                        resetLoadingDialog()
                        if (this == LoadState.RESET) {
                            activity?.finish()
                        }
                    }
                }
                // initState is handed straight to the page-level StateLayout. Any non-LOADING
                // value ends a running pull-to-refresh.
                state.initState.onChanged {
                    binding.stateLayout.setState(this)
                    if (this != LoadState.LOADING) {
                        binding.refreshLayout.finishRefresh()
                    }
                }
                state.aiFriend.onChanged {
                    bindFriend(this)
                }
                state.moments.onChanged {
                    feedsAdapter.refreshWithDiff(this)
                }
                // A true preCheckFailed shows one of two dialogs; false does nothing. A non-pro
                // user gets a go-premium dialog whose OK opens the billing subscriber sheet on the
                // hosting FragmentActivity. A pro user gets a title-only dialog whose single OK
                // has no action of its own.
                state.preCheckFailed.onChanged {
                    if (!this) return@onChanged
                    val act = requireContext()
                    if (!UserContext.isCurrentProUser()) {
                        val dialog = AppAlertDialog(
                            act,
                            act.getString(WordingR.string.ai_create_friend_not_pro_alert_title),
                            act.getString(WordingR.string.ai_create_friend_not_pro_alert_content),
                            clickListener = View.OnClickListener {
                                when (it.id) {
                                    R.id.common_ok -> {
                                        (AppUtils.findActivity(act) as? FragmentActivity)?.let { activity ->
                                            BillingSubscriberFragment.show(activity.supportFragmentManager)
                                        }
                                    }
                                }
                            })
                        // Cancel is the "maybe later" action in normal weight. OK is the bold
                        // green go-premium action that the click listener above reacts to.
                        dialog.addActionsArray(
                            arrayOf(
                                AppAlertDialog.AlertAction(
                                    R.id.common_cancel,
                                    act.getString(WordingR.string.maybe_later), isBold = false
                                ),
                                AppAlertDialog.AlertAction(
                                    R.id.common_ok, act.getString(WordingR.string.go_premium),
                                    act.getColorCompat(R.color.pbdgreen_04), true
                                )
                            ), true
                        ).show()
                    } else {
                        val dialog = AppAlertDialog(
                            act,
                            act.getString(WordingR.string.ai_create_friend_pro_alert_title),
                            "", clickListener = View.OnClickListener {
                            })
                        dialog.addActionsArray(
                            arrayOf(
                                AppAlertDialog.AlertAction(
                                    R.id.common_cancel,
                                    act.getString(WordingR.string.common_ok), isBold = true
                                )
                            )
                        ).show()
                    }
                }
            }
        }
        launchInLifecycle {
            // Reacts to deletion of this friend reported on the event bus. Inside
            // AiFriendDetailActivity the whole activity closes; in any other host the fragment
            // leaves through handleBackPressed.
            EventBusPoster.watch {
                if (it is AIFriendDeletedEvent && it.id == id) {
                    if (activity is AiFriendDetailActivity) {
                        activity?.finish()
                    } else {
                        handleBackPressed()
                    }
                }
            }
        }
    }

    /**
     * One-time styling of the Talk button and follow view, called from onViewCreated before any
     * data arrives. It sets no bean data, so bindFriend can rebind freely without undoing it.
     */
    private fun styleHiAndFollow() = with(binding) {
        hiLayout.isVisible = true
        hiIcon.clipToCircle()
        followView.needFollowPlusIcon = true
        followView.followBGDrawable = (
            StateBackgroundDrawable(
                requireContext(),
                dpToPx(R.color.gray_03),
                dpToPx(R.color.bg_04)
            )
        )
        // A CircularProgressDrawable sized 20dp becomes the Talk button's foreground.
        tvHi.foreground = CircularProgressDrawable(
            20.dp, dpToPx(
                R.color.solid_whitetrans_50
            )
        )
        // 创建动态颜色渐变
        val backgroundDrawable =
            RoundedGradientDrawable(26.dpF)
        // The Talk background is a rounded rectangle with a 26dp radius, filled with a gradient
        // from purple_03 at fraction 0 to blue_bubble at 1 and edged by a 1dp stroke.
        backgroundDrawable.applyFractionGradient(
            0f,
            1f,
            dpToPx(R.color.purple_03),
            dpToPx(R.color.blue_bubble)
        )
        backgroundDrawable.setLayerStroke(dpToPx(R.color.solid_whitetrans_01), 1.dpF)
        tvHi.background = backgroundDrawable
        val talkBuilder = PBDTextView.SafeSpannableStringBuilder {}
        talkBuilder.append(getString(WordingR.string.common_Talk))
        talkBuilder.append(" ")
        // mutate gives this drawable its own state, so the white tint does not reach other users
        // of ic_feather. The !! throws if the resource cannot be loaded.
        val featherDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_feather, null)!!.mutate().apply {
            setBounds(0, 0, 20.dp, 20.dp)
            setTintList(ColorStateList.valueOf(dpToPx(R.color.white)))
        }
        talkBuilder.inSpans(IconSpan(
            requireContext(), R.drawable.ic_feather,
            drawable = featherDrawable
        )) { append(" ") }
        tvHi.text = SpannedString(talkBuilder)
        // followView renders its label and icon as spans, with a 20dp icon and 16 text size, and
        // runs animateOnce(600).
        followView.spanMode = true
        followView.spanIconSize = 20.dp
        followView.setTextSize(16f)
        followView.animateOnce(600)
    }

    /**
     * Runs once from topBar's pre-draw callback. contentLayout is sized to exactly the root height
     * minus the top bar, and is changed only when it differs, to avoid a needless layout pass.
     */
    private fun updateHeaderLayout() = with(binding) {
        val listenH = ivCoverBg.measuredHeight
        val newH = binding.root.measuredHeight - topBar.measuredHeight
        if (newH != binding.contentLayout.measuredHeight) {
            binding.contentLayout.updateLayoutParams {
                height = newH
            }
        }
        // These header views fade together; a new header view that should fade has to be added to
        // this list.
        val alphaViews =
            listOf(
                ivAvatar,
                tvEditProfile,
                tvName,
                tvBio,
                bioBlur,
                tvFriends,
                tvLabels,
                tvDays,
                aiLabel,bioBg,
                avatarRing,ivRelated,bgRelated,ivRelatedArrow,tvRelatedName,tvAdoptAI,tvCreatedBy
            )
        val paddingTop = topBar.measuredHeight.toFloat()
        // Alpha is 1 minus the scroll offset over the cover height less the top bar height, capped
        // so it never drops below 0. Example: cover 600px and top bar 100px with y = 250 gives 1 -
        // 250/500 = 0.5; any y of 500 or more gives 0.
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, y, _, _ ->
            val scrollY = 1 - (y / (listenH - paddingTop)).coerceAtMost(1f)
            alphaViews.forEach {
                it.alpha = scrollY
            }
        })
    }

    /**
     * The sheet holds a gray title cell, a green Adopt button and the standard cancel group. Only
     * Adopt acts, calling preCheckAndLoad, whose outcome returns through uiState. A null friendId
     * ends the callback without a call.
     */
    private fun showAdoptSheet() {
        val action = BottomAction.create(arrayOf(
            BottomAction.ActionGroup(
                arrayOf<BottomAction.CellItem>(
                    BottomAction.TextCell(
                        id = 0,
                        text = getString(WordingR.string.ai_friend_adopt_sheet_title),
                        textColor = dpToPx(R.color.gray_03)
                    ),
                    BottomAction.ButtonCell(
                        id = R.id.common_continue,
                        text = getString(WordingR.string.adopt),
                        textColor = dpToPx(R.color.pbdgreen_04),
                        topPaddingDp = 20,
                        fontWeight = 700
                    )
                )
            ),
            BottomAction.Companion.createCancelGroup(requireContext())
        )) {
            if (it.id == R.id.common_continue) {
                viewModel.preCheckAndLoad(friendId ?: return@create)
            }
        }
        action.show(parentFragmentManager, "BottomAction")
    }

    /**
     * Builds the menu in a fixed order: what-is-it always, visit creator only when a creator
     * exists, unfollow only when followed, report always. That gives two to four items, with the
     * red unfollow and report items each set apart by an 8dp divider.
     */
    private fun showPopupMenu(v: View, bean: AIFriendBean) {
        val menuItems = ArrayList<MenuPopup.MenuItem>()
        menuItems.add(
            MenuPopup.MenuItem(
                id = R.id.aiRepliesWhatIsIt,
                text = getString(WordingR.string.ai_replies_what_is_it),
                icon = R.drawable.ic_menu_question,
                color = dpToPx(R.color.gray_01),
            )
        )
        if (bean.creator != null) {
            menuItems.add(
                MenuPopup.MenuItem(
                    id = R.id.aiRepliesVisitAI,
                    text = getString(WordingR.string.ai_visit_creator),
                    icon = R.drawable.ic_stroker_user,
                    color = dpToPx(R.color.gray_01),
                )
            )
        }
        if (bean.isFollowed()) {
            menuItems.add(
                MenuPopup.MenuItem(
                    id = R.id.tab_user_following,
                    text = getString(WordingR.string.common_Unfollow),
                    icon = R.drawable.ic_unlike,
                    color = dpToPx(R.color.sematic_error),
                    dividerHeight = 8.dp
                )
            )
        }
        menuItems.add(
            MenuPopup.MenuItem(
                id = R.id.common_report,
                text = getString(WordingR.string.common_report),
                icon = R.drawable.ic_flag,
                color = dpToPx(R.color.sematic_error),
                dividerHeight = 8.dp
            )
        )
        // Report opens the rules picker for this AI friend, and unfollow calls toggleFollow like
        // the follow button. Visit creator routes to the creator's user page. What-is-it routes to
        // the configured community wiki link, or to a fixed fallback when the config has none.
        MenuPopup(requireContext()).showMenuList(menuItems) {
            when (it.id) {
                R.id.common_report -> {
                    ReportRulesPickerSheet.show(
                        parentFragmentManager,
                        UserSettingPage.AI_FRIEND,
                        bean.id
                    )
                }

                R.id.tab_user_following -> {
                    viewModel.toggleFollow()
                }

                R.id.aiRepliesVisitAI -> {
                    bean.creator?.id?.let {
                        Router.toUser(it)
                    }
                }

                R.id.aiRepliesWhatIsIt -> {
                    Router.tryRoute(UserContext.current().userConfigState.value.urlConfig?.CommunityAIWikiLink
                        ?: "https://wiki.example/books/dictionary-faq/page/ai-friends")
                }
                else -> {

                }
            }
        }.showAnchored(v)
    }

    /**
     * Most branches read uiState's current aiFriend and do nothing while it is null, so taps
     * before the first load are ignored. Back finishes the host activity directly instead of
     * popping the fragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            FundationR.id.ivBack -> {
                activity?.finish()
            }

            FundationR.id.ivMore -> {
                viewModel.uiState.value.aiFriend.data?.let { bean ->
                    showPopupMenu(v!!, bean)
                }
            }

            FundationR.id.tvBio -> {
                viewModel.uiState.value.aiFriend.data?.let { bean ->
                    ShowBioDetailFragment.newInstance(ShowBioDetailFragment.BioInfo(
                        username = bean.name,
                        bio = bean.bio,
                        coverUrl = bean.coverUrl(),
                        info = "${getString(WordingR.string.Profession)}: ${bean.profession}"
                    )).show(parentFragmentManager, "ShowBio")
                }
            }


            FundationR.id.tvAdoptAI -> {
                showAdoptSheet()
            }
            // Passes friendId under the same "id" key this fragment reads from its own arguments.
            FundationR.id.tvEditProfile -> {
                val intent = Intent(requireContext(), ManageAIFriendsActivity::class.java)
                intent.putExtra("id", friendId)
                startActivity(intent)
            }

            // Routes only when the bean has a linked profile; otherwise the let block returns
            // early.
            FundationR.id.bgRelated -> {
                viewModel.uiState.value.aiFriend.data?.let { bean ->
                    Router.toProfile(bean.profile?.id ?: return@let)
                }
            }

            // Follow taps and the menu's unfollow item share toggleFollow.
            FundationR.id.followView -> {
                viewModel.toggleFollow()
            }

            // Talk opens post creation with a single mention of this friend, typed "AIFriend" and
            // carrying its cover URL; the four leading arguments are null.
            FundationR.id.tvHi -> {
                viewModel.uiState.value.aiFriend.data?.let { bean ->
                    Router.toCreatePost(null, null, null, null, mentions = listOf(
                        Mention(
                            bean.id, bean.name,
                            "AIFriend",
                            bean.coverUrl()
                        )
                    ))
                }
            }

            else -> {}
        }
    }
}
