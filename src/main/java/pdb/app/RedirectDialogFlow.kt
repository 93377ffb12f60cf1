/*
 * Watches the activity's user config state and shows the redirect dialog whenever redirectToLite
 * is emitted as true. Each config is mapped to that field and filtered to true. Each value that
 * passes logs an analytics event and shows the dialog, and logErrors wraps the whole chain.
 */
package pdb.app

import pdb.app.fundation.RedirectToLiteDialog
import unnamed.Analytics3
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import unnamed.logErrors

class RedirectDialogFlow(
    private val activity: HomeActivity,
) {
    suspend operator fun invoke() {
        val userConfigState = activity.userContext.userConfigState
        val flow =
            userConfigState
                .let { RedirectConfigMapper(it) }
                .let { RedirectFilter(it) }
                .let {
                    it.onEach {
                        // Checking the fragment tag first means no second dialog is added while
                        // one tagged RedirectDownload is still present.
                        if (activity.supportFragmentManager.findFragmentByTag(
                                "RedirectDownload",
                            )
                                ==
                            null
                        ) {
                            Analytics3.logEvent("showRedirectOnHome")
                            RedirectToLiteDialog().show(
                                activity.supportFragmentManager,
                                "RedirectDownload",
                            )
                        }
                    }
                }
                .logErrors()
        flow.collect()
    }
}
