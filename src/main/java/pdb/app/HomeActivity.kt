package pdb.app

import android.content.Context
import android.content.Intent
import androidx.core.os.LocaleListCompat
import com.safedk.android.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.common.update.UpdateConfigHolder
import pdb.app.network.AppUpdateConfig
import pdb.app.network.UserConfigs
import pdb.app.network.bean.NoDataResult
import pdb.app.notification.FcmTokenApi
import pdb.app.notification.PDBFirebaseMessagingService
import pdb.app.notification.UserFCMToken
import pdb.app.onboarding.OnboardingActivity
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.user.LocaleLanguages
import pdb.app.repo.user.UserInfo
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.BadgeNode
import unnamed.BadgeTree
import unnamed.ColorUtils2
import unnamed.Logger3
import unnamed.RemoteConfigManager
import unnamed.RepositoryExecutor
import unnamed.UserRepository
import unnamed.asColdFlow
import unnamed.doOnResume
import unnamed.firstWithFlow
import unnamed.reportError
import unnamed.shouldIgnore

class HomeActivity {


    object ReportLocales {
        suspend fun report(userId: String) {
            val list = ArrayList<String>()
            val adjustedDefault = LocaleListCompat.getAdjustedDefault()
            // Locales with a null language are skipped, so the list can be shorter than the locale
            // list.
            for (i in (0 until adjustedDefault.size())) {
                adjustedDefault[i]?.let { locale ->
                    list.add(locale.language ?: return@let)
                }
            }
            val localeList = list.toList()
            // An empty list skips the repository call, but the report timestamp below is still
            // written.
            if (localeList.isNotEmpty()) {
                RepositoryExecutor.withRepository(UserRepository::class.java) {
                    updateLocaleLanguages(userId, localeList)
                }
            }
            Analytics2.put(PrefKeys.keyOf("reportLocale"), System.currentTimeMillis())
        }

        private suspend fun UserRepository.updateLocaleLanguages(userId: String, list: List<String>) {
            updateLocale(userId, LocaleLanguages(list))
        }
    }

    object FcmTokenRetry {
        suspend fun CoroutineScope.retryFetchToken(userId: String) {
            var count = 0
            // Loops until a token is uploaded or the scope is cancelled; failed fetches never end
            // the loop on their own.
            while (isActive) {
                val token = try {
                    PDBFirebaseMessagingService.fetchToken()
                } catch (t: Throwable) {
                    null
                }
                if (token.isNullOrEmpty()) {
                    count += 1
                    // The wait grows by 5 s per failed attempt and is capped at 60 s: attempt 1
                    // waits 5 s, attempt 3 waits 15 s, attempt 12 and later wait 60 s.
                    val interval = count * 5000L
                    delay(interval.coerceAtMost(60 * 1000L))
                } else {
                    withContext(Dispatchers.IO) {
                        sendFcmToken(userId, token)
                    }
                    // Stops after the first non-empty token is sent, whatever the upload result.
                    return
                }
            }
        }

        suspend fun sendFcmToken(userId: String, fcmToken: String) {
            val userFCMToken = UserFCMToken(userId, fcmToken)
            val api = ApiProvider.retrofit().create(FcmTokenApi::class.java)
            val noDataResult: NoDataResult = api.uploadToken(userFCMToken = userFCMToken)
            noDataResult.message?.let {
                Logger3.TAG.error2("FCMToken message = $it")
            }
            // When the result's error passes shouldIgnore, onTokenUploaded is not called for this
            // user.
            if (noDataResult.error.shouldIgnore(showToast = false)) {
                return
            }
            PDBFirebaseMessagingService.onTokenUploaded(userId)
        }
    }

    class ApplyBottomNavSelection(private val activity: HomeActivity) : Function1<BadgeTree, Unit> {
        override fun invoke(tree: BadgeTree) {
            // The tree argument is unused; the count is summed from the user context's status
            // tree, and nothing is shown when the binding is null.
            activity.bindingOf()?.e?.let { bottomNavigationView ->
                val badges = activity.userContext.statusTree.sumBadges("Chats", "Friends")
                bottomNavigationView.showBadge(R.id.chat_bottom_nav, ColorUtils2.formatBadge(badges, isRed = true))
            }
        }
    }

    object FriendsChatsFilter : Function1<BadgeNode?, Boolean> {
        override fun invoke(node: BadgeNode?): Boolean {
            val parent = node?.parent?.key
            // Matches the "Friends" node, its direct children and the "Chats" node; a null node
            // gives false.
            return parent == "Friends" || node?.key == "Friends" || node?.key == "Chats"
        }
    }

    object SetCanaryFlag {
        suspend fun setCanaryFlag(isCanary: Boolean) {
            RemoteConfigManager.fetchConfig(isCanary)
        }
    }

    object ObserveAppUpdateConfig {
        suspend fun observe() {
            AppUpdateConfigFlow(UserContext.current.userConfigState.asColdFlow())
                .firstWithFlow {
                    AppUpdateConfigCollector.collect(it)
                }
        }

        // Emits the app update config of each user config, skipping configs without one.
        class AppUpdateConfigFlow(private val source: Flow<UserConfigs>) : Flow<AppUpdateConfig> {
            override suspend fun collect(collector: FlowCollector<AppUpdateConfig>) {
                source.collect(UserConfigFilter(collector))
            }

            private class UserConfigFilter(private val downstream: FlowCollector<AppUpdateConfig>) :
                FlowCollector<UserConfigs> {
                override suspend fun emit(value: UserConfigs) {
                    val config = value.appUpdateConfig ?: return
                    downstream.emit(config)
                }
            }
        }


        object AppUpdateConfigCollector {
            suspend fun collect(config: AppUpdateConfig) {
                UpdateConfigHolder.update(config)
            }
        }
    }

    object OnboardingCheck {
        suspend fun check(activity: HomeActivity, userId: String, onboarding: UserOnboarding) {
            // Preconditions are checked now and again on resume, because the flags or the user's
            // onboarding state can change before the activity resumes.
            if (!OnBoarding.isCheckInOnboardingMatch() &&
                !OnBoarding.isCheckInShown() &&
                onboarding.needOnBoarding(userId)) {
                activity.lifecycle.doOnResume(mandatory = true) {
                    if (!OnBoarding.isCheckInOnboardingMatch() && !OnBoarding.isCheckInShown()) {
                        if (!OnBoarding.getOnboardingDoneUser().contains(userId)) {
                            val userInfo: UserInfo? = UserContext.current.ensureUserInfoState().value
                            val needOnboarding = userInfo?.onBoarding?.needOnBoarding(userId) == true
                            if (needOnboarding) {
                                // The flag is set before the activity starts, so later resume
                                // checks skip both the launch and the cancel report.
                                OnBoarding.setCheckInOnboardingMatch(true)
                                val throwable = RuntimeException("Start OnboardingActivity from UserInfo $onboarding")
                                throwable.reportError()
                                safeStartActivity(activity, Intent(activity, OnboardingActivity::class.java).apply {
                                    putExtra("userOnboarding", onboarding)
                                    putExtra("tag", "fromMigrate")
                                }
                                )
                                return@doOnResume
                            }
                        }
                        // Reached when the user is already in the done list or the current user
                        // info no longer needs onboarding.
                        val throwable = RuntimeException("Cancel OnboardingActivity on resume check")
                        throwable.reportError()
                    }
                }
            }
        }

        // Logs the call for SafeDK and starts the activity unless the intent is null.
        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            // The log line is written before the null check, so it appears even when no activity
            // is started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
