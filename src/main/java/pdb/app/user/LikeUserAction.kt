/*
 * Likes the given user through the user API on the IO dispatcher and passes any response error to
 * the shared API error handler, then shows the liked success toast.
 */
package pdb.app.user

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.UserApi
import unnamed.handleApiError

suspend fun HomeUserProfileViewModel.likeUserAction(userId: String) {
    withContext(Dispatchers.IO) {
        val api = ApiProvider.retrofit().create(UserApi::class.java)
        val r = api.likeUser(userId = userId)
        r.error.handleApiError()
    }
    AppToast.showSuccessResource(R.string.online_interest_user_liked)
}
