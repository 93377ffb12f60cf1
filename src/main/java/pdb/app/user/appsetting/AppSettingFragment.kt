/*
 * Builds the app settings screen. A single click listener sends each settings row to a sheet, a
 * pushed fragment, an activity, an in-app browser page, a share intent or a store link.
 * onViewCreated wires the rows, adds two switchers and an appearance tab at runtime, then reads
 * the current user once to set the switchers' state. Toggle rows flip their switch at once and
 * pass the new value on, and the AI row can flip it back through a fallback. The theme choice is
 * stored under dark_mode and applied through AppCompatDelegate, and the AppLovin consent row
 * appears only for GDPR geography.
 */
package pdb.app.user.appsetting

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isVisible
import com.applovin.sdk.AppLovinCmpError
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import pdb.app.base.R as UiRes
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.web.WebBrowserActivity
import pdb.app.base.wigets.Switcher
import pdb.app.base.wigets.TabView
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.user.UserInfo
import pdb.app.user.R
import pdb.app.user.databinding.FragmentAppSettingBinding
import pdb.app.user.setting.UserProfileSettingActivity
import pdb.app.user.setting.push.PushNotifyManagerFragment
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.AppContextProvider
import unnamed.AppPreferences
import unnamed.AppUtils
import unnamed.BuildFlavorReader
import unnamed.HelpUtils
import unnamed.LanguageManager
import unnamed.ShareLinks
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.asColdFlow
import unnamed.cancelAction
import unnamed.clipToRoundedOutlineDp
import unnamed.FragmentUtils
import unnamed.launchInLifecycle
import unnamed.firstFlow
import unnamed.onCompletionFlow
import unnamed.openStoreLink

/**
 * Serves as both click and long-click listener for its rows. Any view id with no branch in onClick
 * does nothing, because the when has no else.
 */
