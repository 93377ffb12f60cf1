/*
 * Shows the premium upsell panel on the user profile, swaps the unlock prompt for an animated
 * unlocked state by the user's pro status, and fills a feature list from the user config. Each
 * config emission stores its plan id, rebuilds the list and starts a product lookup. That lookup
 * fetches subscriptions from the server, hands them to the purchase manager, and puts the chosen
 * product's weekly price on the unlock button. The banner, unlock button, view-all link and every
 * feature row open the subscriber sheet. A tap made before any product was chosen starts the
 * lookup again with the last stored plan id.
 */
package pdb.app.user.premium

import android.os.Bundle
import android.text.SpannedString
import android.view.View
import androidx.core.text.inSpans
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.base.wigets.StateLayout
import pdb.app.billing.BillingApi
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PurchaseManager
import pdb.app.common.BaseUserFragment
import pdb.app.common.track.Track
import pdb.app.user.HomeUserProfileViewModel
import pdb.app.user.R
import pdb.app.user.databinding.FragmnetUserPremiumBinding
import pdb.app.wording.R as WordingR
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.FragmentUtils
import android.text.SpannableStringBuilder
import pdb.app.billing.ByPremiumID
import unnamed.toPremiumItem
import unnamed.OnItemClickListener
import unnamed.Product
import unnamed.ViewBindingProperty
import unnamed.catchErrors
import unnamed.clipToRoundedOutlineDp
import unnamed.defaultPremiumItems
import unnamed.handleError
import unnamed.lazyNone

