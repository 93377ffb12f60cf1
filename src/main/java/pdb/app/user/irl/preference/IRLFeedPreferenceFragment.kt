/*
 * Shows the IRL feed preferences screen for one tab and keeps its rows in step with the view
 * model. The tab id comes from the fragment arguments and is passed on to every sub-filter screen,
 * to selectTab when the view is created, and to notifyChanged on each stop. A lifecycle collector
 * on viewModel.uiState fills each filter row's value and premium label. It hides rows whose filter
 * is null and pushes the initial state into the state layout. A second collector shows the user's
 * relationship status in the feeling view, and taps on rows either open a filter fragment or ask
 * the view model for the location-permission prompt.
 */
package pdb.app.user.irl.preference

import android.content.Intent
import android.os.Bundle
import android.text.SpannedString
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.safedk.android.utils.Logger
import kotlinx.coroutines.flow.map
import pdb.app.base.R as BaseR
import pdb.app.base.wigets.ActionCell
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.chat.bubble.FeelingStatusView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.user.R
import pdb.app.user.databinding.FragmentIrlFeedPreferenceBinding
import pdb.app.user.setting.CustomizeTabsActivity
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.CustomTypefaceSpan
import unnamed.IRLFeedPreferenceContent
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.firstWithFlow
import unnamed.getColorCompat
import unnamed.launchInLifecycle
import unnamed.onChanged
import unnamed.orIfEmpty

