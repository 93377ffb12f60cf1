/*
 * Shows a settings screen with an IRL row, which opens a bottom sheet when tapped, inside a state
 * layout that moves between loading, content and an empty message. onViewCreated wires the back
 * button, the row and the empty-view builder, sets LOADING, then collects the view model's user
 * config flow. Each emission picks SUCCESS or EMPTY from irlSettings.canChange and refreshes the
 * row's ON/OFF text.
 */
package pdb.app.user.setting

import android.os.Bundle
import android.text.Spannable
import android.text.SpannedString
import android.view.View

import kotlinx.coroutines.flow.collectLatest

import pdb.app.base.R.color
import pdb.app.base.R.id
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.user.R.layout
import pdb.app.user.appsetting.AppSettingViewModel
import pdb.app.user.databinding.FragmentSettingCustomizeTabsBinding
import pdb.app.wording.R.string

import unnamed.TextFontWeight
import unnamed.TypefaceColorSpan
import unnamed.ViewBindingDelegate
import unnamed.LoadState
import unnamed.TextViewUtils
import unnamed.getColorCompat
import unnamed.navigateBack
import unnamed.sendEmail

class CustomizeTabsFragment : BaseUserNoStateFragment<AppSettingViewModel>(layout.fragment_setting_customize_tabs, AppSettingViewModel::class.java),
    View.OnClickListener {

    /**
     * Resolved through BindingFactory, so when the root view is a StateLayout the binding targets
     * its content view.
     */
    private val binding: FragmentSettingCustomizeTabsBinding by ViewBindingDelegate(BindingFactory())

    override fun onClick(v: View?) {
        when (v?.id) {
            // finish() returns Unit, so navigateBack runs only when the host activity is not a
            // CustomizeTabsActivity.
            pdb.app.base.R.id.nav_back -> {
                (activity as? CustomizeTabsActivity)?.finish() ?: navigateBack()

            }
        }
    }

    /**
     * Callers turn a null setting into false first, so a missing flag shows OFF.
     */
    private fun onOffText(enable: Boolean): String {
        return if (enable) getString(string.common_ON) else getString(string.common_OFF)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.navigationBar.setClickListener(this)
        binding.IRLAction.setBottomValue(getString(string.irl_setting_tab_hint), false)
        binding.IRLAction.setOnClickListener {
            IRLSwitcherSheet().show(
                this.parentFragmentManager,
                "IRLSwitcherSheet"
            )
        }
        // Runs when the layout shows its empty state. start is taken after the newline, so the
        // colour, weight and link spans cover only the contact text and not the unavailable
        // notice.
        binding.stateLayout.emptyBinding = {
            val emptyView = it as EmptyView
            emptyView.textView.enableAutoLink()
            val messageSpan = PBDTextView.SafeSpannableStringBuilder {}
            messageSpan.append(getString(string.feature_not_available_for_you))
            messageSpan.append("\n")
            val start = messageSpan.length
            messageSpan.append(getString(string.contact_us))
            val semiBold =
                TextViewUtils.createWeightedTypeface(emptyView.textView.typeface, TextFontWeight.SemiBold.weight, false)

            RouterURLSpan("", {
                // Tapping the contact text starts an email whose subject and body carry the
                // current user id.
                sendEmail(
                    requireContext(),
                    UserContext.currentUserId(),
                    "Application to Access the  Meet Feature",
                    """
                                    mailto: hello@mail.example
                                    
                                    I would appreciate it if you could consider my application. The link to my profile on this platform is https://www.community.example/user/${UserContext.currentUserId()}, and I learned about this feature through [insert source]. As I understand it, this feature [insert your understanding], and I'm intrigued by its potential for [insert reason]. Please note that I fully understand that if I violate any community rules or misuse this feature, I may face permanent restrictions from either the feature or the entire platform.
                                """.trimIndent()
                )
            }, false).let { urlSpan ->
                listOf(
                    TypefaceColorSpan(semiBold, getColorCompat(color.pbdgreen_04)),
                    urlSpan
                ).forEach { span -> messageSpan.setSpan(span, start, messageSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
            }
            emptyView.setText(SpannedString(messageSpan))
        }
        // Set before collection starts, so the screen shows loading until the first config
        // arrives.
        binding.stateLayout.setState(LoadState.LOADING)
        launch {
            // collectLatest drops work for an older config when a newer one arrives. A null
            // irlSettings gives EMPTY and OFF, and canChange true with enable false gives SUCCESS
            // and OFF.
            viewModel.userConfigState.collectLatest { configs ->
                binding.stateLayout.setState(if (configs.irlSettings?.canChange == true) LoadState.SUCCESS else LoadState.EMPTY)
                binding.IRLAction.setValueText(onOffText(configs.irlSettings?.enable == true), true, true)
            }
        }
    }
}