class AppSettingFragment : BaseUserCommentFragment<AppSettingViewModel>(
    R.layout.fragment_app_setting,
    AppSettingViewModel::class.java
), View.OnClickListener, View.OnLongClickListener {
    /**
     * Counts quick consecutive taps on the version label. It goes back to zero after a slow tap or
     * after the tweaks screen opens.
     */
    private var tapCount: Int = 0
    /**
     * Uptime in milliseconds of the previous version-label tap. It starts at zero, so the first
     * tap always counts as slow.
     */
    private var lastTapTime: Long = 0L

    /**
     * Binds lazily from requireView, so it may only be read after the view exists.
     */
    private val binding by ViewBindingProperty { fragment: AppSettingFragment ->
        FragmentAppSettingBinding.bind(fragment.requireView())
    }
    override fun onClick(v: View?) {
        when(v?.id) {
            UiRes.id.nav_back -> requireActivity().finish()
            R.id.settingRatePDB -> {
                // showIfNeeded returns false when the rating sheet is not shown, and then the
                // store listing opens instead.
                if (!InAppRateSheet.showIfNeeded(parentFragmentManager, "SettingRateApp")) {
                    openStoreLink(requireContext())
                }
            }

            R.id.settingNotification -> addFragment(
                targetFragment = PushNotifyManagerFragment(),
                addToBackStack = true
            )

            R.id.settingLanguage -> LanguagePickerSheet.show(parentFragmentManager)

            R.id.setting_edit_profile -> {
                startActivity(Intent(requireContext(), UserProfileSettingActivity::class.java))
            }

            R.id.setting_manage_account -> addFragment(
                targetFragment = ManageAccountFragment(),
                addToBackStack = true
            )

            // Goes through AppUtils.openUrl instead of the in-app WebBrowserActivity used by the
            // other link rows.
            R.id.settingManageSubscriber -> AppUtils.openUrl(
                context = requireContext(),
                url = "https://play.google.com/store/account/subscriptions?sku=wings_pdb&package=pdb.app"
            )

            R.id.setting_rules_guidelines -> WebBrowserActivity.open(
                context = requireContext(),
                url = "https://www.site.example/rules_guidelines#in_app"
            )

            R.id.settingPolicy -> WebBrowserActivity.open(
                context = requireContext(),
                url = "https://www.site.example/privacy.php"
            )

            R.id.setting_faq -> WebBrowserActivity.open(
                context = requireContext(),
                url = "https://wiki.site.example/books/dictionary-faq"
            )

            R.id.setting_feedback -> HelpUtils.openFeedback(requireContext(), UserContext.getCurrentUserId())
            R.id.setting_terms_service -> WebBrowserActivity.open(
                context = requireContext(),
                url = "https://www.site.example/terms.php"
            )

            R.id.settingCreatePdbAppVideo -> WebBrowserActivity.open(
                context = requireContext(),
                url = "https://www.tiktok.com/tag/personalitydatabase"
            )

            R.id.settingManagePrivacyGDPR -> showConsentForm()
            R.id.settingSharePDB -> {
                ShareLinks.sendShareIntent(
                    context = requireContext(),
                    url = getString(WordingR.string.setting_share_app_content),
                    lifecycle = lifecycle,
                    itemType = "SettingShare"
                )
            }

            R.id.tvLogout -> {
                // Asks for confirmation before logging out. The content text includes the current
                // username.
                AppAlertDialog(
                    context = requireContext(),
                    title = getString(WordingR.string.common_log_out_capital),
                    content = getString(
                        WordingR.string.logout_alert_warning_tips,
                        userContext.getUsername()
                    ),
                    clickListener = {
                        if (it.id == R.id.tvLogout) {
                            // Only the destructive action shares the tvLogout id, so the cancel
                            // action closes the dialog without logging out.
                            viewModel.logout()
                        }
                    }
                ).addActions(listOf(
                    AppAlertDialog.AlertAction(
                        id = R.id.tvLogout,
                        text = getString(WordingR.string.common_log_out_capital),
                        color = FragmentUtils.getColor(this, UiRes.color.sematic_error)
                    ),
                    AppAlertDialog.cancelAction()),
                    false
                ).show()
            }

            R.id.settingPrivacy -> startActivity(
                Intent(requireContext(), AppPrivacySettingActivity::class.java)
            )

            // The staging API preference decides which host the moderator page loads from; the
            // same choice is made for reports below.
            R.id.settingCaptiainTools -> WebBrowserActivity.open(
                context = requireContext(),
                url = if (AppPreferences.isApiStaging())
                    "https://www.community.example/board-mod"
                else "https://www.site.example/board-mod"
            )

            R.id.settingCommunityReports -> WebBrowserActivity.open(
                context = requireContext(),
                url = if (AppPreferences.isApiStaging())
                    "https://www.community.example/reports"
                else "https://www.site.example/reports"
            )
            R.id.tvVersion -> {
                // uptimeMillis is monotonic, so changing the wall clock cannot fake or break the
                // tap timing.
                val now = SystemClock.uptimeMillis()
                val diff = now - lastTapTime

                // Each tap must come within 400 ms of the previous one. Starting from an idle
                // state, tap 1 resets the count to 0, and taps 2 to 5 raise it to 1, 2, 3 and 4.
                // The fifth tap therefore opens tweaks and resets the count.
                if (diff <= 400) {
                    tapCount++
                    if (tapCount >= 4) {
                        tapCount = 0
                        Router.toTweaks(requireActivity(), 911)
                    }
                } else {
                    // reset nếu chậm quá
                    tapCount = 0
                }

                // The time is updated on every tap, so the gap is always measured from the most
                // recent tap, not from the first.
                lastTapTime = now
            }
            R.id.setting_help_how_to -> Router.toBoard("4")
        }
    }

    /**
     * Returning false leaves the long press unconsumed, so the rating row keeps only its click
     * action.
     */
    override fun onLongClick(v: View?): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.settingFaq.setOnClickListener(this)
        binding.settingFeedback.setOnClickListener(this)
        binding.settingEditProfile.setOnClickListener(this)
        binding.settingManageAccount.setOnClickListener(this)
        binding.settingHelpHowTo.setOnClickListener(this)
        binding.settingRulesGuidelines.setOnClickListener(this)
        binding.settingTermsService.setOnClickListener(this)
        binding.tvLogout.setOnClickListener(this)
        binding.settingSharePDB.setOnClickListener(this)
        binding.settingRatePDB.setOnClickListener(this)
        binding.settingRatePDB.setOnLongClickListener(this)
        binding.settingCreatePdbAppVideo.setOnClickListener(this)
        binding.settingPolicy.setOnClickListener(this)
        binding.settingNotification.setOnClickListener(this)
        binding.settingLanguage.setOnClickListener(this)
        binding.settingManageSubscriber.setOnClickListener(this)
        binding.settingCommunityReports.setOnClickListener(this)
        binding.settingCaptiainTools.setOnClickListener(this)
        // The language row's value is filled once, when the view is created.
        binding.settingLanguage.setValueText(LanguageManager.currentLanguageName())
        binding.settingPrivacy.setOnClickListener(this)

        // Any exception while reading the AppLovin configuration is swallowed. The consent row
        // then keeps the visibility the layout gives it and gets no click listener.
        runCatching {
            val isGDPR = AppLovinSdk.getInstance(AppContextProvider.get()).configuration.consentFlowUserGeography ==
                AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
            if (isGDPR) {
                binding.settingManagePrivacyGDPR.isVisible = true
                binding.settingManagePrivacyGDPR.setOnClickListener(this)
            }
        }

        val aiSwitcher = Switcher(requireContext()).also { switcher ->
            binding.settingAIReplies.addChildView(switcher)
            // The switch flips before the request is made, so the UI reflects the new value at
            // once.
            switcher.setOnClickListener {
                switcher.toggle()
                // The checked value after the toggle is sent as the requested state. If the call
                // fails, the fallback toggles the switch again and restores its previous position.
                loadViewModel(AIFriendAPIModel::class.java).setEnabled(
                    uid = UserContext.getCurrentUserId(),
                    enable = switcher.checked,
                    persistent = {
                        if (userContext.isAIFriendAgree && viewModel.count == 0) {
                            viewModel.count++
                            AppAlertDialog(
                                context = requireContext(),
                                title = getString(WordingR.string.act_wait_adding_success),
                                content = getString(WordingR.string.act_wait_adding_content)
                            ).addActions(
                                listOf(AppAlertDialog.AlertAction(UiRes.id.common_ok, getString(WordingR.string.common_ok)))
                            ).show()
                        }
                    },
                    fallback = {
                        switcher.toggle()
                    }
                )
            }
        }

        // Works like the AI switcher but has no fallback: the view model receives the new state
        // and the switch is never reverted here.
        val chatTranslateSwitcher = Switcher(requireContext()).also { switcher ->
            binding.settingChatTranslate.addChildView(switcher)
            switcher.setOnClickListener {
                switcher.toggle()
                viewModel.setChatTranslate(
                    on = switcher.checked
                )
            }
        }

        binding.tvLogout.clipToRoundedOutlineDp(8)
        // The version label is only interactive outside Google Play builds
        if (!BuildFlavorReader.getFlavor().isNullOrEmpty() &&
            !BuildFlavorReader.getFlavor().equals("googlePlay", ignoreCase = true)
        ) {
            binding.tvVersion.setOnClickListener(this)
            // A long press routes to the stored web dev test URL when one is set. It always
            // returns true, so the press counts as handled either way.
            binding.tvVersion.setOnLongClickListener {
                AppPreferences.getWebDevTestUrl()?.let {
                    Router.tryRoute(it)
                }
                true
            }
        }
        binding.tvVersion.text = getString(WordingR.string.version_setting, "2.45.3(1289)")

        // Appearance: system / light / dark, stored under "dark_mode"
        val appearanceTab = binding.settingAppearance.addChildView(TabView(requireContext())) as TabView
        appearanceTab.setBackgroundResource(UiRes.color.window_bg)
        appearanceTab.setTabStyle(
            FragmentUtils.getColor(this, UiRes.color.gray_02),
            FragmentUtils.getColor(this, UiRes.color.gray_03),
            FragmentUtils.getColor(this, UiRes.color.bg_02)
        )
        appearanceTab.setTabs(
            listOf(
                getString(WordingR.string.appearance_system),
                getString(WordingR.string.appearance_light),
                getString(WordingR.string.appearance_dark)
            )
        )
        // Maps the stored night mode to a tab index. MODE_NIGHT_NO selects tab 1 and
        // MODE_NIGHT_YES selects tab 2. Follow-system, a missing key or any other value selects
        // tab 0.
        appearanceTab.selectTabAt(
            when (AppPreferences.store().getInt("dark_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
                AppCompatDelegate.MODE_NIGHT_NO -> 1
                AppCompatDelegate.MODE_NIGHT_YES -> 2
                else -> 0
            }
        )
        // Tabs are matched by their localized label text. A label that matches none of the three
        // strings changes nothing.
        appearanceTab.onTabSelectedListener = { _, tabVal ->
            when (tabVal) {
                getString(WordingR.string.appearance_system) -> {
                    // Each branch saves the mode first and then applies it. This keeps the stored
                    // value and the index mapping above in step with the live night mode.
                    AppPreferences.store().putInt("dark_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
                getString(WordingR.string.appearance_light) -> {
                    AppPreferences.store().putInt("dark_mode", AppCompatDelegate.MODE_NIGHT_NO)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                getString(WordingR.string.appearance_dark) -> {
                    AppPreferences.store().putInt("dark_mode", AppCompatDelegate.MODE_NIGHT_YES)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
            }
        }

        // While loading is true a blocking alert is shown. False dismisses the loading dialog if
        // one exists.
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) showBlockAlert() else loadingDialog?.dismiss()
        }

        // Takes the first user-info emission only. The switchers are set from it once and are not
        // kept in sync afterwards.
        launchInLifecycle {
            userContext.ensureUserInfoState()
                .asColdFlow()
                .onCompletionFlow { user: UserInfo? ->
                    val checked = user?.chatTranslationEnabled
                    // A non-null chatTranslationEnabled means user info is present, so both
                    // switchers animate to their values. Otherwise the AI row shows a loading
                    // label instead.
                    if (checked != null) {
                        aiSwitcher.setCheckedAnimated(userContext.isAIFriendAgree, animated = true)
                        chatTranslateSwitcher.setCheckedAnimated(checked, animated = true)
                    } else {
                        binding.settingAIReplies.setValueText(getString(WordingR.string.common_loading))
                    }
                }
                .firstFlow()
        }
    }

    /**
     * Shows AppLovin's consent flow again for a user who has already seen it, using the hosting
     * activity.
     */
    private fun showConsentForm() {
        AppLovinSdk.getInstance(AppContextProvider.get())
            .cmpService.showCmpForExistingUser(
                requireActivity()
            ) { error: AppLovinCmpError? ->
                error?.let {
                    // Only a non-null error produces a toast, so a successful flow closes
                    // silently.
                    AppToast.showErrorMessage(it.message)
                }
            }
    }
}
