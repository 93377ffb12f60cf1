package unnamed

import android.net.Uri
import androidx.core.os.bundleOf
import pdb.app.base.router.Router
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding

/**
 * Where a finished login goes: home, carrying the deep link and what onboarding still needs.
 */
object LoginNavigator {
    fun navigateAfterLogin(
        userId: String,
        deeplink: Uri?,
        onBoarding: OnBoarding?,
        userOnBoarding: UserOnboarding?,
        isNewUser: Boolean,
    ) {
        // The server's onboarding flags are kept per user before home reads them.
        onBoarding?.store(userId)
        Router.toHomeWithLink(deeplink, bundleOf("userOnboarding" to userOnBoarding), isNewUser)
    }

    fun navigateAfterReactivation(
        userId: String,
        deeplink: Uri?,
        userOnBoarding: UserOnboarding?,
        isNewUser: Boolean,
    ) = navigateAfterLogin(userId, deeplink, null, userOnBoarding, isNewUser)
}
