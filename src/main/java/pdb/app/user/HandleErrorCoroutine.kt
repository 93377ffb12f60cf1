/*
 * Handles a failed profile load. API errors that ErrorHandler recognises are routed by code to the
 * birth-date screen, the subscription sheet or the default handler. Every throwable is then logged
 * and the load state finished.
 */
package pdb.app.user

import androidx.fragment.app.FragmentActivity
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedExtends
import pdb.app.common.track.Track
import pdb.app.im.birth.BirthConfirmActivity
import unnamed.ApiError
import unnamed.AppLogger
import unnamed.ContextHolder2
import unnamed.ErrorHandler
import unnamed.LiveDataHelper

internal object HandleErrorCoroutine{
    fun HomeUserProfileViewModel.handleError(throwable: Throwable) {
        if (throwable is ApiError) {
            val apiError = throwable.error
            // Unknown API errors and non-API throwables skip all handling here and go straight to
            // logging; a null code falls to the default branch.
            if (ErrorHandler.isKnown(apiError)) {
                when(apiError.code ?: "") {
                    //birth date confirmation required
                    "E403114" -> {
                        ContextHolder2.current()?.let { BirthConfirmActivity.start(it) }
                    }
                    //premium subscription required
                    "E403113" -> {
                        // The sheet needs a FragmentActivity; when the current context is not one,
                        // nothing is shown and no tracking event fires.
                        val ac: FragmentActivity? = ContextHolder2.current() as? FragmentActivity
                        ac?.let {
                            BillingSubscriberFragment.launcher.show(it.supportFragmentManager, PremiumUnlimitedExtends())
                            Track.getWingsShowFromStartChat()
                        }
                        // without is true exactly when no sheet could be shown.
                        ErrorHandler.handle(apiError, without = ac == null)
                    }
                    else -> {
                        ErrorHandler.handle(apiError)
                    }
                }
            }
        }
        // Runs for every throwable, so the load state is finished whether or not any branch above
        // matched.
        AppLogger.error(TAG, throwable)
        LiveDataHelper.finish(loadState)
    }
}