class IRLFeedPreferenceFragment :
    BaseUserNoStateFragment<IRLFeedPreferenceViewModel>(
        R.layout.fragment_irl_feed_preference,
        IRLFeedPreferenceViewModel::class.java, true
    ), View.OnClickListener {
    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        private fun startActivityWithLog(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }

    // Binds to the state layout's content view when the root is a StateLayout.
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            FragmentIrlFeedPreferenceBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentIrlFeedPreferenceBinding.bind(fragment.requireView())
        }
    }

    /**
     * Read lazily, so arguments must be set before first use; requireArguments throws if there are
     * none, and a missing key gives null.
     */
    private val tabId by lazy { requireArguments().getString("tabId") }

    /**
     * Friends, dating and relationship all open the same IRLFriendsFilterFragment and tell it
     * which mode to use through "tag", the clicked row's own view id; geo opens its own fragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.geoAction -> addFragment(
                IRLGeoFilterFragment().apply {
                    arguments = Bundle().apply {
                        putString("tabId", tabId)
                    }
                }
            )

            R.id.friendsAction -> addFragment(
                IRLFriendsFilterFragment().apply {
                    arguments = Bundle().apply {
                        putString("tabId", tabId)
                        putInt("tag", R.id.friendsAction)
                    }
                }
            )

            R.id.datingAction -> addFragment(
                IRLFriendsFilterFragment().apply {
                    arguments = Bundle().apply {
                        putString("tabId", tabId)
                        putInt("tag", R.id.datingAction)
                    }
                }
            )

            R.id.relationshipAction -> {
                Analytics2.logEvent("preferenceRelationshipStatusClick")
                addFragment(
                    IRLFriendsFilterFragment().apply {
                        arguments = Bundle().apply {
                            putString("tabId", tabId)
                            putInt("tag", R.id.relationshipAction)
                        }
                    }
                )
            }

            // Opens no screen; it only asks the view model to show the permission prompt, passing
            // true.
            R.id.locationSettingAction -> {
                Analytics2.logEvent("preferenceLocationSettingsClick")
                viewModel.showPermissionDenyConfirm(true)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when a filter fragment added on top hides this one, so the
        // view model is told about changes for this tab.
        viewModel.notifyChanged(tabId)
    }

    private fun onFeelingClick(it: View) {
        // Shown with the parent's fragment manager, not this fragment's child manager.
        BubbleFeelingSheet().show(parentFragmentManager, "BubbleFeelingSheet")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val feelingStatusView = FeelingStatusView(requireContext()).apply {
            setOnClickListener {
                onFeelingClick(it)
            }
        }
        // The status view is created in code and captured by the user-info collector below, which
        // updates it through showStatus.
        binding.openStatusAction.addChildView(feelingStatusView)

        binding.stateLayout.addStateViews(
            binding.meetFriendLabel,
            binding.layoutMeetFriends,
            binding.meetFriendTips,
            binding.openStatusLabel,
            binding.openStatusTips,
            binding.openStatusAction,
            binding.stateLayout
        )

        binding.composeView.setContent {
            IRLFeedPreferenceContent(viewModel)
        }

        // Compose state shared between the chip drawn below and the locationSettingsFilter
        // handler; setting its value redraws the chip's text.
        val locationState = mutableStateOf("")
        binding.locationSettingAction.addChildView(ComposeView(requireContext()).apply {
            id = View.generateViewId()
            setContent {
                Row(
                    modifier = Modifier.background(colorResource(BaseR.color.bg_03), CircleShape).padding(4.dp,2.5.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = locationState.value, style = TextStyle(
                            fontSize = 18.sp,
                            lineHeight = 23.4.sp,
                            fontWeight = FontWeight(700),
                            color = colorResource(BaseR.color.gray_01),
                            letterSpacing = 0.72.sp
                        )
                    )
                    Icon(painterResource(ProfileBaseR.drawable.ic_fill_indicator_arrow),
                        contentDescription = "arrow", modifier = androidx.compose.ui.Modifier.align(Alignment.CenterVertically),
                        tint = colorResource(BaseR.color.gray_05)
                    )
                }
            }
        })

        binding.friendsAction.setOnClickListener(this)
        binding.geoAction.setOnClickListener(this)
        binding.datingAction.setOnClickListener(this)
        binding.locationSettingAction.setOnClickListener(this)
        binding.relationshipAction.setOnClickListener(this)
        // Enabling auto-link before the text is set lets the RouterURLSpan below respond to taps.
        binding.openStatusTips.enableAutoLink()

        // Builds the tips sentence, a space, then a link phrase styled with the text view's
        // typeface and the link colour. Tapping the phrase opens CustomizeTabsActivity through
        // startActivityWithLog.
        binding.openStatusTips.text = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
            append(getString(WordingR.string.irl_feed_pref_status_tips))
            append(" ")
            inSpans(RouterURLSpan("", {
                startActivityWithLog(this@IRLFeedPreferenceFragment, Intent(requireContext(), CustomizeTabsActivity::class.java))
            }, false), CustomTypefaceSpan(
                binding.openStatusTips.typeface,
                getColorCompat(
                    BaseR.color.sematic_link
                )
            )) {
                append(getString(WordingR.string.go_to_settings))
            }
        }.let {
            // Copies the builder into an immutable SpannedString before it is assigned to the
            // view.
            SpannedString(
                it
            )
        }
        // Maps the user info flow to its relationship status; a null user or status passes null to
        // showStatus.
        launchInLifecycle {
            firstWithFlow(
                userContext.ensureUserInfo().map { it?.relationshipStatus }
            ) { status ->
                feelingStatusView.showStatus(status?.id)
            }
        }

        binding.datingAction.setActionText(
            buildString {
                append("\u2764\ufe0f")
                append(" ")
                append(getString(WordingR.string.irl_pref_dating_action))
            }
        )
        launchInLifecycle {
            firstWithFlow(viewModel.uiState) { uiState ->
                uiState.friendFilter.onChanged {
                    binding.friendsAction.apply {
                        // The premium label shows only when the filter's premium flag is exactly
                        // true; otherwise the label is cleared with null.
                        setLabel(if (this@onChanged?.premium == true) getString(WordingR.string.premium) else null, getColorCompat(BaseR.color.premium_main))
                        // A null filter or display shows an empty value rather than default text.
                        setValueText(this@onChanged?.display ?: "", active = true)
                    }
                }
                uiState.datingFilter.onChanged {
                    binding.datingAction.apply {
                        setLabel(if (this@onChanged?.premium == true) getString(WordingR.string.premium) else null, getColorCompat(BaseR.color.premium_main))
                        setValueText(this@onChanged?.display ?: "", active = true)
                    }

                }
                // The relationship row gets no premium label, unlike the friends, dating and geo
                // rows.
                uiState.relationshipFilter.onChanged {
                    binding.relationshipAction.apply {
                        setValueText(this@onChanged?.display ?: "", active = true)
                    }
                }
                uiState.geoFilter.onChanged {
                    binding.geoAction.apply {
                        setLabel(if (this@onChanged?.premium == true) getString(WordingR.string.premium) else null, getColorCompat(BaseR.color.premium_main))
                        // Unlike the other rows, geo falls back to the default-region wording
                        // through orIfEmpty instead of an empty string.
                        setValueText(this@onChanged?.display.orIfEmpty {
                            getString(
                                WordingR.string.irl_filter_default_region
                            )
                        }, active = true)
                    }
                }
                uiState.locationSettingsFilter.onChanged {
                    // Picks one of two fixed strings: the first when the setting is true, and the
                    // second for false or null.
                    locationState.value =
                        if (this == true) "\ud83d\udccd\ufe0f" else "\ud83c\udf0e\ufe0f\ufe0f"
                }
                // Visibility comes straight from the current state values, outside the onChanged
                // blocks. For example, a state whose datingFilter is null hides the dating row
                // even though its value handler also ran.
                binding.geoAction.isVisible = uiState.geoFilter.value != null
                binding.friendsAction.isVisible = uiState.friendFilter.value != null
                binding.datingAction.isVisible = uiState.datingFilter.value != null
                binding.relationshipAction.isVisible = uiState.relationshipFilter.value != null
                binding.locationSettingAction.isVisible = uiState.locationSettingsFilter.value != null
                // The location label has no filter of its own; it follows the location row, so
                // both hide together.
                binding.locationLabel.isVisible =  binding.locationSettingAction.isVisible
                uiState.initState.onChanged {
                    // The state layout's loading or content state is driven by uiState.initState,
                    // across the views registered in addStateViews.
                    binding.stateLayout.setState(this)
                }
            }
        }
        // Called after both collectors are launched; it tells the view model which tab's
        // preferences to load into uiState.
        viewModel.selectTab(tabId)
    }
}
