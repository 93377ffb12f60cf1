/*
 * Sends AI-friend requests from a ViewModel, each inside a launched coroutine, through a Retrofit
 * service built on first use. setEnabled reports success or failure to caller callbacks, while
 * follow reports its outcome as bus events.
 */
package pdb.app.repo.ai

import androidx.lifecycle.launch
import pdb.app.base.ui.BaseViewModel
import pdb.app.network.bean.EnableBody
import unnamed.AiFriendApi
import unnamed.ApiProvider
import unnamed.EventBusPoster
import unnamed.FollowEvent
import unnamed.checkError
import unnamed.reportError

class AIFriendAPIModel : BaseViewModel() {
    private val service: AiFriendApi by lazy {
        ApiProvider.retrofit().create(AiFriendApi::class.java)
    }

    fun setEnabled(
        uid: String,
        enable: Boolean,
        persistent: (Boolean) -> Unit,
        fallback: ((Boolean) -> Unit)? = null
    ) {
        launch {
            runCatching {
                val ret = service.setEnabled(uid, EnableBody(enable))
                // persistent runs only when neither the request nor checkError throws.
                ret.error.checkError()
                persistent(enable)
            }.onFailure { err: Throwable ->
                err.reportError()
                // Passes the prior state to restore: a failed enable=true yields fallback(false).
                fallback?.invoke(!enable)
            }
        }
    }

    fun follow(id: String, isFollow: Boolean) {
        launch {
            // Announce the new state right away; revert it if the request fails.
            EventBusPoster.post(FollowEvent(id, isFollow))
            runCatching {
                val ret = if (isFollow)
                    service.follow(id)
                else
                    service.unfollow(id)
                ret.error.checkError()
            }.onFailure {
                // Posts the opposite state to undo the earlier event; unlike setEnabled, the error
                // is not reported.
                EventBusPoster.post(FollowEvent(id, !isFollow))
            }
        }
    }
}
