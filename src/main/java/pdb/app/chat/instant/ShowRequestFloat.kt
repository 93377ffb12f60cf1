/*
 * Loads the target's profile preview through RepositoryExecutor, then adds or reuses the
 * "instant_request" float view. It logs wonderShow and sends chat clicks to InstantChatTracker.
 * The view is built as in checkAndRequestInstant, but the state id is the profile user's id rather
 * than a request id.
 */
package pdb.app.chat.instant

import floatwindow.FloatWindow
import unnamed.Analytics3
import unnamed.IrlApi
import unnamed.RepositoryExecutor
import unnamed.InstantRequestState

/**
 * 显示邀请窗口
 */
suspend fun showRequestFloat(targetId: String) {
    val irlProfile = RepositoryExecutor
        .execute(IrlApi::class.java) { getIrlPreview(targetId) }
        .data.profile
    FloatWindow.instance.getOrAddView("instant_request") { context ->
        val view = InstantChatTracker.getRequestView() ?: InstantRequestView(context)
        Analytics3.logEvent("wonderShow")
        view.onChatClick = {
            InstantChatTracker.handleChatClick(view)
        }
        InstantChatTracker.bindRequestView(view)
        view.state = InstantRequestState(irlProfile.user.id, irlProfile.user)
        view
    }
}