class UserPremiumFragment : BaseUserFragment<HomeUserProfileViewModel>(
    R.layout.fragmnet_user_premium, HomeUserProfileViewModel::class.java, true
), View.OnClickListener, OnItemClickListener {
    // Binds to the content view when the root is wrapped in a StateLayout
    private val binding by ViewBindingProperty<UserPremiumFragment, FragmnetUserPremiumBinding> { fragment: Fragment ->
        val root = fragment.requireView()
        // When the root view is a StateLayout wrapper, the binding targets its content child so
        // the layout's ids resolve inside it.
        if (root is StateLayout) {
            FragmnetUserPremiumBinding.bind(root.findContentView())
        } else {
            FragmnetUserPremiumBinding.bind(fragment.requireView())
        }
    }
    /**
     * The getter reads the shared instance again on each access instead of keeping its own copy.
     */
    private val billingManager: PurchaseManager get() = PurchaseManager.instance
    private val adapter by lazyNone { PremiumListAdapter(FragmentUtils.getColor(this, BaseR.color.premium_icon_main)) }
    /**
     * Set on the main thread once a lookup resolves a product; while it is null, a banner or
     * button tap starts the lookup again.
     */
    private var selectedProduct: Product? = null
    /**
     * Holds the productID from the latest config emission; null here makes the lookup fall back to
     * the first product.
     */
    private var planId: String? = null
    override fun onClick(view: View?) {
        if (view?.id == R.id.bgPremium || view?.id == R.id.tvUnlock) {
            BillingSubscriberFragment.show(parentFragmentManager)
            Track.premiumShow("user_large_banner")
            // The sheet opens either way; this only retries the price lookup when no product has
            // been chosen yet.
            if (selectedProduct == null) {
                purchasePlan(planId)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.bgPremium.clipToRoundedOutlineDp(12)
        binding.bgPremium.setBackgroundResource(R.drawable.bg_irl_feed_reply)
        binding.mainShowcase.layoutManager = LinearLayoutManager(requireContext())
        binding.mainShowcase.adapter = adapter
        // Row taps are routed to onItemClick.
        adapter.callback = this

        binding.tvUnlock.setOnClickListener(this)

        binding.premiumLottie.setAnimation("premium_done.json")
        binding.premiumLottie.repeatMode = LottieDrawable.RESTART
        binding.premiumLottie.repeatCount = LottieDrawable.INFINITE
        binding.tvViewAllPlans.enableAutoLink()
        val builder = SpannableStringBuilder()
        // The whole label is one clickable span whose lambda tracks the event and opens the sheet.
        builder.inSpans(
            RouterURLSpan("", {
                Track.premiumShow("user_premium_features")
                BillingSubscriberFragment.show(parentFragmentManager)
            })
        ) {
            append(getString(WordingR.string.premium_view_all_plans))
        }
        binding.tvViewAllPlans.text = SpannedString(builder)

        binding.bgPremium.setOnClickListener(this)
        launch {
            userContext.ensureUserInfo()
                .map { it?.isProUser() }
                .distinctUntilChanged()
                .collectLatest {
                    // A null user maps to null, so only an explicit true shows the unlocked state;
                    // distinctUntilChanged keeps unrelated user updates from restarting the
                    // animation.
                    with(binding) {
                        unlockGroup.isInvisible = it == true
                        tvUnlocked.isInvisible = it != true
                        premiumLottie.isVisible = it == true
                        if (it == true) {
                            // The animation runs only while it is visible and is paused when
                            // hidden.
                            premiumLottie.playAnimation()
                        } else {
                            premiumLottie.pauseAnimation()
                        }
                    }
                }
        }
        launch {
            userContext.userConfigState
                .map {
                    val list = it.premiumList
                    // A non-null current list replaces everything else; otherwise normal items are
                    // used, plus irl items when the user has irl enabled. Example: a null
                    // premiumList gives an empty list, so defaultPremiumItems is shown.
                    val base = list?.current
                    val result =
                        if (list != null && base != null) {
                            base.map { it.toPremiumItem() }
                        } else {
                            buildList {
                                list?.normal?.forEach {
                                    add(it.toPremiumItem())
                                }
                                // This reads the user info's current value once and does not
                                // subscribe, so toggling irl settings takes effect only at the
                                // next config emission.
                                if (userContext.ensureUserInfo().value?.irlSettings?.enable == true && list != null) {
                                    list.irl?.forEach {
                                        add(it.toPremiumItem())
                                    }
                                }
                            }.takeIf { it.isNotEmpty() } ?: defaultPremiumItems()
                        }
                    // Pairing items with productID lets distinctUntilChanged skip an emission only
                    // when both are unchanged.
                    result to list?.productID
                }
                .distinctUntilChanged()
                .collectLatest { (items, productId) ->
                    planId = productId
                    adapter.replaceAll(items)
                    // Every distinct config emission starts a new product lookup.
                    purchasePlan(productId)
                }
        }
    }

    private fun purchasePlan(platformPlanId: String?) {
        launch {
            // The network call runs on the IO dispatcher; the response's error goes to handleError
            // before its data is returned.
            val subscriptions = withContext(Dispatchers.IO) {
                val api = ApiProvider.retrofit.create(BillingApi::class.java)
                val result = api.subscriptions()
                result.error.handleError()
                result.data
            }
            billingManager.purchase(subscriptions)
                .catchErrors()
                .map { products ->
                    AppLogger.debug { "Premium: ${products.joinToString { it.planId ?: "" }}" }
                    // Prefers the product whose planId matches the configured id. Example:
                    // configured id absent from [a, b] picks a; an empty list yields null.
                    products.firstOrNull { it.planId == platformPlanId } ?: products.firstOrNull()
                }
                .onEach {
                    // UI updates are moved to the main thread because this flow is collected
                    // wherever the purchase manager emits.
                    withContext(Dispatchers.Main) {
                        if (it == null) {
                            AppLogger.e("Base", "No Billing products.")
                        } else {
                            selectedProduct = it
                            // The price shown is the currency symbol, or nothing if it is null,
                            // followed by priceForWeeks().
                            binding.tvUnlock.text = getString(
                                WordingR.string.premium_unlock_price_pattern,
                                "${it.currencySymbol ?: ""}${
                                    it.priceForWeeks()
                                }"
                            )
                        }
                    }
                }
                .collect()
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Passes the tapped row's id as ByPremiumID so the sheet can preselect it; if there is no
        // item at that position, no preselection is passed.
        BillingSubscriberFragment.show(parentFragmentManager, this@UserPremiumFragment.adapter.getItemAt(position)?.let { ByPremiumID(it.id) })
        Track.premiumShow("user_premium_features")
    }
}
