/*
 * Reacts to each onboarding event from a flow by driving the activity: finishing it, showing
 * dialogs, alerts or loading, or routing to login.
 */
package pdb.app.onboarding

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.repo.auth.OnBoarding
import unnamed.AgeConfirm
import unnamed.Analytics2
import unnamed.BubbleBad
import unnamed.Done
import unnamed.ErrorHandler
import unnamed.HappyBubble
import unnamed.Loading
import unnamed.LoginByAuth
import unnamed.OnboardingEvent

@Suppress("TooGenericExceptionCaught")
internal class OnboardingEventCollector(
    private val activity: OnboardingActivity
) : FlowCollector<OnboardingEvent> {
    override suspend fun emit(value: OnboardingEvent) {
        when {
            // Done and Loading are matched by equality, while the other events are matched by
            // type.
            value == Done -> {
                activity.finish()
                // Marks the current user as done with onboarding after the activity is asked to
                // finish.
                OnBoarding.getOnboardingDoneUser().add(UserContext.getCurrentUserId())
                // The exception is only handed to the reporter as a marker and is never thrown.
                ErrorHandler.report(RuntimeException("OnboardingDone"))
            }

            value is AgeConfirm -> {
                activity.ShowAgeConfirmDialog(value)
                activity.dismissLoading()
            }
            value == Loading -> activity.showLoading()
            value is LoginByAuth -> {
                Analytics2.log("restLoginByAuth")
                activity.finish()
                // runCatching keeps a failing logout from stopping the route to login on the next
                // line.
                runCatching { UserContext.current().logout() }
                Router.toLogin(value.payload.code)
            }

            value is BubbleBad -> {
                activity.dismissLoading()
                activity.ShowBubbleBadAlert()
            }
            value is HappyBubble -> activity.ShowHappyBubbleAlert()

            else -> {
                // Any event not matched above only hides the loading indicator.
                activity.dismissLoading()
            }
        }
    }
}
