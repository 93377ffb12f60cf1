/*
 * Shows a full-screen bottom sheet where the user picks a subscription plan, browses premium
 * feature pages and starts a purchase. Launcher.show passes an optional PremiumID in the
 * arguments, and onViewCreated reads it back to choose the first feature page. onViewCreated also
 * starts three collectors: subscriber avatars, user config that feeds the feature pager, and
 * billing state that fills the plan list and picks a default plan. The Continue button buys the
 * selected plan through PurchaseManager and clears notifyOnDismiss, so onDismiss posts a
 * "premiumBilling" result only when no purchase was started. A true subscribedEvent closes the
 * sheet.
 */
package pdb.app.billing

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.billing.databinding.FragmentBillingSubscriberBinding
import pdb.app.billing.databinding.ItemBillingPlansBinding
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import unnamed.FontWeight
import unnamed.OnItemClickListener
import unnamed.Product
import unnamed.ScreenInsets
import unnamed.clipToRoundedOutlineDp
import unnamed.colorOf
import unnamed.defaultPremiumItems
import unnamed.dp
import unnamed.dpToPx
import unnamed.getScreenHeight
import unnamed.launch
import unnamed.obtainViewModel
import unnamed.safeFlow
import unnamed.setWindowNavBarColor
import unnamed.toCurrentWingsItem
import unnamed.toWingsItem
import unnamed.track
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class BillingSubscriberFragment : BaseBottomSheetDialogFragment(true), View.OnClickListener,
        OnItemClickListener {

    companion object Launcher {

        /** The launcher itself, for callers that name it. */
        val launcher: Launcher get() = this

        /**
         * Stores the id under the "codee" key, which onViewCreated reads back; a null id is stored
         * as a null parcelable.
         */
        fun show(fm: FragmentManager, id: PremiumID? = null) {
            val fragment = BillingSubscriberFragment()
            val args = Bundle()
            args.putParcelable("codee", id)
            fragment.arguments = args
            fragment.show(fm, "BillingSubscriberFragment")
        }
    }

    /**
     * Set in onCreateView; methods called before that see null, and the safe calls then skip their
     * work.
     */
    private var binding: FragmentBillingSubscriberBinding? = null
    private var billing: PurchaseManager? = null
    private var plansAdapter = PlansAdapter()
    /**
     * Cleared once a purchase has been started, so dismissing the sheet afterwards does not report
     * that the user left without continuing.
     */
    private var notifyOnDismiss = true

    private val viewModel by lazy {
        obtainViewModel(BillingSubscriberViewModel::class.java, this)
    }

    override fun setBottomPadding(paddingBottom: Int) {
        // Any exception from padding the two links is swallowed by runCatching.
        runCatching {
            binding?.tvTerms?.let { view ->
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 24.dp + paddingBottom)
            }
            binding?.tvPrivacy?.let { view ->
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 24.dp + paddingBottom)
            }
        }
    }

    private fun getSelectedPlan(): Product? = plansAdapter.findSelectedItem()

    /**
     * Marks the plan at position as the only selection, then rebuilds the free-trial line and the
     * Continue label from that plan.
     */
    private fun bindSelectedPlan(position: Int) {
        plansAdapter.toggleSingleSelect(position)
        val plan = plansAdapter.getItem(position)
        val days = plan.freeDays ?: 0
        binding?.tvFreeDays?.let { view ->
            val text = PBDTextView.SafeSpannableStringBuilder {}
            text.append(getString(WordingR.string.billing_plan_free_trial_days_start))
            val spanColor = ForegroundColorSpan(colorOf(R.color.billingPrimary))
            val start = text.length
            text.append(getString(WordingR.string.billing_plan_free_trial_days, days))
            // SPAN_INCLUSIVE_EXCLUSIVE with these bounds colors only the days text, so the ending
            // appended next stays uncolored.
            text.setSpan(spanColor, start, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.append(getString(WordingR.string.billing_plan_free_trial_days_end))
            view.setText(SpannedString(text))
        }
        binding?.tvContinue?.let { view ->
            view.textView.text = getString(WordingR.string.get_x_for_y, buildString {
                // Weekly plans get a week count with singular or plural wording; every other
                // period is worded in months.
                if (plan.period == 'W') {
                    append(if (plan.week > 1) getString(WordingR.string.common_x_weeks, plan.week.toString()) else getString(WordingR.string.common_x_week, plan.week.toString()))
                } else {
                    // For example, a plan with month = 3 gives "3" followed by the plural month
                    // word; month = 1 uses the singular word.
                    append(plan.month.toString()).append(" ").append(if (plan.month > 1) getString(WordingR.string.common_months) else getString(WordingR.string.common_month))
                }
            }, plan.price)
        }
        // A null freeDays counts as 0, which hides the trial line.
        binding?.tvFreeDays?.isVisible = days > 0
    }

    private fun dismissOnSubscribed(i: Boolean) {
        if (i) {
            track("dismissSUBByBillingOK")
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvContinue -> {
                getSelectedPlan()?.let { plan ->
                    launch {
                        // Tracks the feature page that is on screen (page 0 when there is no
                        // binding) together with the plan's month count.
                        val index = binding?.wingsPager?.currentItem ?: 0
                        val adapter = binding?.wingsPager?.adapter
                        (adapter as? WingsAdapter)?.run {
                            getItem(index)?.id?.let { id ->
                                Track.getPremiumContinue(id, plan.month)
                            }
                        }

                        binding?.tvContinue?.loading = true
                        track("premiumContinueClick")
                        billing?.purchase(plan)
                        // Set only after purchase returns; if purchase throws, the flag stays true
                        // and dismissal still posts the result.
                        notifyOnDismiss = false
                    }.invokeOnCompletion {
                        binding?.tvContinue?.loading = false
                    }
                }
            }

            R.id.tvTerms -> {
                Router.tryRoute("https://www.site.example/terms.php")
            }

            R.id.tvPrivacy -> {
                Router.tryRoute("https://www.site.example/privacy.php")
            }

            R.id.ivClose -> {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentBillingSubscriberBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (notifyOnDismiss) {
            runCatching {
                // parentFragmentManager throws when the fragment is not attached to a manager, so
                // runCatching drops the result in that case.
                parentFragmentManager.setFragmentResult("premiumBilling", Bundle().apply {
                    putBoolean("doNoContinue", true)
                })
            }
        }
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretches the sheet's root view to the full screen height.
        view.updateLayoutParams { height = getScreenHeight() }
        val binding = binding!!
        binding.tvPrivacy.paint.isUnderlineText = true
        binding.tvTerms.paint.isUnderlineText = true

        binding.tvPrivacy.setOnClickListener(this)
        binding.tvTerms.setOnClickListener(this)

        // Pushes the close button below the top system inset.
        binding.ivClose.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = ScreenInsets.topInset()
        }
        binding.ivClose.setOnClickListener(this)

        val premiumCode: PremiumID? = requireArguments().getParcelable("codee")
        // falls back to the "index" argument when no "id" was passed
        val id = requireArguments().getString("id")
                ?: requireArguments().getInt("index", -1).takeIf { it >= 0 }.toString()

        track("premiumSheetShow") {
            putString("id", premiumCode?.id ?: "none")
        }

        binding.tvContinue.textView.setFontWeight(FontWeight.SemiBold)
        binding.tvContinue.setOnClickListener(this)

        binding.wingsPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        // No item animator, so selection changes rebind the plan cards without change animations.
        binding.rvPlans.itemAnimator = null
        binding.rvPlans.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPlans.adapter = plansAdapter
        // Plan taps reach onItemClick through this callback.
        plansAdapter.callback = this

        binding.wingsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the page indicator on the page the pager shows.
                binding.wingsIndicator.currentPager = position
            }
        })

        launch {
            viewModel.subscriberState.collectLatest {
                // Each user's cover URL becomes one avatar entry, with null URLs turned into empty
                // strings.
                binding.levelUpView.leaveUpUsers.value = it.users.map { user -> user.coverUrl().orEmpty() }
            }
        }
        launch {
            UserContext.getInstance().userConfigState.map { configs ->
                val premiumList = configs.premiumList
                val current = premiumList?.current
                // the current list wins; otherwise normal and IRL items with cycling icon colors
                val collection = if (current != null) {
                    // Items from the current list are converted without any of the icon colors
                    // below.
                    current.map { item -> item.toCurrentWingsItem() }
                } else {
                    val anners = arrayOf(
                            colorOf(BaseR.color.premium_icon_1),
                            colorOf(BaseR.color.premium_icon_2),
                            colorOf(BaseR.color.premium_icon_3),
                            colorOf(BaseR.color.premium_icon_4),
                            colorOf(BaseR.color.premium_icon_5)
                    )
                    val collect = arrayListOf<PremiumItem>()
                    var pre = 0
                    // Normal item i takes color i mod 5; for example, index 6 takes anners[1]. pre
                    // ends as the last normal index and offsets the colors of the IRL items.
                    premiumList?.normal?.forEachIndexed { index, item ->
                        collect += item.toWingsItem(anners[index % anners.size])
                        pre = index
                    }
                    if (configs.irlSettings?.enable == true) {
                        premiumList?.irl?.forEachIndexed { index, item ->
                            collect += item.toWingsItem(anners[(index + pre) % anners.size])
                        }
                    }
                    // If nothing was collected, defaultPremiumItems fills the pager.
                    collect.takeIf { it.isNotEmpty() } ?: defaultPremiumItems()
                }
                // The productID joins the pair only so that distinctUntilChanged also reacts when
                // it changes; the collector reads only the list.
                collection to premiumList?.productID
            }.distinctUntilChanged().collectLatest { (list) ->
                val adapter = WingsAdapter()
                adapter.replaceAll(list)
                binding.wingsIndicator.pagerCount = adapter.itemCount
                binding.wingsPager.adapter = adapter
                // Opens the first page whose id matches the launch PremiumID or the string id
                // argument; with no match the pager stays where it is.
                list.indexOfFirst { it.id == premiumCode?.id || (id.isNotEmpty() && id == it.id) }.let { index ->
                    if (index >= 0) binding.wingsPager.setCurrentItem(index, false)
                }
            }
        }

        billing = PurchaseManager.getInstance()
        // Requests the plans once now, and again whenever the error state's retry is tapped.
        viewModel.purchaseSubscription(billing!!)
        binding.stateLayout.setOnErrorRetryClick {
            viewModel.purchaseSubscription(billing!!)
        }

        billing?.run {
            // Registers the purchase manager with the view lifecycle owner.
            observeLifecycle(viewLifecycleOwner)
        }

        launch {
            val lifecycle = lifecycle
            viewModel.billingState.onEach {
                // Emissions that arrive once the fragment lifecycle is DESTROYED no longer touch
                // the views.
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onEach
                binding.stateLayout.setState(it.state)
                it.result?.let { list ->
                    plansAdapter.replaceAll(list)
                    // A default plan is chosen only when the adapter reports no selection after
                    // the replace, so later emissions do not override a plan the user already
                    // picked.
                    if (getSelectedPlan() == null && list.isNotEmpty()) {
                        // the popular plan, else the second one when there is one
                        var p = list.indexOfFirst { it.isPopular }.takeIf { it >= 0 }
                        if (p == null) {
                            // For example, a one-plan list gives min(1, 0) = 0, and a three-plan
                            // list gives 1.
                            p = 1.coerceAtMost(list.size - 1)
                        }
                        bindSelectedPlan(p)
                    }
                }
            }.safeFlow().collect()
        }

        dialog?.window?.let {
            it.setWindowNavBarColor()
            // The content background color is then applied to the navigation bar, with any failure
            // ignored.
            runCatching { it.navigationBarColor = colorOf(BaseR.color.content_bg) }
        }

        launch {
            track("checkOfferBilling")
            // Checks for a flash-sale offer with the shared user context and purchase manager,
            // scoped to the view lifecycle.
            val manager = FlashSaleManager(UserContext.getInstance(), billing!!)
            manager.fetchOffer(viewLifecycleOwner, true)
        }

        // Observed with the view lifecycle owner; only a true value tracks the event and closes
        // the sheet.
        PurchaseManager.getInstance().subscribedEvent.observe(viewLifecycleOwner) {
            dismissOnSubscribed(it)
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        (adapter as? PlansAdapter ?: return).run {
            bindSelectedPlan(position)
        }
    }

    fun onItemViewClick(view: View, position: Int) {
    }

    class PlansAdapter : BaseAdapter<Product>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Product> {
            val binding = ItemBillingPlansBinding.inflate(requireLayoutInflater(), parent, false)
            return ViewHolder(binding, this)
        }

        class ViewHolder(
                val binding: ItemBillingPlansBinding,
                val plansAdapter: PlansAdapter
        ) : BaseViewHolder<Product>(binding.root, plansAdapter) {

            init {
                // three plans share the screen width minus 64dp
                val available = itemContext.resources.displayMetrics.widthPixels - 64.dpToPx(itemContext)
                // Each card gets a third of the screen width minus 64dp; for example, 1080px at
                // density 3 gives (1080 − 192) / 3 = 296px.
                binding.planView.updateLayoutParams { width = available / 3 }
                binding.tvOff.clipToRoundedOutlineDp(4)
                // Routes taps on the whole card to the adapter's click callback, which ends in
                // onItemClick.
                bindClick(binding.root)
            }

            override fun bindDataWithPayloads(data: Product, position: Int, payloads: List<Any>?) {
                binding.planView.bindProduct(data)
                binding.tvOff.isVisible = data.isPopular
                // The highlight comes from the adapter's selection state, so the card is redrawn
                // correctly when it is rebound after toggleSingleSelect.
                binding.planView.planSelected = plansAdapter.isSelected(position)
            }
        }
    }
}
